package com.DraviVik;

import com.PRIDARA.BitmapImage;
import com.PRIDARA.Graphics;
import com.PRIDARA.TextMetrics;

import java.util.Vector;

/**
 * Holds a single content list and scrolls it by moving that list's offsetX/offsetY. Drawing and
 * input go to the content, the menu or the form, depending on mode.
 */
public final class ScrollPanel extends Container implements InputListener {

    static final int INPUT_PHONE = 1;

    /**
     * Flag bits tested against flags. scrollBy tests the same values as the literals 256 and 1.
     */
    static final int SCROLL_HORIZONTAL = 0x00000100;

    static final int SCROLL_VERTICAL = 0x00000001;

    private int          flags = 0;

    private boolean      attached;

    private Container content = null;

    private boolean      enabled = true;

    private boolean      layoutDone = true;

    private int          labelX;

    private int          labelY;

    /**
     * A value of -1 means no drag start has been recorded. pointerPressed clears it back to -1
     * when a drag or a tap ends.
     */
    private int          dragStartX = -1;

    private int          dragStartY = -1;

    private int          lastDragX = -1;

    private int          lastDragY = -1;

    private boolean      dragMode;

    /**
     * Pointer travel in pixels, on either axis, that counts as a drag rather than a tap.
     */
    private int          dragThreshold = 25;

    private Widget       focusedItem;

    /**
     * The view geometry is static and shared by every instance. Whichever panel last ran layout
     * sets it for all of them.
     */
    private static int    viewX;

    private static int    viewY;

    private static int    rightInset;

    private static int    bottomInset;

    private static int viewWidth;

    private static int viewHeight;

    private static Theme     theme;

    private static BitmapImage background;

    private BitmapImage      snapshot;

    private BitmapImage      overlayImage;

    private int          horzPageStep;

    int           vertPageStep;

    private MenuScreen   menu;

    private FileBrowser  form;

    private int          mode;

    private DisplayElement navigator;

    private LoaderThread listener;

    private String     baseUrl;

    private int     flingStep;

    private int     scrollDir;

    /**
     * Slide state used by startScroll and stepScroll. scrollOffset shifts everything drawn
     * horizontally while a slide runs.
     */
    private int     scrollTarget;

    private int     scrollOffset;

    private int     scrollLimit;

    private String     label;
    
    int horzScrollStep;
    
    /**
     * The thumb centre recorded by the last paint, measured along its track. pointerPressed
     * compares presses against it, so it depends on a prior paint.
     */
    private int horzThumbPos;
    
    int vertScrollStep;
    
    private int vertThumbPos;

