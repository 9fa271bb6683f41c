/*
 * Wraps a single child Container in a scrollable viewport and routes painting and input by mode:
 * mode 1 drives the content, mode 2 a MenuScreen and mode 3 a FileBrowser. layout() computes the
 * viewport rectangle into static fields shared by every ScrollPanel, lays out the content and
 * derives the page and step sizes. Scrolling works by moving content.offsetX and content.offsetY,
 * which moveContent clamps to the content bounds. In mode 1, onKeyUp walks focus through the
 * content's focusable items and scrolls to keep it visible, while pointer handlers hit-test the
 * viewport and the scrollbar tracks. paint also advances a horizontal slide started by
 * startScroll, shifting everything by scrollOffset each frame.
 */
package com.DraviVik;

import com.PRIDARA.BitmapImage;
import com.PRIDARA.Graphics;
import com.PRIDARA.TextMetrics;

import java.util.Vector;

public final class ScrollPanel extends Container implements InputListener {

    /**
     * Mode under which paint and input go to the wrapped content rather than to the menu or the
     * form.
     */
    static final int INPUT_PHONE = 1;

    /**
     * Flag bits tested against flags.
     */
    static final int SCROLL_HORIZONTAL = 0x00000100;

    /**
     * The two-argument constructor sets flags to this bit alone, so a panel built that way scrolls
     * only vertically.
     */
    static final int SCROLL_VERTICAL = 0x00000001;

    private int          flags = 0;

    /**
     * When true, layout() reserves insets around the viewport from the theme and GameView;
     * otherwise the viewport starts at 0,0 with no insets.
     */
    private boolean      attached;

    /**
     * The single wrapped child; its offsetX and offsetY place it in panel coordinates, and
     * getScrollX and getScrollY derive the scroll position from them.
     */
    private Container content = null;

    private boolean      enabled = true;

    private boolean      layoutDone = true;

    /**
     * Label position in screen coordinates, computed by setLabel from the theme's alignment
     * values.
     */
    private int          labelX;

    private int          labelY;

    /**
     * A value of -1 means no drag start has been recorded. pointerPressed clears it back to -1
     * when a drag or a tap ends.
     */
    private int          dragStartX = -1;

    private int          dragStartY = -1;

    /**
     * Pointer position at the last drag step that scrolled; pointerDragged measures the next
     * vertical move from lastDragY.
     */
    private int          lastDragX = -1;

    private int          lastDragY = -1;

    /**
     * Set by enableDrag; drags in mode 1 then scroll the panel instead of being passed to the
     * content.
     */
    private boolean      dragMode;

    /**
     * Pixels the pointer must travel before a drag scrolls the panel or a later press is treated
     * as the end of a drag rather than a tap.
     */
    private int          dragThreshold = 25;

    /**
     * Item that receives key presses; onKeyUp may set it to this panel itself.
     */
    private Widget       focusedItem;

    /**
     * The viewport origin, insets and size are static, so the latest layout() of any instance sets
     * them for all instances.
     */
    private static int    viewX;

    private static int    viewY;

    private static int    rightInset;

    private static int    bottomInset;

    /**
     * Viewport size after subtracting the insets, set by layout() only when content is present.
     */
    private static int viewWidth;

    private static int viewHeight;

    /**
     * Static theme, replaced by the constructor and by every layout() call.
     */
    private static Theme     theme;

    /**
     * Shared background built by updateBackground and drawn behind the content when AppSettings
     * has no cover image.
     */
    private static BitmapImage background;

    private BitmapImage      snapshot;

    private BitmapImage      overlayImage;

    /**
     * Page and scroll steps are all 80% of the matching viewport dimension, set in layout(); with
     * viewHeight 300 the vertical steps are 240.
     */
    private int          horzPageStep;

    int           vertPageStep;

    private MenuScreen   menu;

    private FileBrowser  form;

    /**
     * Value 1 routes painting and input to the content, 2 to the menu and 3 to the form; any other
     * value paints nothing.
     */
    private int          mode;

    /**
     * onKeyUp enables it when key 1 is pressed with no focus or on the first focusable item, and
     * disables it on key 6.
     */
    private DisplayElement navigator;

    private LoaderThread listener;

    /**
     * Scheme and host part of the last URL passed to setBaseUrl.
     */
    private String     baseUrl;

    /**
     * Slide state: stepScroll moves scrollOffset by flingStep toward scrollLimit in direction
     * scrollDir, and scrollTarget holds the starting offset.
     */
    private int     flingStep;

    private int     scrollDir;

    private int     scrollTarget;

    private int     scrollOffset;

    private int     scrollLimit;

    private String     label;
    
    int horzScrollStep;
    
    /**
     * Thumb centre along its track, stored by paint and read by pointerPressed to decide on which
     * side of the thumb a tap landed.
     */
    private int horzThumbPos;
    
    int vertScrollStep;
    
    private int vertThumbPos;

    /**
     * Builds a panel with no content, theme or navigator; flags and mode stay 0, so paint draws
     * nothing until setMode is called.
     */
    public ScrollPanel() {
        super((byte) 0);
    }

