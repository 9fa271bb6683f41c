/*
 * Base for a centred popup box with a title row, a scrollable list area and a footer holding two
 * soft-key labels. The constructor recomputes static layout from the view size and font size, so
 * all instances share the geometry of the most recently built one. Pointer events become scroll
 * requests through Settings flags and soft-key presses through GameView flags. onPaint plays an
 * opening or closing animation by narrowing the clip, and while it runs the draw methods leave the
 * clip alone so it still applies. finished turns true when the closing animation ends.
 */
package com.DraviVik;

import com.MelteVex.R;
import com.PRIDARA.BitmapImage;
import com.PRIDARA.Graphics;

import java.util.Vector;

public abstract class PageView implements InputListener {

    public static int boxWidth;
    public static int boxHeight;
    public static int rowHeight;
    public static int footerHeight;

    public static int marginY = 20;
    public static int marginX = 10;

    private static int itemSpacing;
    private static int visibleCount;
    private static BitmapImage icon;

    private static int padding = 4;
    private static int indent = 6;

    /**
     * Soft-key hit boxes, stored as left, top, right, bottom.
     */
    protected static int[] prevRect = { 0, 0, 0, 0 };
    protected static int[] nextRect = { 0, 0, 0, 0 };

    private int itemCount;
    private boolean skipBackground;

    private InputListener listener;
    private String text;
    private int textX;
    /**
     * scrollY is the list's draw position: baseScrollY minus scrollOffset rows of baseSize +
     * itemSpacing pixels each.
     */
    private int scrollY;
    private int baseScrollY;
    private int scrollOffset;
    /**
     * textShift and scrollDir drive the title marquee, and tickCounter limits it to one step every
     * third draw.
     */
    private int textShift;
    private int scrollDir;
    private int tickCounter;

    /**
     * animState 1 opens and 2 closes; animFrame counts from 0 to animSteps inclusive.
     */
    private int animState;
    private boolean animDone;
    private int animSteps;
    private int animFrame;
    private int stepWidth;
    private int stepHeight;

    private Vector items;
    private int selectedIndex;
    protected boolean finished;

    private boolean pressed;
    private int clickCount;
    private int dragStartX;
    private int dragStartY;
    private int downX;
    private int downY;
    private int upX;
    private int upY;
    private int dragStep;

    public PageView(String text, InputListener listener) {
        this.listener = listener;
        this.text = text;
        marginY = 20;
        marginX = 10;
        itemSpacing = 3;
        visibleCount = 6;
        icon = AppSettings.getImage(R.drawable.i6);
        marginY = 20;
        // boxHeight leaves marginY above and below, so a 480 px view gives a 440 px box whose top
        // is at y 20.
        boxWidth = GameView.getViewWidth() - marginX * 2;
        boxHeight = GameView.getViewHeight() - marginY * 2;
        rowHeight = GameView.baseSize + 4;
        footerHeight = GameView.baseSize + 4;
        textX = marginX + indent;
        scrollY = marginY + rowHeight + padding;
        baseScrollY = scrollY;
        scrollOffset = 0;
        textShift = 0;
        scrollDir = 0;
        tickCounter = 0;
        animState = 1;
        animDone = false;
        animSteps = 4;
        animFrame = 0;
        // With animSteps 4 and steps of an eighth of the box, the last animation frame reaches 4 ×
        // boxWidth/8 on each side of the centre, about the whole box.
        stepWidth = boxWidth / 8;
        stepHeight = boxHeight / 8;
        items = new Vector(4);
        selectedIndex = 0;
        finished = false;
        // Both soft-key boxes are the width of label 45 plus 10 px and sit in the footer strip
        // just above the bottom margin.
        int labelWidth = Utils.stringWidth(AppSettings.getLabel(45));
        prevRect[0] = marginX;
        prevRect[1] = GameView.getViewHeight() - (marginY + footerHeight);
        prevRect[2] = marginX + labelWidth + 10;
        prevRect[3] = GameView.getViewHeight() - marginY;
        nextRect[0] = GameView.getViewWidth() - (labelWidth + marginX + 10);
        nextRect[1] = GameView.getViewHeight() - (marginY + footerHeight);
        nextRect[2] = GameView.getViewWidth() - marginX;
        nextRect[3] = GameView.getViewHeight() - marginY;
        pressed = false;
        clickCount = 0;
        dragStartX = 0;
        dragStartY = 0;
        downX = 0;
        downY = 0;
        upX = 0;
        upY = 0;
        dragStep = 20;
        GameView.setFrameDelay(50);
    }

