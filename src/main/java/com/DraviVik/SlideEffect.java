/*
 * Reveals one picture over another in maxPhase steps, advancing one step per draw call. layout
 * derives the start corner and per-step cell sizes from the overlay, the screen and the clip
 * offsets. Pattern 1 grows a clip window outward from the screen center over image. Pattern 2
 * draws image, then shrinks a clipped window of overlay toward the center. When the steps run out,
 * draw clamps threshold and sets state to 3. Without an overlay, only image is drawn.
 */
package com.DraviVik;

import com.PRIDARA.Graphics;

public final class SlideEffect extends Sprite {

    /**
     * How far a negative clipX or clipY pushes the overlay off screen; when both are negative, the
     * y value overwrites the x value.
     */
    private short cropInset;

    public SlideEffect(short id, byte type, byte variant, byte pattern, byte maxPhase) {
        super(id, type, variant, pattern, maxPhase);
        maxFrames = 4;
    }

    @Override
    public final void layout() {
        super.layout();
        // Recomputed on every layout, so a previous oversized overlay does not leave it set.
        this.partial = false;

        // Cell sizes divide by maxPhase * 2, so a zero is raised to 1.
        if (maxPhase == 0) {
            maxPhase = 1;
        }

        if (pattern == 1) {
            if (overlay != null) {
                overlayWidth = (short) overlay.getWidth();
                overlayHeight = (short) overlay.getHeight();
                startX = (short) (GameView.getViewWidth() / 2);
                startY = (short) (GameView.getViewHeight() / 2);
                // The +1 makes 2*maxPhase cells cover the whole width: a width of 240 with
                // maxPhase 4 gives cells of 31, and 8 × 31 = 248.
                cellWidth = (short) (width / (maxPhase * 2) + 1);
                cellHeight = (short) (height / (maxPhase * 2) + 1);
            }
        } else if (pattern == 2 && overlay != null) {
            overlayWidth = (short) overlay.getWidth();
            overlayHeight = (short) overlay.getHeight();
            // An overlay that fits on screen is centered, and its cells split its own size.
            if (overlayWidth <= GameView.getViewWidth() && overlayHeight <= GameView.getViewHeight()) {
                startX = (short) ((GameView.getViewWidth() - overlayWidth) / 2);
                startY = (short) ((GameView.getViewHeight() - overlayHeight) / 2);
                cellWidth = (short) (overlayWidth / (maxPhase * 2) + 1);
                cellHeight = (short) (overlayHeight / (maxPhase * 2) + 1);
            } else {
                // overlay larger than the screen
                partial = true;

                // With a negative clipX, the overlay starts left of the screen, so the window
                // starts at x 0 and its cells split the view width.
                if (clipX < 0) {
                    startX = 0;
                    cellWidth = (short) (GameView.getViewWidth() / (maxPhase * 2) + 1);
                    cropInset = (short) (0 - clipX);
                } else {
                    startX = clipX;
                    if (overlayWidth > GameView.getViewWidth()) {
                        cellWidth = (short) (GameView.getViewWidth() / (maxPhase * 2) + 1);
                    } else {
                        cellWidth = (short) (overlayWidth / (maxPhase * 2) + 1);
                    }
                    cropInset = 0;
                }

                if (clipY < 0) {
                    startY = 0;
                    // With a negative clipY, only overlayHeight + clipY rows are visible, and
                    // no more than the view's height, which draw shrinks from.
                    cellHeight = (short) (Math.min(overlayHeight + clipY, GameView.getViewHeight()) / (maxPhase * 2) + 1);
                    cropInset = (short) (0 - clipY);
                } else {
                    startY = clipY;
                    if (overlayHeight > GameView.getViewHeight()) {
                        cellHeight = (short) (GameView.getViewHeight() / (maxPhase * 2) + 1);
                    } else {
                        cellHeight = (short) (overlayHeight / (maxPhase * 2) + 1);
                    }
                    cropInset = 0;
                }
            }
        }
    }

    @Override
    public final void draw(Graphics graphics) {
        if (overlay == null) {
            graphics.drawImage(image, originX, originY);
        } else if (pattern == 1) {
            // The window width is 2 × cellWidth × threshold while startX moves left one cell per
            // step, so the window grows around the center. With cells of 31 at step 2, it is 124
            // wide. At step 0, it is empty.
            if (threshold >= maxPhase) {
                tileWidth = width;
                tileHeight = height;
            } else {
                tileWidth = (short) (cellWidth * 2 * threshold);
                tileHeight = (short) (cellHeight * 2 * threshold);
            }

            graphics.setClipRect(startX, startY, tileWidth, tileHeight);
            graphics.drawImage(image, originX, originY);
            // Restores the full-screen clip so later drawing is not confined to the window.
            graphics.setClipRect(0, 0, GameView.getViewWidth(), GameView.getViewHeight());
        } else if (pattern == 2) {
            graphics.drawImage(image, originX, originY);

            // The window shrinks by two cells per step while startX moves right one cell, so it
            // closes on the center. A 200-wide overlay with maxPhase 4 has cells of 26, so at step
            // 1 the window is 148 wide. At maxPhase it is empty and only image shows.
            if (threshold >= maxPhase) {
                tileWidth = tileHeight = 0;
            } else if (this.partial) {
                // Oversized overlays shrink from the view's size rather than the overlay's,
                // matching how layout sized their cells.
                if (overlayWidth > GameView.getViewWidth()) {
                    tileWidth = (short) (GameView.getViewWidth() - cellWidth * 2 * threshold);
                } else {
                    tileWidth = (short) (overlayWidth - cellWidth * 2 * threshold);
                }

                if (overlayHeight > GameView.getViewHeight()) {
                    tileHeight = (short) (GameView.getViewHeight() - cellHeight * 2 * threshold);
                } else {
                    tileHeight = (short) (overlayHeight - cellHeight * 2 * threshold);
                }
            } else {
                tileWidth = (short) (overlayWidth - cellWidth * 2 * threshold);
                tileHeight = (short) (overlayHeight - cellHeight * 2 * threshold);
            }

            graphics.setClipRect(startX, startY, tileWidth, tileHeight);
            graphics.drawImage(overlay, clipX, clipY);
            graphics.setClipRect(0, 0, GameView.getViewWidth(), GameView.getViewHeight());
        }

        // The step advances after drawing, so each call draws the current step and then prepares
        // the next.
        threshold++;

        if (pattern == 1) {
            // Clamping keeps further draw calls showing the final frame; state 3 marks the effect
            // as done.
            if (threshold >= maxPhase) {
                threshold = maxPhase;
                startX = originX;
                startY = originY;
                state = 3;
            } else {
                startX -= cellWidth;
                startY -= cellHeight;
            }
        } else if (pattern == 2) {
            if (threshold >= maxPhase) {
                threshold = maxPhase;
                startX = (short) (GameView.getViewWidth() / 2);
                startY = (short) (GameView.getViewHeight() / 2);
                state = 3;
            } else {
                startX += cellWidth;
                startY += cellHeight;
            }
        }
    }
}