    public ScrollPanel() {
        super((byte) 0);
    }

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
                // Marks the panel as needing layout for the new content.
                done = false;
            }
        }
        // The static theme is set here so that setLabel and updateBackground can run before the
        // first layout.
        theme = GameView.getTheme();
        scrollDir = 0;
        mode = INPUT_PHONE;
        focused = false;
        this.navigator = navigator;
    }

    /**
     * Advances the slide by flingStep on each paint until it reaches scrollLimit. It then clamps
     * there and slows repaints to 50 ms. A direction other than 1, -1 or 0 leaves the offset
     * untouched.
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
     * layout puts content.offsetY at viewY, so this difference is the vertical scroll position,
     * starting at 0.
     */
    private int getScrollY() {
        return (content == null) ? 0 : viewY - content.offsetY;
    }

    /**
     * Returns the first item (forward) or last item (backward) whose centre lies inside the
     * visible window, in content coordinates, or -1 if there is none. Requires content and
     * content.v to be non-null.
     */
    private int findItemIndex(final boolean doForward) {
        int index;
        final int step;
        if (doForward) {
            index = 0;
            step = 1;
        } else {
            index = content.v.size() - 1;
            step = -1;
        }
        final int n5 = this.getScrollX();
        final int n6 = this.getScrollY();
        final int n7 = viewWidth + n5;
        final int n8 = viewHeight + n6;
        while (index >= 0 && index < content.v.size()) {
            final Widget layoutBox = (Widget) content.v.elementAt(index);
            final int[] a = this.getPositionIn(layoutBox, content);
            a[0] += layoutBox.width / 2;
            final int[] array2 = a;
            final int n10 = 1;
            array2[n10] += layoutBox.height / 2;
            if (a[0] >= n5 && a[0] < n7 && a[1] >= n6 && a[1] < n8) {
                return index;
            }
            index += step;
        }
        return -1;
    }

    /**
     * Takes absolute target scroll positions, not deltas. Each one is clamped to content size
     * minus view size and to no less than 0. For example, content.height 1000 with viewHeight 300
     * turns a request for 800 into 700.
     */
    private boolean moveContent(int n, int n2) {
        if (content == null) {
            return false;
        }
        final int n3 = viewX - content.offsetX;
        final int n4 = viewY - content.offsetY;
        if (viewWidth + n > content.width) {
            n = content.width - viewWidth;
        }
        if (n < 0) {
            n = 0;
        }
        if (viewHeight + n2 > content.height) {
            n2 = content.height - viewHeight;
        }
        if (n2 < 0) {
            n2 = 0;
        }
        // Returns false when clamping leaves the position unchanged, so callers can tell that
        // nothing moved.
        if (n == n3 && n2 == n4) {
            return false;
        }
        content.offsetX = viewX - n;
        content.offsetY = viewY - n2;
        return true;
    }

    /**
     * Relative scroll. An axis is ignored unless its flag bit is set: 256 is SCROLL_HORIZONTAL and
     * 1 is SCROLL_VERTICAL.
     */
    private void scrollBy(int n, int n2) {
        if ((this.flags & 256) != 256) {
            n = 0;
        }
        if ((this.flags & 0x1) != 0x1) {
            n2 = 0;
        }
        if (n != 0 || n2 != 0) {
            this.moveContent(n + this.getScrollX(), n2 + this.getScrollY());
        }
    }

    /**
     * The width includes the left border viewX. The static theme must already be set, by the
     * constructor or by layout.
     */
    public static void updateBackground() {
        background = theme
                .drawBackground(ScrollPanel.viewWidth + ScrollPanel.viewX, ScrollPanel.viewHeight);
    }

    /**
     * Scrolls so the focused item comes into view, moving at most n horizontally and n2
     * vertically. A negative limit means the move is not limited.
     */
    private void scrollToFocus(int n, final int n2) {
        final Widget focusedItem = this.focusedItem;
        if (focusedItem != null) {
            if (!focusedItem.selected) {
                focusedItem.setSelected(true);
            }
            final int[] a = this.getPositionIn(focusedItem, content);
            final int n3 = this.getScrollX();
            final int n4 = this.getScrollY();
            int n5 = a[0] - n3;
            int n6 = a[1] - n4;
            if (n5 >= 0 && n5 + focusedItem.width <= viewWidth) {
                n5 = 0;
            }
            // An item above the top that is shorter than a quarter of the view gets an extra fifth
            // of the view as margin. With viewHeight 400, an item under 100 high scrolls 80
            // further.
            if (n6 < 0) {
                if (focusedItem.height < viewHeight * 25 / 100) {
                    n6 -= viewHeight * 20 / 100;
                }
            }
            // Caps the vertical move to n2 in either direction.
            if (n2 >= 0) {
                if (n6 > 0) {
                    if (n6 > n2) {
                        n6 = n2;
                    }
                } else if (n6 < 0) {
                    if (-n6 > n2) {
                        n6 = -n2;
                    }
                }
            }
            if (n >= 0) {
                if (n5 > 0) {
                    if (n5 > n) {
                        n5 = n;
                    }
                } else if (n5 < 0) {
                    if (-n5 > n) {
                        n5 = -n;
                    }
                }
            }
            // Converts the deltas back into absolute positions, which moveContent expects.
            n = n5 + n3;
            final int n7 = n6 + n4;
            this.moveContent(n, n7);
        }
    }

    /**
     * Key 2 steps back horizontally while there is room on that side and otherwise moves up. Key 5
     * mirrors this forward. Keys 1 and 6 move only vertically. Requires content to be non-null.
     */
    private void scrollFromKey(final int key, final int n) {
        final int scrollX = this.getScrollX();
        final Widget focusedItem = this.focusedItem;
        if (key == 2) {
            if (content.width > viewWidth
                    && scrollX > 0) {
                this.scrollBy(-n, 0);
            } else {
                this.scrollBy(0, -n);
            }
        } else {
            if (key == 5) {
                if (content.width > viewWidth && scrollX
                        + viewWidth < content.width) {
                    this.scrollBy(n, 0);
                } else {
                    this.scrollBy(0, n);
                }
            } else if (key == 1) {
                this.scrollBy(0, -n);
            } else if (key == 6) {
                this.scrollBy(0, n);
            }
        }
        // Keeps the focused item shown as selected after the view moves.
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

    public final FileBrowser ensureForm(final DisplayElement component) {
        if (form == null) {
            form = new FileBrowser(component);
        }
        return form;
    }

    /**
     * Insets come from the theme and the screen chrome only when attached; otherwise the view
     * fills the panel. The size is taken from the anchor when set, or else from the preferred
     * size.
     */
    @Override
    public final void layout() {
        theme = GameView.getTheme();
        if (attached) {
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
        // Drops the cached images, since they no longer match the new size.
        overlayImage = null;
        snapshot = null;
        int[] a = this.getAnchor();
        if (a == null) {
            a = this.getPreferredSize();
        }
        width = a[0];
        height = a[1];
        if (content == null) {
            done = true;
            // With no content, the static view sizes and the step sizes keep their previous
            // values.
            return;
        }
        ScrollPanel.viewHeight = height - bottomInset
                - ScrollPanel.viewY;
        ScrollPanel.viewWidth = width - ScrollPanel.viewX
                - ScrollPanel.rightInset;
        final int[] anchor = content.getAnchor();
        if (anchor != null) {
            // The content is laid out no wider than the view and at least as tall as it, so it
            // always fills the view vertically.
            if (anchor[0] > viewWidth) {
                anchor[0] = viewWidth;
            }
            if (anchor[1] < viewHeight) {
                anchor[1] = viewHeight;
            }
            content.setAnchor(anchor[0], anchor[1]);
        }
        content.layout();
        // Resets the scroll position to 0 on both axes.
        content.offsetX = ScrollPanel.viewX;
        content.offsetY = ScrollPanel.viewY;
        // Each step is 80% of the view; a viewHeight of 400 gives 320, leaving some overlap
        // between pages.
        vertPageStep = ScrollPanel.viewHeight * 80 / 100;
        horzScrollStep = viewWidth * 80 / 100;
        vertScrollStep = viewHeight * 80 / 100;
        horzPageStep = viewWidth * 80 / 100;
        done = true;
    }

    @Override
    public final void onKeyDown(final int n) {
        // A focused item takes key presses exclusively.
        if (focusedItem != null) {
            focusedItem.onKeyDown(n);
            return;
        }
        if (content != null) {
            content.onKeyDown(n);
        }
    }

    @Override
    protected final void pointerPressed(final int n, final int n2) {
        // Mode 1 routes input to the content, mode 2 to the menu and mode 3 to the form.
        if (mode == 1) {
            if (content != null) {
                int n3 = 0;
                int n4 = 0;
                if (dragStartX != -1 && dragStartY != -1) {
                    n3 = n - dragStartX;
                    n4 = n2 - dragStartY;
                }
                // In drag mode, a press that lands more than dragThreshold away from the drag
                // start ends that drag. It is not passed on as a tap.
                if (dragMode
                        && (n3 > dragThreshold || n3 < -dragThreshold
                                || n4 > dragThreshold || n4 < -dragThreshold)) {
                    dragStartX = -1;
                    dragStartY = -1;
                    lastDragY = -1;
                } else {
                    // A tap whose finger jittered recorded a drag start and baseline too; they are
                    // cleared here, or the next tap elsewhere would be taken for the end of a drag.
                    dragStartX = -1;
                    dragStartY = -1;
                    lastDragY = -1;
                    // The touch strip for the vertical bar is widened to at least two margins so
                    // it is easy to hit.
                    int rightInset = ScrollPanel.rightInset;
                    if ((flags & SCROLL_VERTICAL) == SCROLL_VERTICAL && rightInset < Theme.defaultMargin
                            * 2) {
                        rightInset = Theme.defaultMargin * 2;
                    }
                    if (n > ScrollPanel.viewX
                            && n < width - rightInset && n2 > ScrollPanel.viewY
                            && n2 < height - ScrollPanel.bottomInset) {
                        // Translated into content coordinates before forwarding.
                        content.pointerPressed(n - content.offsetX, n2 - content.offsetY);
                    } else if ((flags & SCROLL_VERTICAL) == SCROLL_VERTICAL
                            && n > width - rightInset
                            && n2 < height - ScrollPanel.bottomInset) {
                        // A press beyond the thumb pages forward; any other press in the strip
                        // pages back.
                        if (n2 > vertThumbPos + Theme.defaultSize) {
                            scrollBy(0, vertPageStep);
                        } else {
                            scrollBy(0, -vertPageStep);
                        }
                    } else if ((flags & SCROLL_HORIZONTAL) == SCROLL_HORIZONTAL
                            && n2 > height - ScrollPanel.bottomInset
                                    - Theme.defaultMargin
                            && n2 < height - ScrollPanel.bottomInset
                                    + Theme.defaultMargin) {
                        if (n > horzThumbPos) {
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
                    menu.onPointerUp(n, n2);
                }
            } else if (mode == 3 && form != null) {
                form.onPointer(n, n2);
            }
        }
    }

    /**
     * Starts a horizontal slide: n is the direction (1, -1 or 0), n2 is the starting offset and n3
     * is where it stops. Each frame moves a sixth of the screen width; 240 px gives 40. Repaints
     * run every 20 ms until arrival.
     */
    public final void startScroll(final int n, final int n2, final int n3) {
        scrollDir = n;
        scrollTarget = n2;
        scrollLimit = n3;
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

    @Override
    public final void paint(final Graphics graphics) {
        if (mode == INPUT_PHONE) {
            final int translateX = graphics.getTranslateX();
            final int translateY = graphics.getTranslateY();
            final int clipX = graphics.getClipX();
            final int clipY = graphics.getClipY();
            final int clipWidth = graphics.getClipWidth();
            final int clipHeight = graphics.getClipHeight();
            BitmapImage overlayImage = AppSettings.getCoverImage();
            // The slide is advanced before drawing, so this frame already uses the new offset.
            stepScroll();
            if (content != null) {
                if (!content.done) {
                    content.layout();
                }
                // requestScrollReset sets this flag; the offset shift runs once on the next paint,
                // then the flag is cleared.
                if (focused) {
                    content.shiftOffset(new int[] {
                            0, 0
                    }, true, 0);
                    focused = false;
                }
                final Widget content = this.content;
                // The themed background is drawn only when no cover image is present.
                if (overlayImage == null && background != null) {
                    graphics.drawImage(background, scrollOffset, ScrollPanel.viewY);
                }
                if (content.visible && content.overlaps(clipX, clipY, clipWidth,
                        clipHeight)) {
                    graphics.clipRect(content.offsetX + scrollOffset, content.offsetY,
                            content.width, content.height);
                    // Moves the origin to the content's corner plus the slide offset. The next two
                    // calls put the saved translation back and set a clip shifted by scrollOffset.
                    graphics.moveOrigin(content.offsetX + scrollOffset, content.offsetY);
                    content.paint(graphics);
                    graphics.moveOrigin(translateX - graphics.getTranslateX(), translateY
                            - graphics.getTranslateY());
                    graphics.setClipRect(clipX + scrollOffset, clipY, clipWidth, clipHeight);
                }
            }
            if (locked) {
                graphics.setColor(ScrollPanel.theme.getColor("border.color"));
                graphics.drawStrokeRect(scrollOffset, 0, width - 1, height - 1);
            }
            if (content != null) {
                // Scroll bars are drawn only while no slide is in progress.
                if (scrollOffset == 0) {
                    // Without a cover image, the bar strip is cleared to white first.
                    if ((overlayImage = AppSettings.getCoverImage()) == null) {
                        graphics.setColor(16777215);
                        graphics.fillRect(
                                width - Theme.defaultMargin + 1 + scrollOffset, ScrollPanel.viewY,
                                Theme.defaultMargin - 1, ScrollPanel.viewHeight);
                    }
                    if ((flags & SCROLL_VERTICAL) == SCROLL_VERTICAL
                            && content.height > ScrollPanel.viewHeight) {
                        final int n = height - ScrollPanel.bottomInset - ScrollPanel.viewY;
                        if (overlayImage == null) {
                            graphics.setColor(16777215);
                            graphics.fillRect(width - Theme.defaultMargin + 1 + scrollOffset,
                                    ScrollPanel.viewY, Theme.defaultMargin - 1, ScrollPanel.viewHeight);
                        }
                        graphics.setColor(ScrollPanel.theme
                                .getColor("scrollbar.color"));
                        final int scrollY = this.getScrollY();
                        // The thumb centre maps the view's middle onto a track n long. With
                        // viewHeight 300, scrollY 450, content.height 1200 and n 300, the result
                        // is 600*30000/1200/100 = 150, which is mid-track.
                        vertThumbPos = (ScrollPanel.viewHeight / 2 + scrollY) * 100 * n / content.height / 100;
                        final int halfSize = Theme.defaultSize / 2;
                        // The thumb is pinned to the ends at the exact top or bottom so the bar
                        // never looks part-scrolled there.
                        if (vertThumbPos < halfSize || scrollY == 0) {
                            vertThumbPos = halfSize;
                        } else if (vertThumbPos > n - halfSize
                                || scrollY == content.height - ScrollPanel.viewHeight) {
                            vertThumbPos = n - halfSize;
                        }
                        graphics.fillRect(width - Theme.defaultMargin + 1 + scrollOffset
                                + 1, ScrollPanel.viewY
                                + vertThumbPos - halfSize,
                                    Theme.defaultMargin - 1
                                    - 1, Theme.defaultSize);
                    }
                    if ((flags & SCROLL_HORIZONTAL) == SCROLL_HORIZONTAL
                            && content.width > ScrollPanel.viewWidth) {
                        final int n = width - ScrollPanel.viewX - ScrollPanel.rightInset;
                        graphics.setColor(ScrollPanel.theme
                                .getColor("scrollbar.color"));
                        final int scrollX = this.getScrollX();
                        // This follows the same mapping as the vertical thumb, with the track
                        // running along the view width.
                        horzThumbPos = (ScrollPanel.viewWidth / 2 + scrollX) * 100 * n / content.width / 100;
                        final int halfSize2 = Theme.defaultSize / 2;
                        if (horzThumbPos < halfSize2 || scrollX == 0) {
                            horzThumbPos = halfSize2;
                        } else if (horzThumbPos > n - halfSize2
                                || scrollX == content.width - ScrollPanel.viewWidth) {
                            horzThumbPos = n - halfSize2;
                        }
                        graphics.fillRect(ScrollPanel.viewX + horzThumbPos - halfSize2 + scrollOffset, height
                                - ScrollPanel.bottomInset + 1, Theme.defaultSize, Theme.defaultMargin - 1);
                    }
                }
            }
        } else if (mode == 2) {
            if (background != null) {
                graphics.drawImage(background, scrollOffset, ScrollPanel.viewY);
            }
            if (menu != null) {
                this.stepScroll();
                // The menu follows the same slide offset as the content.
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
     * The theme values read by getColor select the label position: 1 centres and 2 right-aligns;
     * 16 puts it at the bottom and 32 in the middle; anything else means left or top. Positions
     * are relative to the whole screen. A null label leaves labelX and labelY as they were.
     */
    public final void setLabel(final String label) {
        this.label = label;
        if (label != null) {
            final int color2 = ScrollPanel.theme.getColor("label.align");
            final int color3 = ScrollPanel.theme.getColor("label.valign");
            ScrollPanel.theme.getFont("label.font");
            final int measureString = TextMetrics.measureString(label);
            final int lineHeight = TextMetrics.getLineHeight();
            switch (color2) {
                case 1: {
                    labelX = GameView.getViewWidth() / 2 - measureString / 2;
                    break;
                }
                case 2: {
                    labelX = GameView.getViewWidth() - measureString;
                    break;
                }
                default: {
                    labelX = 0;
                    break;
                }
            }
            switch (color3) {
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
    public final void onActivate(final boolean b) {}

    @Override
    public final boolean removeItem(final Widget layoutBox) {
        // Only the current content can be removed. It is detached and the panel is marked for
        // layout.
        if (content != layoutBox) {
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
    public final void onPointerDown(final int n, final int n2) {}

    @Override
    public final void onPaint(final Graphics graphics) {
        this.paint(graphics);
    }

    @Override
    public final Vector getItems(final boolean b) {
        if (content != null) {
            return content.getItems(b);
        }
        // Without content, callers get a fresh empty Vector.
        return new Vector();
    }

    @Override
    public final void onKeyUp(final int n) {
        // The loop restarts the handling once the focus was cleared.
        while (mode == 1) {
            // Keys 1, 2, 5 and 6 navigate. content.v caches the focusable items on first use.
            if (content != null
                    && (n == 2 || n == 5 || n == 1 || n == 6)) {
                if (content.v == null) {
                    content.v = content.getItems(true);
                }
                Widget focusedItem = this.focusedItem;
                int indexOf = -1;
                int size = content.v.size();
                if (focusedItem != null) {
                    indexOf = content.v.indexOf(this.focusedItem);
                }
                // Key 1 with no focus, or with the first item focused, hands control back to the
                // navigator and scrolls up. Key 6 takes it away again.
                if (indexOf < 0) {
                    if (n == 1) {
                        navigator.setEnabled(true);
                        this.scrollBy(0, -vertScrollStep);
                        return;
                    }
                    if (n == 6) {
                        navigator.setEnabled(false);
                    }
                } else {
                    if (indexOf == 0) {
                        if (n == 1) {
                            navigator.setEnabled(true);
                            this.setFocusedItem((Widget) null);
                            this.scrollBy(0, -vertScrollStep);
                            return;
                        }
                        if (n == 6) {
                            navigator.setEnabled(false);
                        }
                    } else {
                        if (indexOf > 0) {
                            if (n == 6) {
                                navigator.setEnabled(false);
                            }
                        }
                    }
                }
                final int n2 = this.getScrollX();
                final int n3 = this.getScrollY();
                int n4 = viewWidth + n2;
                int n5 = viewHeight + n3;
                // With no items at the top edge (keys 1 and 2) or the bottom edge (keys 6 and 5),
                // focus moves to the panel itself and the key goes up to the parent.
                if ((((n == 1 || n == 2) && size == 0 && n3 == 0) || ((n == 6 || n == 5) && size == 0 && n5 == this.content.height))) {
                    this.setFocusedItem(this);
                    if (parent != null) {
                        parent.onKeyUp(n);
                        return;
                    }
                    if (size > 0) {
                        continue;
                    }
                    return;
                }
                // Keys 2 and 5 scroll horizontally only when the content is wider and horizontal
                // scrolling is enabled; otherwise they scroll vertically.
                if (n == 2 || n == 5) {
                    if (content.width > viewWidth
                            && (flags & SCROLL_HORIZONTAL) == SCROLL_HORIZONTAL) {
                        if (n == 2) {
                            this.scrollBy(-horzScrollStep, 0);
                        } else if (n == 5) {
                            this.scrollBy(horzScrollStep, 0);
                        }
                    } else if (n == 2) {
                        this.scrollBy(0, -vertScrollStep);
                    } else if (n == 5) {
                        this.scrollBy(0, vertScrollStep);
                    }
                } else if (size <= 0) {
                    this.scrollFromKey(n, (n == 2 || n == 5) ? this.horzScrollStep
                            : this.vertPageStep);
                } else {
                    // A focused item that is no longer among the items is dropped.
                    if (indexOf == -1) {
                        this.setFocusedItem((Widget) null);
                        focusedItem = null;
                    }
                    if (focusedItem != null) {
                        final int[] a = this.getPositionIn(focusedItem,
                                content);
                        int[] array2;
                        int[] array = array2 = a;
                        final int n6 = 0;
                        array[n6] += focusedItem.width / 2;
                        final int[] array3 = array2;
                        final int n7 = 1;
                        array3[n7] += focusedItem.height / 2;
                        // The focus centre is visible, so the content handles the key and may move
                        // the focus. If the new focus is partly hidden, the view scrolls toward it
                        // by at most one page.
                        if (a[0] >= n2 && a[0] < n4 && a[1] >= n3 && a[1] < n5) {
                            this.content.onKeyUp(n);
                            final Widget focusedItem2 = this.focusedItem;
                            if (focusedItem2 != null
                                    && focusedItem2 != focusedItem) {
                                final int[] a2 = this.getPositionIn(focusedItem2,
                                        this.content);
                                if (a2[0] < n2
                                        || a2[0] + focusedItem2.width > n4
                                        || a2[1] < n3
                                        || a2[1] + focusedItem2.height > n5) {
                                    this.scrollToFocus(horzPageStep, vertScrollStep);
                                }
                                return;
                            }
                            this.scrollFromKey(n, (n == 2 || n == 5) ? this.horzScrollStep
                                    : this.vertPageStep);
                            return;
                        } else {
                            // The focus is off-screen. If it lies in the key's direction, the view
                            // scrolls toward it; otherwise focus is dropped and the loop runs
                            // again to pick a visible item.
                            if ((n != 1 || a[1] <= n5)
                                    && (n != 6 || a[1] >= n3)
                                    && (n != 2 || a[0] <= n4)
                                    && (n != 5 || a[0] >= n2)) {
                                this.scrollToFocus(horzPageStep, vertScrollStep);
                            } else {
                                this.setFocusedItem((Widget) null);
                                continue;
                            }
                        }
                    }
                    if (focusedItem == null) {
                        int n8 = -1;
                        // Forward keys focus the first visible item, and the others focus the last
                        // one. If none is visible, the view just scrolls.
                        if (n == 6 || n == 5) {
                            n8 = this.findItemIndex(true);
                        } else {
                            n8 = this.findItemIndex(false);
                        }
                        if (n8 != -1) {
                            final Widget layoutBox2 = (Widget) content.v
                                    .elementAt(n8);
                            this.setFocusedItem(layoutBox2);
                            layoutBox2.onKeyUp(n);
                            return;
                        }
                        this.scrollFromKey(n, (n == 2 || n == 5) ? this.horzScrollStep
                                : this.vertPageStep);
                    }
                }
            }
            final Widget current = this.focusedItem;
            // Only key 8 reaches the focused item here, and only when it is selected and is not a
            // list.
            if (current != null && current.selected && n == 8
                    && !(current instanceof Container)) {
                current.onKeyUp(n);
                if (current.selected) {
                }
            }
            return;
        }
        if (mode == 2) {
            if (menu != null) {
                menu.handleKey(n);
            }
        } else if (mode == 3 && form != null) {
            form.onKey(n);
        }
    }

    /**
     * Deselects the old item but does not select the new one; scrollToFocus and scrollFromKey do
     * that. Passing the current item does nothing.
     */
    public final void setFocusedItem(final Widget layoutBox) {
        if (layoutBox != focusedItem) {
            if (focusedItem != null && focusedItem.selected) {
                focusedItem.setSelected(false);
            }
            focusedItem = layoutBox;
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
    public final void onPointerUp(final int n, final int n2) {}

    public final LoaderThread getListener() {
        return listener;
    }

    /**
     * Held keys keep stepping, exactly like repeated key releases.
     */
    @Override
    public final void onKeyRepeat(final int n) {
        this.onKeyUp(n);
    }

    @Override
    public final void onPointerMove(final int n, final int n2) {}

    public final void requestScrollReset() {
        focused = true;
    }

    public final void setMode(final int mode) {
        this.mode = mode;
    }

    @Override
    protected final void pointerDragged(final int n, final int n2) {
        // In mode 2, drags are ignored entirely, and the superclass does not see them either.
        if (mode == 2) {
            return;
        }
        if (mode == 3) {
            if (form != null) {
                form.onDrag(n, n2);
            }
        } else {
            if (mode == 1) {
                if (content != null) {
                    // In drag mode, vertical travel beyond dragThreshold since the last step
                    // scrolls by one step and rebases. With lastDragY 100, a move to 130 gives 30
                    // > 25, which is one vertScrollStep.
                    if (dragMode) {
                        if (n2 > ScrollPanel.viewY && n2 < height
                                - ScrollPanel.bottomInset) {
                            int n3 = 0;
                            if (lastDragY != -1) {
                                n3 = n2 - lastDragY;
                            } else {
                                // The first move only records the baseline.
                                lastDragY = n2;
                            }
                            if (n3 > dragThreshold) {
                                this.scrollBy(0, vertScrollStep);
                                lastDragX = n;
                                lastDragY = n2;
                            }
                            if (n3 < -dragThreshold) {
                                this.scrollBy(0, -vertScrollStep);
                                lastDragX = n;
                                lastDragY = n2;
                            }
                        }
                        // The drag start is kept for pointerPressed, which uses it to tell a drag
                        // from a tap.
                        if (dragStartX == -1 && dragStartY == -1) {
                            dragStartX = n;
                            dragStartY = n2;
                        }
                    } else if (n > ScrollPanel.viewX && n < width - ScrollPanel.rightInset
                            && n2 > ScrollPanel.viewY && n2 < height
                                    - ScrollPanel.bottomInset) {
                        content.pointerDragged(n - content.offsetX, n2 - content.offsetY);
                    }
                }
                super.pointerDragged(n, n2);
            }
        }
    }

    public final MenuScreen getMenu() {
        if (menu == null) {
            menu = new MenuScreen();
        }
        return menu;
    }

    @Override
    public final Widget getItem(final int n) {
        // The content is the only child, at index 0.
        return (n == 0) ? content : null;
    }

    @Override
    protected final void pointerReleased(final int n, final int n2) {
        if (content != null) {
            // Only releases inside the view reach the content; the superclass always sees the
            // release.
            if (n > ScrollPanel.viewX && n < width - ScrollPanel.rightInset
                    && n2 > ScrollPanel.viewY && n2 < height - ScrollPanel.bottomInset) {
                content.pointerReleased(n - content.offsetX, n2 - content.offsetY);
            }
        }
        super.pointerReleased(n, n2);
    }

    public final void scrollVertical(final int n) {
        this.scrollBy(0, n);
    }

    @Override
    public final int[] getPreferredSize() {
        // A top-level panel fills the screen.
        if (parent == null) {
            return new int[] { GameView.getViewWidth(), GameView.getViewHeight() };
        }
        return super.getPreferredSize();
    }

    public final void scrollHorizontal(final int n) {
        this.scrollBy(n, 0);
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
     * From now on, drags scroll the panel instead of reaching the content.
     */
    public final void enableDrag() {
        dragMode = true;
    }
}