    public void reset() {
    }

    /**
     * Acts only when there are more items than fit. A tap in the 30 px strip at the right edge,
     * between the top margin and the footer, requests one scroll step up or down relative to the
     * thumb. Otherwise, with pressed set, the drag from downY to upY moves scrollOffset directly.
     */
    private void handleTap(int x, int y) {
        if (itemCount > visibleCount) {
            if (y > marginY && y < nextRect[1] && x > (GameView.getViewWidth() - marginX) - 30 && x < GameView.getViewWidth() - marginX) {
                // Example: a 440 px box with rowHeight and footerHeight of 20, 10 items, 6 visible
                // and offset 2 gives (400 - 8) × 2 / 4 + 44 = 240, so taps at y greater than 240
                // scroll down.
                int trackHeight = (boxHeight - rowHeight) - footerHeight;
                if (y > ((trackHeight - (padding * 2)) * scrollOffset) / (itemCount - visibleCount) + baseScrollY) {
                    Settings.scrollDownRequested = true;
                    return;
                } else {
                    Settings.scrollUpRequested = true;
                    return;
                }
            }
            if (pressed) {
                if (downY > upY) {
                    // A drag with upY above downY lowers scrollOffset one row per 20 px past the
                    // first and then requests a further step. For example, 70 px moves two rows
                    // (50, then 30 left) and sets scrollUpRequested at 10.
                    int dragAmount = downY - upY;
                    for (int i = 0; i < 20; i++) {
                        dragAmount -= dragStep;
                        if (dragAmount < 20) {
                            Settings.scrollUpRequested = true;
                            return;
                        }
                        scrollOffset--;
                        if (scrollOffset < 0) {
                            scrollOffset = 0;
                        }
                        scrollY = baseScrollY - (scrollOffset * (GameView.baseSize + itemSpacing));
                    }
                    return;
                }
                if (downY < upY) {
                    int dragAmount = upY - downY;
                    for (int i = 0; i < 20; i++) {
                        dragAmount -= dragStep;
                        if (dragAmount < 20) {
                            Settings.scrollDownRequested = true;
                            return;
                        }
                        scrollOffset++;
                        if (itemCount <= visibleCount) {
                            scrollOffset--;
                        }
                        // Clamps near the end: with 10 items and 6 visible, offset 3 gives 3 + 6 ≥
                        // 9 and jumps to 4, the largest offset.
                        if (itemCount > visibleCount && scrollOffset + visibleCount >= itemCount - 1) {
                            scrollOffset = itemCount - visibleCount;
                        }
                        scrollY = baseScrollY - (scrollOffset * (GameView.baseSize + itemSpacing));
                    }
                }
            }
        }
    }

    @Override
    public final void onKeyDown(int keyCode) {
    }

    @Override
    public final void onKeyUp(int keyCode) {
    }

    @Override
    public final void onKeyRepeat(int keyCode) {
    }

    @Override
    public void onActivate(boolean activate) {
    }

    @Override
    public void onPointerDown(int x, int y) {
        // Each press clears pressed and records the drag's starting point.
        pressed = false;
        downX = x;
        downY = y;
    }