    /**
     * Wraps newContent with vertical scrolling, attached insets and mode INPUT_PHONE; focused is
     * cleared here and requestScrollReset sets it again.
     */
    public ScrollPanel(final DisplayElement navigator, final Container newContent) {
        super((byte) 0);
        initialize();
        flags = SCROLL_VERTICAL;
        attached = true;
        // Reparenting detaches any previous content and pulls newContent out of its old Container,
        // so it never has two parents.
        if (newContent != null) {
            if (newContent != null) {
                if (content != null) {
                    content.parent = null;
                }
                content = newContent;
                if (newContent.parent != null &&
                        (newContent.parent instanceof Container)) {
                    ((Container) newContent.parent).removeItem(newContent);
                }
                newContent.parent = ScrollPanel.this;
                // Marks this panel's layout as stale now that its child changed.
                done = false;
            }
        }
        // Because theme is static, this replaces it for every panel.
        theme = GameView.getTheme();
        scrollDir = 0;
        mode = INPUT_PHONE;
        focused = false;
        this.navigator = navigator;
    }

    /**
     * Advances the slide by one frame and is called from paint. In direction 1 scrollOffset grows
     * by flingStep and is clamped at scrollLimit, and direction -1 mirrors this; on reaching the
     * limit the frame delay goes back to 50 ms. Example: start 0, limit 240 and step 40 arrive
     * after six frames. Direction 0 pins the offset to 0, and any other direction leaves it
     * unchanged.
     */
    private void stepScroll() {
        if (scrollDir == 1) {
            scrollOffset += flingStep;
            if (scrollOffset > scrollLimit) {
                scrollOffset = scrollLimit;
                GameView.setFrameDelay(50);
            }
        } else {
            if (scrollDir == -1) {
                scrollOffset -= flingStep;
                if (scrollOffset < scrollLimit) {
                    scrollOffset = scrollLimit;
                    GameView.setFrameDelay(50);
                }
            } else {
                if (scrollDir == 0) {
                    scrollOffset = 0;
                }
            }
        }
    }

    /**
     * Vertical scroll position, 0 without content. offsetY equals viewY at scroll 0, so with viewY
     * 40 and content.offsetY -160 this returns 200.
     */
    private int getScrollY() {
        return (content == null) ? 0 : viewY - content.offsetY;
    }

    /**
     * Returns the first item (forward) or last item (backward) whose centre lies inside the
     * visible window, in content coordinates, or -1 if there is none. Requires content and
     * content.focusableItems to be non-null.
     */
    private int findItemIndex(final boolean doForward) {
        int index;
        final int step;
        if (doForward) {
            index = 0;
            step = 1;
        } else {
            index = content.focusableItems.size() - 1;
            step = -1;
        }
        final int left = this.getScrollX();
        final int top = this.getScrollY();
        final int right = viewWidth + left;
        final int bottom = viewHeight + top;
        while (index >= 0 && index < content.focusableItems.size()) {
            final Widget item = (Widget) content.focusableItems.elementAt(index);
            final int[] center = this.getPositionIn(item, content);
            center[0] += item.width / 2;
            center[1] += item.height / 2;
            // The window is half-open, so a centre lying exactly on the right or bottom edge
            // counts as outside.
            if (center[0] >= left && center[0] < right && center[1] >= top && center[1] < bottom) {
                return index;
            }
            index += step;
        }
        return -1;
    }

    /**
     * Sets the absolute scroll position to x,y, clamped so the viewport stays inside the content,
     * and returns whether anything changed. The lower clamp runs last, so content smaller than the
     * viewport pins to 0. Example: content.height 1000, viewHeight 300 and y 800 give y 700.
     */
    private boolean moveContent(int x, int y) {
        if (content == null) {
            return false;
        }
        final int oldX = viewX - content.offsetX;
        final int oldY = viewY - content.offsetY;
        if (viewWidth + x > content.width) {
            x = content.width - viewWidth;
        }
        if (x < 0) {
            x = 0;
        }
        if (viewHeight + y > content.height) {
            y = content.height - viewHeight;
        }
        if (y < 0) {
            y = 0;
        }
        // Returns false when the clamped target equals the current position, as when scrolling
        // past an end.
        if (x == oldX && y == oldY) {
            return false;
        }
        // Offsets are viewX and viewY minus the scroll, the inverse of getScrollX and getScrollY.
        content.offsetX = viewX - x;
        content.offsetY = viewY - y;
        return true;
    }

    /**
     * Relative scroll. An axis is ignored unless its flag bit, SCROLL_HORIZONTAL or
     * SCROLL_VERTICAL, is set.
     */
    private void scrollBy(int dx, int dy) {
        if ((this.flags & SCROLL_HORIZONTAL) != SCROLL_HORIZONTAL) {
            dx = 0;
        }
        if ((this.flags & SCROLL_VERTICAL) != SCROLL_VERTICAL) {
            dy = 0;
        }
        if (dx != 0 || dy != 0) {
            // The delta is added to the current scroll, and moveContent clamps the sum.
            this.moveContent(dx + this.getScrollX(), dy + this.getScrollY());
        }
    }

    /**
     * Rebuilds the shared background from the theme at width viewWidth plus viewX and height
     * viewHeight; it needs theme set and the layout sizes current.
     */
    public static void updateBackground() {
        background = theme
                .drawBackground(ScrollPanel.viewWidth + ScrollPanel.viewX, ScrollPanel.viewHeight);
    }