    @Override
    public void onPointerMove(int x, int y) {
        clickCount++;
        upX = x;
        upY = y;
        // Every second move event runs handleTap with pressed set. The drag is measured from downY
        // to this move's y.
        if (clickCount == 2) {
            pressed = true;
            clickCount = 0;
            handleTap(x, y);
        }
    }

    @Override
    public void onPointerUp(int x, int y) {
        // pressed is cleared before the check below, so on release handleTap always runs with
        // pressed false and only its scroll-strip test can act.
        pressed = false;
        upX = x;
        upY = y;
        // A release strictly inside either soft-key box sets GameView's held flag for that key.
        if (x > prevRect[0] && x < prevRect[2] && y > prevRect[1] && y < prevRect[3]) {
            GameView.softLeftHeld = true;
        }
        if (x > nextRect[0] && x < nextRect[2] && y > nextRect[1] && y < nextRect[3]) {
            GameView.softRightHeld = true;
        }
        if (pressed) {
            pressed = false;
        } else {
            handleTap(x, y);
        }
    }

    @Override
    public void onPaint(Graphics g) {
        switch (animState) {
            case 1:
                // Opening animation: the clip area grows from the centre
                if (!animDone) {
                    if (animFrame == 0) {
                        skipBackground = true;
                        GameView.setFrameDelay(20);
                    }
                    // Frame f starts (4 - f) steps in from each edge: frame 0 is a narrow strip at
                    // the centre and frame 4 starts at marginX - 2.
                    g.setClipRect((marginX + ((animSteps - animFrame) * stepWidth)) - 2, (marginY + ((animSteps - animFrame) * stepHeight)) - 2, (((animFrame * stepWidth) * 2) + 2) + 4 + 4, ((animFrame * stepHeight) * 2) + 2);
                    // The check uses the old value, so frames 0 to 4 each get a clip, and the call
                    // drawing frame 4 ends the animation and restores the 50 ms delay.
                    if (animFrame++ >= animSteps) {
                        animDone = true;
                        skipBackground = false;
                        GameView.setFrameDelay(50);
                        return;
                    }
                    return;
                }
                return;
            case 2:
                // Closing animation: the clip area shrinks towards the centre
                if (!animDone) {
                    if (animFrame == 0) {
                        skipBackground = true;
                        GameView.setFrameDelay(20);
                    }
                    // This mirrors the opening: frame f starts f steps in, so by frame 4 the clip
                    // has shrunk to a few pixels at the centre.
                    g.setClipRect((marginX + (animFrame * stepWidth)) - 2, (marginY + (animFrame * stepHeight)) - 2, ((((animSteps - animFrame) * stepWidth) * 2) + 4) + 4, ((((animSteps - animFrame) * stepHeight) * 2) + 4) + 4);
                    if (animFrame++ >= animSteps) {
                        animDone = true;
                        GameView.setFrameDelay(50);
                    }
                }
                if (animDone) {
                    finished = true;
                    return;
                }
                return;
            default:
                return;
        }
    }

    public final void drawFrame(Graphics g) {
        // This equals marginY, since boxHeight is the view height minus both margins.
        int y = (GameView.getViewHeight() - boxHeight) / 2;
        if (!skipBackground) {
            g.setClipRect(marginX - 2, y - 2, boxWidth + 4, boxHeight + 4);
        }
        g.setColor(AppSettings.getThemeColor(3));
        // Draws three nested rectangles: an outer border, the box itself, and the title row of
        // rowHeight at its top.
        g.drawRectangle(marginX - 2, y - 2, boxWidth + 4, (boxHeight + 4) - 4);
        g.setColor(AppSettings.getThemeColor(2));
        g.drawRectangle(marginX, y, boxWidth, boxHeight - 4);
        g.setColor(AppSettings.getThemeColor(3));
        g.drawRectangle(marginX + 1, y + 1, boxWidth - 2, rowHeight - 2);
    }