    /**
     * Scrolls so the focused item comes into view, moving at most maxDx horizontally and maxDy
     * vertically. A negative limit means the move is not limited.
     */
    private void scrollToFocus(final int maxDx, final int maxDy) {
        final Widget focusedItem = this.focusedItem;
        if (focusedItem != null) {
            // An item brought into view this way is also shown as selected.
            if (!focusedItem.selected) {
                focusedItem.setSelected(true);
            }
            final int[] position = this.getPositionIn(focusedItem, content);
            final int scrollX = this.getScrollX();
            final int scrollY = this.getScrollY();
            int dx = position[0] - scrollX;
            int dy = position[1] - scrollY;
            // No horizontal move when the item already lies fully inside the view's width.
            if (dx >= 0 && dx + focusedItem.width <= viewWidth) {
                dx = 0;
            }
            // Scrolling up to a short item, under 25% of the view height, goes a further 20% of
            // the view so some context shows above it; with viewHeight 300 an item under 75 px
            // gets 60 px more. A positive dy is never zeroed, so an item below the view top is
            // brought toward the top, limited by maxDy.
            if (dy < 0) {
                if (focusedItem.height < viewHeight * 25 / 100) {
                    dy -= viewHeight * 20 / 100;
                }
            }
            // Caps the vertical move to maxDy in either direction.
            if (maxDy >= 0) {
                if (dy > 0) {
                    if (dy > maxDy) {
                        dy = maxDy;
                    }
                } else if (dy < 0) {
                    if (-dy > maxDy) {
                        dy = -maxDy;
                    }
                }
            }
            // Same cap for the horizontal move, using maxDx.
            if (maxDx >= 0) {
                if (dx > 0) {
                    if (dx > maxDx) {
                        dx = maxDx;
                    }
                } else if (dx < 0) {
                    if (-dx > maxDx) {
                        dx = -maxDx;
                    }
                }
            }
            // moveContent clamps the final target to the content bounds.
            this.moveContent(dx + scrollX, dy + scrollY);
        }
    }

    /**
     * Scrolls by step when a key has no focus target; content must be non-null. Key 2 scrolls left
     * while the content is wider than the view and not at its left edge, else toward the top; key
     * 5 scrolls right until the right edge, else toward the bottom; keys 1 and 6 scroll toward the
     * top and bottom.
     */
    private void scrollFromKey(final int key, final int step) {
        final int scrollX = this.getScrollX();
        final Widget focusedItem = this.focusedItem;
        if (key == 2) {
            if (content.width > viewWidth
                    && scrollX > 0) {
                this.scrollBy(-step, 0);
            } else {
                this.scrollBy(0, -step);
            }
        } else {
            if (key == 5) {
                if (content.width > viewWidth && scrollX
                        + viewWidth < content.width) {
                    this.scrollBy(step, 0);
                } else {
                    this.scrollBy(0, step);
                }
            } else if (key == 1) {
                this.scrollBy(0, -step);
            } else if (key == 6) {
                this.scrollBy(0, step);
            }
        }
        // After the scroll the focused item is shown as selected again.
        if (focusedItem != null && !focusedItem.selected) {
            focusedItem.setSelected(true);
        }
    }

    public static int getViewWidth() {
        return ScrollPanel.viewWidth;
    }

    public static int getViewHeight() {
        return ScrollPanel.viewHeight;
    }

    /**
     * Creates the FileBrowser used in mode 3 on the first call; later calls return the same
     * instance and ignore component.
     */
    public final FileBrowser ensureForm(final DisplayElement component) {
        if (form == null) {
            form = new FileBrowser(component);
        }
        return form;
    }

    /**
     * Recomputes the shared viewport geometry and this panel's size, then sizes and lays out the
     * content and resets the scroll to 0,0.
     */
    @Override
    public final void layout() {
        theme = GameView.getTheme();
        if (attached) {
            // Attached: the view starts after the theme gap on the left and below one item height
            // plus spacing; the bottom inset comes from GameView.getFps and the right inset is the
            // theme border width.
            ScrollPanel.viewX = theme.gap;
            ScrollPanel.viewY = GameView.getItemHeight() + GameView.getItemSpacing();
            ScrollPanel.bottomInset = GameView.getFps();
            ScrollPanel.rightInset = theme.borderWidth;
        } else {
            ScrollPanel.viewX = 0;
            ScrollPanel.viewY = 0;
            ScrollPanel.bottomInset = 0;
            ScrollPanel.rightInset = 0;
        }
        overlayImage = null;
        snapshot = null;
        // An explicit anchor on this panel takes precedence over the preferred size.
        int[] size = this.getAnchor();
        if (size == null) {
            size = this.getPreferredSize();
        }
        width = size[0];
        height = size[1];
        // Without content only the panel size is updated; the view size and the step fields keep
        // their earlier values.
        if (content == null) {
            done = true;
            return;
        }
        // Example: height 320, bottomInset 20 and viewY 40 give viewHeight 260.
        ScrollPanel.viewHeight = height - bottomInset
                - ScrollPanel.viewY;
        ScrollPanel.viewWidth = width - ScrollPanel.viewX
                - ScrollPanel.rightInset;
        // The content anchor is narrowed to the view width and raised to at least the view height
        // before layout.
        final int[] anchor = content.getAnchor();
        if (anchor != null) {
            if (anchor[0] > viewWidth) {
                anchor[0] = viewWidth;
            }
            if (anchor[1] < viewHeight) {
                anchor[1] = viewHeight;
            }
            content.setAnchor(anchor[0], anchor[1]);
        }
        content.layout();
        // Placing the content at the viewport origin puts the scroll back at 0,0 after every
        // layout.
        content.offsetX = ScrollPanel.viewX;
        content.offsetY = ScrollPanel.viewY;
        vertPageStep = ScrollPanel.viewHeight * 80 / 100;
        horzScrollStep = viewWidth * 80 / 100;
        vertScrollStep = viewHeight * 80 / 100;
        horzPageStep = viewWidth * 80 / 100;
        done = true;
    }

    /**
     * Key presses go to the focused item when there is one, else to the content; unlike onKeyUp
     * this does not look at mode.
     */
    @Override
    public final void onKeyDown(final int keyCode) {
        if (focusedItem != null) {
            focusedItem.onKeyDown(keyCode);
            return;
        }
        if (content != null) {
            content.onKeyDown(keyCode);
        }
    }

    /**
     * In mode 1 a press ends a gesture: if drag mode recorded a start farther than dragThreshold
     * away, it only clears the drag state; otherwise it is a tap routed by position to the
     * content, the vertical track or the horizontal track. Modes 2 and 3 forward the point to the
     * menu or the form.
     */
    @Override
    protected final void pointerPressed(final int x, final int y) {
        if (mode == 1) {
            if (content != null) {
                int dx = 0;
                int dy = 0;
                if (dragStartX != -1 && dragStartY != -1) {
                    dx = x - dragStartX;
                    dy = y - dragStartY;
                }
                if (dragMode
                        && (dx > dragThreshold || dx < -dragThreshold
                                || dy > dragThreshold || dy < -dragThreshold)) {
                    dragStartX = -1;
                    dragStartY = -1;
                    lastDragY = -1;
                } else {
                    // A tap whose finger jittered recorded a drag start and baseline too; they are
                    // cleared here, or the next tap elsewhere would be taken for the end of a drag.
                    dragStartX = -1;
                    dragStartY = -1;
                    lastDragY = -1;
                    // This local copy widens the vertical-bar hit zone to at least two default
                    // margins for this tap, without changing the static field.
                    int rightInset = ScrollPanel.rightInset;
                    if ((flags & SCROLL_VERTICAL) == SCROLL_VERTICAL && rightInset < Theme.defaultMargin
                            * 2) {
                        rightInset = Theme.defaultMargin * 2;
                    }
                    // Taps inside the viewport reach the content in its own coordinates by
                    // subtracting its offset.
                    if (x > ScrollPanel.viewX
                            && x < width - rightInset && y > ScrollPanel.viewY
                            && y < height - ScrollPanel.bottomInset) {
                        content.pointerPressed(x - content.offsetX, y - content.offsetY);
                    } else if ((flags & SCROLL_VERTICAL) == SCROLL_VERTICAL
                            && x > width - rightInset
                            && y < height - ScrollPanel.bottomInset) {
                        // A tap on the vertical track pages by vertPageStep: forward when y is
                        // past vertThumbPos plus one default size, backward otherwise.
                        if (y > vertThumbPos + Theme.defaultSize) {
                            scrollBy(0, vertPageStep);
                        } else {
                            scrollBy(0, -vertPageStep);
                        }
                    } else if ((flags & SCROLL_HORIZONTAL) == SCROLL_HORIZONTAL
                            && y > height - ScrollPanel.bottomInset
                                    - Theme.defaultMargin
                            && y < height - ScrollPanel.bottomInset
                                    + Theme.defaultMargin) {
                        // The horizontal track is a band one default margin either side of the
                        // bottom inset line; a tap right of the thumb scrolls by horzScrollStep,
                        // one left of it scrolls back.
                        if (x > horzThumbPos) {
                            scrollBy(horzScrollStep, 0);
                        } else {
                            scrollBy(-horzScrollStep, 0);
                        }
                    }
                }
            }
            if (layout != null) {
            }
        } else {
            if (mode == 2) {
                if (menu != null) {
                    menu.onPointerUp(x, y);
                }
            } else if (mode == 3 && form != null) {
                form.onPointer(x, y);
            }
        }
    }

    /**
     * Starts a horizontal slide: direction is 1, -1 or 0, start is the starting offset and limit
     * is where it stops. Each frame moves a sixth of the screen width; 240 px gives 40. Repaints
     * run every 20 ms until arrival.
     */
    public final void startScroll(final int direction, final int start, final int limit) {
        scrollDir = direction;
        scrollTarget = start;
        scrollLimit = limit;
        // Directions 1 and -1 are set up the same way here; stepScroll decides which way the
        // offset moves.
        if (scrollDir == 1) {
            scrollOffset = scrollTarget;
            flingStep = GameView.getViewWidth() / 6;
            GameView.setFrameDelay(20);
        } else {
            if (scrollDir == -1) {
                scrollOffset = scrollTarget;
                flingStep = GameView.getViewWidth() / 6;
                GameView.setFrameDelay(20);
            } else {
                if (scrollDir == 0) {
                    scrollOffset = 0;
                }
            }
        }
    }