    /**
     * Draws in the footer: the left label left-aligned and the right label right-aligned on the
     * footer line, then a separator at the footer's top edge. It restores the full-view clip that
     * drawFrame narrowed, except during animation.
     */
    public final void drawHeader(Graphics g, String leftText, String rightText) {
        g.setColor(AppSettings.getThemeColor(7));
        int x = ((GameView.getViewWidth() - boxWidth) / 2) + indent;
        int y = (((GameView.getViewHeight() - boxHeight) / 2) + boxHeight) - footerHeight;
        // gap is half the footer height left after one text line; for example, a footer of 20 and
        // a baseSize of 16 give 2.
        int gap = (((((GameView.getViewHeight() - boxHeight) / 2) + boxHeight) - y) - GameView.baseSize) / 2;
        if (leftText != null) {
            g.drawString(leftText, x, y + gap, Graphics.ALIGN_BOTTOM | Graphics.ALIGN_LEFT);
        }
        int rightX = (GameView.getViewWidth() - marginX) - indent;
        if (rightText != null) {
            g.drawString(rightText, rightX, y + gap, Graphics.ALIGN_BOTTOM | Graphics.ALIGN_RIGHT);
        }
        g.setColor(AppSettings.getThemeColor(12));
        int lineY = (GameView.getViewHeight() - marginY) - footerHeight;
        g.drawLineSegment(marginX + 2, lineY, (GameView.getViewWidth() - marginX) - 4 + 1, lineY);
        if (!skipBackground) {
            g.setClipRect(0, 0, GameView.getViewWidth(), GameView.getViewHeight());
        }
    }

    /**
     * Draws the icon and then the title in the title row, shifting the title past the icon's
     * width.
     */
    public final void drawScrollingText(Graphics g) {
        if (this.text != null) {
            g.setColor(AppSettings.getThemeColor(5));
            int x = ((GameView.getViewWidth() - boxWidth) / 2) + padding;
            int y = (GameView.getViewHeight() - boxHeight) / 2;
            int iconWidth = 0;
            if (icon != null) {
                int iconHeight = icon.getHeight();
                iconWidth = icon.getWidth();
                g.drawImage(icon, x, (y + ((rowHeight - iconHeight) / 2)) - 1);
            }
            if (this.text != null) {
                int wordWidth = Utils.stringWidth(this.text);
                if (wordWidth > boxWidth - ((x + 2) + (iconWidth + 2))) {
                    // Text is too wide: scroll it back and forth
                    tickCounter++;
                    // Text wider than the room after the icon moves 3 px every third call: left
                    // until its right end passes inside the right margin, then right until
                    // textShift is above 0 again.
                    if (tickCounter > 2) {
                        tickCounter = 0;
                        if (scrollDir == 0) {
                            textShift -= 3;
                        } else {
                            textShift += 3;
                        }
                    }
                    String scrolled = this.text;
                    int drawX = (x + 2) + iconWidth + 2;
                    int shiftedX = drawX + textShift;
                    int clipWidth = (boxWidth - drawX) + 4;
                    if (scrolled != null) {
                        if (!skipBackground) {
                            g.setClipRect(drawX, y, clipWidth - 2, rowHeight);
                        }
                        if (scrollDir == 0) {
                            if (shiftedX + wordWidth < GameView.getViewWidth() - marginX) {
                                scrollDir = 1;
                            }
                        } else if (drawX + textShift > drawX) {
                            scrollDir = 0;
                        }
                        int drawY = y + 2;
                        g.drawString(scrolled, shiftedX, drawY, 20);
                        if (!skipBackground) {
                            g.setClipRect(0, 0, GameView.getViewWidth(), GameView.getViewHeight());
                        }
                    }
                } else {
                    // Text that fits is centred vertically in the title row.
                    g.drawString(this.text, x + 2 + iconWidth + 2, y + 1 + (((rowHeight - 2) - GameView.baseSize) / 2) + 1, 20);
                }
            }
        }
    }
}