    /**
     * In mode 1 paint advances the slide, lays out stale content, draws the background, the
     * content clipped and translated by its offset plus scrollOffset, an optional border and,
     * while the slide is at rest, the scrollbars.
     */
    @Override
    public final void paint(final Graphics graphics) {
        if (mode == INPUT_PHONE) {
            final int translateX = graphics.getTranslateX();
            final int translateY = graphics.getTranslateY();
            final int clipX = graphics.getClipX();
            final int clipY = graphics.getClipY();
            final int clipWidth = graphics.getClipWidth();
            final int clipHeight = graphics.getClipHeight();
            // A cover image from AppSettings suppresses the background and the track fill.
            BitmapImage overlayImage = AppSettings.getCoverImage();
            stepScroll();
            if (content != null) {
                if (!content.done) {
                    content.layout();
                }
                // A pending requestScrollReset is served once here through content.shiftOffset and
                // then cleared.
                if (focused) {
                    content.shiftOffset(new int[] {
                            0, 0
                    }, true, 0);
                    focused = false;
                }
                final Widget content = this.content;
                if (overlayImage == null && background != null) {
                    graphics.drawImage(background, scrollOffset, ScrollPanel.viewY);
                }
                if (content.visible && content.overlaps(clipX, clipY, clipWidth,
                        clipHeight)) {
                    // Clip and origin move to the content's top-left so it paints in its own
                    // coordinates; afterwards the origin returns by the difference from the saved
                    // translation and the clip is restored with scrollOffset added.
                    graphics.clipRect(content.offsetX + scrollOffset, content.offsetY,
                            content.width, content.height);
                    graphics.moveOrigin(content.offsetX + scrollOffset, content.offsetY);
                    content.paint(graphics);
                    graphics.moveOrigin(translateX - graphics.getTranslateX(), translateY
                            - graphics.getTranslateY());
                    graphics.setClipRect(clipX + scrollOffset, clipY, clipWidth, clipHeight);
                }
            }
            if (bordered) {
                graphics.setColor(ScrollPanel.theme.getColor("border.color"));
                graphics.drawStrokeRect(scrollOffset, 0, width - 1, height - 1);
            }
            if (content != null) {
                // Scrollbars are drawn only while the slide is at rest, so the scrollOffset terms
                // in their x positions are 0 here.
                if (scrollOffset == 0) {
                    // Reads the cover image again; when none is set, the right margin strip is
                    // filled as the track.
                    if ((overlayImage = AppSettings.getCoverImage()) == null) {
                        graphics.setColor(16777215);
                        graphics.fillRect(
                                width - Theme.defaultMargin + 1 + scrollOffset, ScrollPanel.viewY,
                                Theme.defaultMargin - 1, ScrollPanel.viewHeight);
                    }
                    if ((flags & SCROLL_VERTICAL) == SCROLL_VERTICAL
                            && content.height > ScrollPanel.viewHeight) {
                        final int trackLength = height - ScrollPanel.bottomInset - ScrollPanel.viewY;
                        if (overlayImage == null) {
                            graphics.setColor(16777215);
                            graphics.fillRect(width - Theme.defaultMargin + 1 + scrollOffset,
                                    ScrollPanel.viewY, Theme.defaultMargin - 1, ScrollPanel.viewHeight);
                        }
                        graphics.setColor(ScrollPanel.theme
                                .getColor("scrollbar.color"));
                        final int scrollY = this.getScrollY();
                        // The thumb centre maps the view's middle onto a track trackLength px long. With
                        // viewHeight 300, scrollY 450, content.height 1200 and trackLength 300, the result
                        // is 600*30000/1200/100 = 150, which is mid-track.
                        vertThumbPos = (ScrollPanel.viewHeight / 2 + scrollY) * 100 * trackLength / content.height / 100;
                        final int halfSize = Theme.defaultSize / 2;
                        // At scroll 0 and at full scroll the thumb is pinned to the track ends,
                        // and otherwise kept at least half a thumb from them.
                        if (vertThumbPos < halfSize || scrollY == 0) {
                            vertThumbPos = halfSize;
                        } else if (vertThumbPos > trackLength - halfSize
                                || scrollY == content.height - ScrollPanel.viewHeight) {
                            vertThumbPos = trackLength - halfSize;
                        }
                        // The thumb is inset one pixel into the track strip on its left side.
                        graphics.fillRect(width - Theme.defaultMargin + 1 + scrollOffset
                                + 1, ScrollPanel.viewY
                                + vertThumbPos - halfSize,
                                    Theme.defaultMargin - 1
                                    - 1, Theme.defaultSize);
                    }
                    if ((flags & SCROLL_HORIZONTAL) == SCROLL_HORIZONTAL
                            && content.width > ScrollPanel.viewWidth) {
                        // Same mapping horizontally: the track spans the view width between viewX
                        // and rightInset, and the thumb sits just below the bottom inset line.
                        final int trackLength = width - ScrollPanel.viewX - ScrollPanel.rightInset;
                        graphics.setColor(ScrollPanel.theme
                                .getColor("scrollbar.color"));
                        final int scrollX = this.getScrollX();
                        horzThumbPos = (ScrollPanel.viewWidth / 2 + scrollX) * 100 * trackLength / content.width / 100;
                        final int halfSize2 = Theme.defaultSize / 2;
                        if (horzThumbPos < halfSize2 || scrollX == 0) {
                            horzThumbPos = halfSize2;
                        } else if (horzThumbPos > trackLength - halfSize2
                                || scrollX == content.width - ScrollPanel.viewWidth) {
                            horzThumbPos = trackLength - halfSize2;
                        }
                        graphics.fillRect(ScrollPanel.viewX + horzThumbPos - halfSize2 + scrollOffset, height
                                - ScrollPanel.bottomInset + 1, Theme.defaultSize, Theme.defaultMargin - 1);
                    }
                }
            }
        } else if (mode == 2) {
            // Menu and form modes draw the shared background first; the menu receives the slide
            // offset through setOffset, while the form draws itself after the slide advances.
            if (background != null) {
                graphics.drawImage(background, scrollOffset, ScrollPanel.viewY);
            }
            if (menu != null) {
                this.stepScroll();
                menu.setOffset(scrollOffset);
                menu.onPaint(graphics);
            }
        } else {
            if (mode == 3) {
                if (background != null) {
                    graphics.drawImage(background, scrollOffset, ScrollPanel.viewY);
                }
                if (form != null) {
                    this.stepScroll();
                    form.draw(graphics);
                }
            }
        }
    }

    public final void setListener(final LoaderThread listener) {
        this.listener = listener;
    }

    /**
     * Stores the label and precomputes labelX and labelY in screen coordinates from the theme's
     * alignment values, which are read through getColor; theme must be set.
     */
    public final void setLabel(final String label) {
        this.label = label;
        // A null label keeps the previous label position.
        if (label != null) {
            final int align = ScrollPanel.theme.getColor("label.align");
            final int valign = ScrollPanel.theme.getColor("label.valign");
            ScrollPanel.theme.getFont("label.font");
            final int labelWidth = TextMetrics.measureString(label);
            final int lineHeight = TextMetrics.getLineHeight();
            // Align 1 centres on the GameView width and 2 right-aligns, so width 240 and a 60 px
            // label give labelX 90 or 180; any other value left-aligns.
            switch (align) {
                case 1: {
                    labelX = GameView.getViewWidth() / 2 - labelWidth / 2;
                    break;
                }
                case 2: {
                    labelX = GameView.getViewWidth() - labelWidth;
                    break;
                }
                default: {
                    labelX = 0;
                    break;
                }
            }
            // Valign 16 places the line at the bottom and 32 centres it vertically; any other
            // value places it at the top.
            switch (valign) {
                case 16: {
                    labelY = GameView.getViewHeight() - lineHeight;
                    break;
                }
                case 32: {
                    labelY = GameView.getViewHeight() / 2 - lineHeight / 2;
                    break;
                }
                default: {
                    labelY = 0;
                    break;
                }
            }
        }
    }

    @Override
    public final void onActivate(final boolean active) {}

    /**
     * Only the wrapped content can be removed; afterwards this panel's layout is marked stale.
     */
    @Override
    public final boolean removeItem(final Widget item) {
        if (content != item) {
            return false;
        }
        if (content != null) {
            content.parent = null;
            content = null;
            done = false;
            return true;
        }
        return false;
    }

    @Override
    public final void onPointerDown(final int x, final int y) {}

    @Override
    public final void onPaint(final Graphics graphics) {
        this.paint(graphics);
    }

    /**
     * Delegates to the content, or returns a new empty Vector when there is none.
     */
    @Override
    public final Vector getItems(final boolean focusableOnly) {
        if (content != null) {
            return content.getItems(focusableOnly);
        }
        return new Vector();
    }

    /**
     * In mode 1, keys 1, 2, 5 and 6 move focus through content.focusableItems and scroll to keep
     * it visible, and key 8 reaches a selected non-container focused item. Modes 2 and 3 forward
     * the key to the menu or the form.
     */
    @Override
    public final void onKeyUp(final int keyCode) {
        // The loop restarts the handling once the focus was cleared.
        while (mode == 1) {
            // Keys 1, 2, 5 and 6 navigate. content.focusableItems caches the focusable items on first use.
            if (content != null
                    && (keyCode == 2 || keyCode == 5 || keyCode == 1 || keyCode == 6)) {
                if (content.focusableItems == null) {
                    content.focusableItems = content.getItems(true);
                }
                Widget focusedItem = this.focusedItem;
                int focusIndex = -1;
                int size = content.focusableItems.size();
                if (focusedItem != null) {
                    focusIndex = content.focusableItems.indexOf(this.focusedItem);
                }
                // No focus yet: key 1 hands control to the navigator and scrolls toward the top,
                // while key 6 disables the navigator and continues.
                if (focusIndex < 0) {
                    if (keyCode == 1) {
                        navigator.setEnabled(true);
                        this.scrollBy(0, -vertScrollStep);
                        return;
                    }
                    if (keyCode == 6) {
                        navigator.setEnabled(false);
                    }
                } else {
                    // Focus on the first item: key 1 clears focus, enables the navigator and
                    // scrolls toward the top.
                    if (focusIndex == 0) {
                        if (keyCode == 1) {
                            navigator.setEnabled(true);
                            this.setFocusedItem((Widget) null);
                            this.scrollBy(0, -vertScrollStep);
                            return;
                        }
                        if (keyCode == 6) {
                            navigator.setEnabled(false);
                        }
                    } else {
                        if (focusIndex > 0) {
                            if (keyCode == 6) {
                                navigator.setEnabled(false);
                            }
                        }
                    }
                }
                final int left = this.getScrollX();
                final int top = this.getScrollY();
                int right = viewWidth + left;
                int bottom = viewHeight + top;
                // With no focusable items and the view already at the top for keys 1 and 2, or at
                // the bottom for keys 5 and 6, the panel focuses itself and passes the key to its
                // parent.
                if ((((keyCode == 1 || keyCode == 2) && size == 0 && top == 0) || ((keyCode == 6 || keyCode == 5) && size == 0 && bottom == this.content.height))) {
                    this.setFocusedItem(this);
                    if (parent != null) {
                        parent.onKeyUp(keyCode);
                        return;
                    }
                    if (size > 0) {
                        continue;
                    }
                    return;
                }
                // Keys 2 and 5 only scroll and never move focus: horizontally by horzScrollStep
                // when the content is wider and horizontal scrolling is on, else vertically by
                // vertScrollStep.
                if (keyCode == 2 || keyCode == 5) {
                    if (content.width > viewWidth
                            && (flags & SCROLL_HORIZONTAL) == SCROLL_HORIZONTAL) {
                        if (keyCode == 2) {
                            this.scrollBy(-horzScrollStep, 0);
                        } else if (keyCode == 5) {
                            this.scrollBy(horzScrollStep, 0);
                        }
                    } else if (keyCode == 2) {
                        this.scrollBy(0, -vertScrollStep);
                    } else if (keyCode == 5) {
                        this.scrollBy(0, vertScrollStep);
                    }
                } else if (size <= 0) {
                    this.scrollFromKey(keyCode, (keyCode == 2 || keyCode == 5) ? this.horzScrollStep
                            : this.vertPageStep);
                } else {
                    // A focus that is not in the focusable list is dropped.
                    if (focusIndex == -1) {
                        this.setFocusedItem((Widget) null);
                        focusedItem = null;
                    }
                    if (focusedItem != null) {
                        final int[] center = this.getPositionIn(focusedItem,
                                content);
                        center[0] += focusedItem.width / 2;
                        center[1] += focusedItem.height / 2;
                        // Focused item visible: the content moves focus itself. If focus changed
                        // and the new item is not fully visible, scroll toward it, limited to a
                        // horizontal page and one vertical scroll step; if focus did not change,
                        // scroll by a page.
                        if (center[0] >= left && center[0] < right && center[1] >= top && center[1] < bottom) {
                            this.content.onKeyUp(keyCode);
                            final Widget newFocus = this.focusedItem;
                            if (newFocus != null
                                    && newFocus != focusedItem) {
                                final int[] newPosition = this.getPositionIn(newFocus,
                                        this.content);
                                if (newPosition[0] < left
                                        || newPosition[0] + newFocus.width > right
                                        || newPosition[1] < top
                                        || newPosition[1] + newFocus.height > bottom) {
                                    this.scrollToFocus(horzPageStep, vertScrollStep);
                                }
                                return;
                            }
                            this.scrollFromKey(keyCode, (keyCode == 2 || keyCode == 5) ? this.horzScrollStep
                                    : this.vertPageStep);
                            return;
                        } else {
                            // Focused item off-screen: when it lies on the side opposite the key's
                            // direction, such as below the view on key 1, focus is cleared and the
                            // key is handled again from the start; otherwise the view scrolls
                            // toward it.
                            if ((keyCode != 1 || center[1] <= bottom)
                                    && (keyCode != 6 || center[1] >= top)
                                    && (keyCode != 2 || center[0] <= right)
                                    && (keyCode != 5 || center[0] >= left)) {
                                this.scrollToFocus(horzPageStep, vertScrollStep);
                            } else {
                                this.setFocusedItem((Widget) null);
                                continue;
                            }
                        }
                    }
                    // Without focus, keys 6 and 5 pick the first visible item and keys 1 and 2 the
                    // last; the item gets focus and the key. If none is visible, scroll by a page.
                    if (focusedItem == null) {
                        int index = -1;
                        if (keyCode == 6 || keyCode == 5) {
                            index = this.findItemIndex(true);
                        } else {
                            index = this.findItemIndex(false);
                        }
                        if (index != -1) {
                            final Widget item = (Widget) content.focusableItems
                                    .elementAt(index);
                            this.setFocusedItem(item);
                            item.onKeyUp(keyCode);
                            return;
                        }
                        this.scrollFromKey(keyCode, (keyCode == 2 || keyCode == 5) ? this.horzScrollStep
                                : this.vertPageStep);
                    }
                }
            }
            // Key 8 is passed straight to a selected focused item unless that item is a container.
            final Widget current = this.focusedItem;
            if (current != null && current.selected && keyCode == 8
                    && !(current instanceof Container)) {
                current.onKeyUp(keyCode);
                if (current.selected) {
                }
            }
            return;
        }
        if (mode == 2) {
            if (menu != null) {
                menu.handleKey(keyCode);
            }
        } else if (mode == 3 && form != null) {
            form.onKey(keyCode);
        }
    }

    /**
     * Deselects the previous item only when focus really changes; the new item is selected later,
     * in scrollToFocus or scrollFromKey.
     */
    public final void setFocusedItem(final Widget item) {
        if (item != focusedItem) {
            if (focusedItem != null && focusedItem.selected) {
                focusedItem.setSelected(false);
            }
            focusedItem = item;
        }
    }

    public final void setBaseUrl(final String url) {
        int indexOf = -1;
        if (url == null) {
            baseUrl = "";
        } else {
            indexOf = url.indexOf("http://");
            if (indexOf == -1) {
                baseUrl = "";
                indexOf = url.indexOf("/");
                if (indexOf <= 0) {
                    baseUrl = "http://" + url;
                    return;
                }
            } else {
                indexOf = url.indexOf('/', indexOf + 7);
                if (indexOf == -1) {
                    baseUrl = url;
                    return;
                }
            }
            baseUrl = url.substring(0, indexOf);
        }
    }

    @Override
    public final void onPointerUp(final int x, final int y) {}

    public final LoaderThread getListener() {
        return listener;
    }

    /**
     * A repeat is handled as a fresh key release, so holding a key keeps moving focus or
     * scrolling.
     */
    @Override
    public final void onKeyRepeat(final int keyCode) {
        this.onKeyUp(keyCode);
    }

    @Override
    public final void onPointerMove(final int x, final int y) {}

    /**
     * Makes the next mode-1 paint call content.shiftOffset once.
     */
    public final void requestScrollReset() {
        focused = true;
    }

    public final void setMode(final int mode) {
        this.mode = mode;
    }

    /**
     * Mode 3 forwards drags to the form. In mode 1 with drag mode on, a vertical move past
     * dragThreshold inside the view scrolls one vertScrollStep and resets the baseline, and the
     * first drag records the start that pointerPressed uses to tell a drag from a tap. Without
     * drag mode, drags inside the view go to the content.
     */
    @Override
    protected final void pointerDragged(final int x, final int y) {
        if (mode == 2) {
            return;
        }
        if (mode == 3) {
            if (form != null) {
                form.onDrag(x, y);
            }
        } else {
            if (mode == 1) {
                if (content != null) {
                    if (dragMode) {
                        if (y > ScrollPanel.viewY && y < height
                                - ScrollPanel.bottomInset) {
                            int dy = 0;
                            // The first drag event only sets the baseline, so dy stays 0.
                            if (lastDragY != -1) {
                                dy = y - lastDragY;
                            } else {
                                lastDragY = y;
                            }
                            // Example: threshold 25, baseline 100 and y 130 give dy 30, which
                            // scrolls by +vertScrollStep and moves the baseline to 130.
                            if (dy > dragThreshold) {
                                this.scrollBy(0, vertScrollStep);
                                lastDragX = x;
                                lastDragY = y;
                            }
                            if (dy < -dragThreshold) {
                                this.scrollBy(0, -vertScrollStep);
                                lastDragX = x;
                                lastDragY = y;
                            }
                        }
                        if (dragStartX == -1 && dragStartY == -1) {
                            dragStartX = x;
                            dragStartY = y;
                        }
                    } else if (x > ScrollPanel.viewX && x < width - ScrollPanel.rightInset
                            && y > ScrollPanel.viewY && y < height
                                    - ScrollPanel.bottomInset) {
                        content.pointerDragged(x - content.offsetX, y - content.offsetY);
                    }
                }
                super.pointerDragged(x, y);
            }
        }
    }

    /**
     * Creates the MenuScreen used in mode 2 on the first call and returns the same one afterwards.
     */
    public final MenuScreen getMenu() {
        if (menu == null) {
            menu = new MenuScreen();
        }
        return menu;
    }

    /**
     * Index 0 is the content; any other index gives null.
     */
    @Override
    public final Widget getItem(final int index) {
        return (index == 0) ? content : null;
    }

    /**
     * Releases inside the viewport go to the content in its own coordinates, then to the
     * superclass handler.
     */
    @Override
    protected final void pointerReleased(final int x, final int y) {
        if (content != null) {
            if (x > ScrollPanel.viewX && x < width - ScrollPanel.rightInset
                    && y > ScrollPanel.viewY && y < height - ScrollPanel.bottomInset) {
                content.pointerReleased(x - content.offsetX, y - content.offsetY);
            }
        }
        super.pointerReleased(x, y);
    }

    public final void scrollVertical(final int dy) {
        this.scrollBy(0, dy);
    }

    /**
     * A panel without a parent takes the whole GameView size.
     */
    @Override
    public final int[] getPreferredSize() {
        if (parent == null) {
            return new int[] { GameView.getViewWidth(), GameView.getViewHeight() };
        }
        return super.getPreferredSize();
    }

    public final void scrollHorizontal(final int dx) {
        this.scrollBy(dx, 0);
    }

    public final FileBrowser getForm() {
        return form;
    }

    public final String getLabel() {
        return label;
    }

    public final String getBaseUrl() {
        return baseUrl;
    }

    @Override
    public final int getTotalHeight() {
        return (content != null) ? content.getTotalHeight() : 0;
    }

    /**
     * Horizontal counterpart of getScrollY; 0 without content.
     */
    public final int getScrollX() {
        return (content == null) ? 0 : ScrollPanel.viewX - content.offsetX;
    }

    public final Widget getFocusedItem() {
        return focusedItem;
    }

    public final int getFlags() {
        return flags;
    }

    /**
     * Switches mode-1 dragging from passing drags to the content to scrolling the panel.
     */
    public final void enableDrag() {
        dragMode = true;
    }
}
