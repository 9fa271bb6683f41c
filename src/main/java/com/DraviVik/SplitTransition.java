/*
 * Animates a split in which one picture is cut into two halves that move apart or together, one
 * step per draw call, over the other picture. Patterns 1 and 3 cut the overlay into left/right or
 * top/bottom halves and push them outward, exposing the image through the widening gap. Patterns 2
 * and 4 bring two image halves in from opposite view edges, with the overlay visible in the
 * narrowing gap. layout() centres the sprite, sets the half origins and the per-step cell. draw()
 * renders the current positions, then moves the halves and sets state to 3 after the last step.
 */
package com.DraviVik;

import com.PRIDARA.Graphics;

public final class SplitTransition    extends Sprite {

    /**
     * This value is added to the half positions in patterns 1 and 3. It is 0 in full mode and
     * minus clipX or clipY in partial mode, so the first half's window starts at the view edge.
     */
    private short offset;

    public SplitTransition(short id, 
                            byte type, 
                            byte variant, 
                            byte pattern, 
                            byte maxPhase) {
        super(id, 
              type, 
              variant, 
              pattern, 
              maxPhase);
        maxFrames = 3;
    }

    @Override
    public final void reset() {
        super.reset();
        offsetX = null;
        offsetY = null;
    }

    @Override
    public final void draw(Graphics g) {
        short x, y;

        if (overlay == null) {
            g.drawImage(image, 
                        originX, 
                        originY);
        } else {
            if (pattern == 0x1) {
                // Each overlay half is half the view wide when the overlay exceeds the view, and
                // half the overlay otherwise.
                if (partial) {
                    tileWidth = (short) (GameView.getViewWidth() / 2);
                }
                else {
                    tileWidth = (short) (overlayWidth / 2);
                }
                tileHeight = overlayHeight;
                if (image != null) {
                    // The image shows in the gap between the halves. The gap starts at the left
                    // half's right edge, and its width is 2 * cellWidth * threshold because each
                    // half has moved cellWidth per step; for example, cellWidth 31 at threshold 2
                    // gives 124. On the final step the whole view width is exposed.
                    if (threshold < maxPhase) { 
                        x = (short) (offsetX[0] + offset + tileWidth);
                        y = (short) (cellWidth * 2 * threshold);
                    } else {
                        x = 0;
                        y = (short) (GameView.getViewWidth());
                    }
                    g.setClipRect(x, originY, y, height);
                    g.drawImage(image, 
                                originX, 
                                originY);

                    g.setClipRect(0, 
                                  0, 
                                  GameView.getViewWidth(), 
                                  GameView.getViewHeight());
                }
                // The left window is tileWidth wide while the whole overlay is drawn at the moved
                // position, so the window always shows the overlay's left half.
                g.setClipRect(offsetX[0] + offset, offsetY[0], tileWidth, tileHeight);
                g.drawImage(overlay, offsetX[0], offsetY[0]);
                g.setClipRect(0, 
                              0, 
                              GameView.getViewWidth(), 
                              GameView.getViewHeight());
                // The right window starts tileWidth further along, so it shows the overlay's right
                // half, moved by offsetX[1].
                g.setClipRect(offsetX[1] + offset + tileWidth, offsetY[1], tileWidth, tileHeight);
                    g.drawImage(overlay, offsetX[1], offsetY[1]);
                    g.setClipRect(0, 
                                  0, 
                                  GameView.getViewWidth(), 
                                  GameView.getViewHeight());
            } else if (pattern == 0x2) {
                // x is the right edge of the left image half. The overlay gap is taken as
                // symmetric about the view centre, so its width is viewWidth - 2x; for example,
                // view 240 and x 60 give 120. On the final step the width is 0.
                tileWidth = (short) (width / 2);
                tileHeight = height;
                x = (short) (offsetX[0] + width / 2);
                if ( threshold < maxPhase ) {
                    y = (short) (GameView.getViewWidth() - x * 2);
                } else {
                    y = 0;
                }
                g.setClipRect(x, clipY, y, overlayHeight);
                g.drawImage(overlay, clipX, clipY);
                g.setClipRect(0, 0, GameView.getViewWidth(), GameView.getViewWidth());
                // Each image half is drawn through a window half the sprite wide. The right half's
                // window begins width / 2 past offsetX[1].
                g.setClipRect(offsetX[0], offsetY[0], tileWidth, tileHeight);
                g.drawImage(image, offsetX[0], offsetY[0]);
                g.setClipRect(0, 0, GameView.getViewWidth(), GameView.getViewHeight());
                g.setClipRect(offsetX[1] + width / 2, offsetY[1], tileWidth, tileHeight);
                g.drawImage(image, offsetX[1], offsetY[1]);
                g.setClipRect(0, 0, GameView.getViewWidth(), GameView.getViewHeight());
            } else if (pattern == 0x3) {
                // Pattern 3 is the vertical form of pattern 1, with top and bottom overlay halves.
                if (partial) {
                    tileHeight = (short) (GameView.getViewHeight() / 2);
                }
                else {
                    tileHeight = (short) (overlayHeight / 2);
                }
                tileWidth = overlayWidth;
                if (image != null) {
                    // The gap starts at the upper half's bottom edge and is 2 * cellHeight *
                    // threshold tall; on the final step the whole view height is exposed.
                    if (threshold < maxPhase) {
                        x = (short) (offsetY[0] + offset + tileHeight);
                        y = (short) (cellHeight * 2 * threshold);
                    } else {
                        x = 0;
                        y = (short) (GameView.getViewHeight());
                    }
                    g.setClipRect(originX, x, width, y);
                    g.drawImage(image, 
                                originX, 
                                originY);
                    g.setClipRect(0, 
                                  0, 
                                  GameView.getViewWidth(), 
                                  GameView.getViewHeight());
                }
                g.setClipRect(offsetX[0], offsetY[0] + offset, tileWidth, tileHeight);
                g.drawImage(overlay, offsetX[0], offsetY[0]);
                g.setClipRect(0, 
                              0, 
                              GameView.getViewWidth(), 
                              GameView.getViewHeight());
                g.setClipRect(offsetX[1], offsetY[1] + offset + tileHeight, tileWidth, tileHeight);
                    g.drawImage(overlay, offsetX[1], offsetY[1]);
                    g.setClipRect(0, 
                                  0, 
                                  GameView.getViewWidth(), 
                                  GameView.getViewHeight());
            }  else if (pattern == 0x4) {
                // Pattern 4 is the vertical form of pattern 2. y is the bottom edge of the upper
                // image half, and the overlay gap height is viewHeight - 2y.
                tileWidth = width;
                tileHeight = (short) (height / 2);
                y = (short) (offsetY[0] + height / 2);
                if ( threshold < maxPhase ) {
                    x = (short) (GameView.getViewHeight() - y * 2);
                } else {
                    x = 0;
                }
                g.setClipRect(clipX, y, overlayWidth, x);
                g.drawImage(overlay, clipX, clipY);
                g.setClipRect(0, 0, GameView.getViewWidth(), GameView.getViewHeight());
                g.setClipRect(offsetX[0], offsetY[0], tileWidth, tileHeight);
                g.drawImage(image, offsetX[0], offsetY[0]);
                g.setClipRect(0, 0, GameView.getViewWidth(), GameView.getViewHeight());
                g.setClipRect(offsetX[1], offsetY[1] + height / 2, tileWidth, tileHeight);
                g.drawImage(image, offsetX[1], offsetY[1]);
                g.setClipRect(0, 0, GameView.getViewWidth(), GameView.getViewHeight());
            }
        }
        // The counter advances even in the image-only case, so once layout() has run, patterns 1
        // to 4 still finish after maxPhase steps.
        threshold++; 
        // After reset() there are no halves to move until layout runs again.
        if (offsetX == null) {
            return;
        }
        // On the final step the overlay halves are parked fully outside the view, left at
        // -overlayWidth and right at the view width. Otherwise each half steps outward by
        // cellWidth.
        if (pattern == 0x1) {
            if (threshold >= maxPhase) {
                threshold = maxPhase;
                offsetX[0] = (short) (0 - overlayWidth);
                offsetY[0] = clipY;
                offsetX[1] = (short) GameView.getViewWidth();
                offsetY[1] = clipY;
                state = 3;
            } else {
                offsetX[0] -= cellWidth;
                offsetX[1] += cellWidth;
            }
        } else if (pattern == 0x2) {
            // On the final step both image halves snap to the sprite origin. The +1 in the cell
            // size can overshoot, and the snap makes the two halves join exactly. Otherwise each
            // half steps inward by cellWidth.
            if (threshold >= maxPhase) {
                threshold = maxPhase;
                offsetX[0] = offsetX[1] = originX;
                offsetY[0] = offsetY[1] = originY;
                state = 3;
            } else {
                offsetX[0] += cellWidth;
                offsetX[1] -= cellWidth;
            }
        } else if (pattern == 0x3) {
            // Vertical form of pattern 1: the halves are parked above and below the view at the
            // end, and otherwise step apart by cellHeight.
            if (threshold >= maxPhase) {
                threshold = maxPhase;
                offsetX[0] = clipX;
                offsetY[0] = (short) (0 - overlayHeight);
                offsetX[1] = clipX;
                offsetY[1] = (short) GameView.getViewHeight();
                state = 3;
            } else {
                offsetY[0] -= cellHeight;
                offsetY[1] += cellHeight;
            }
        } else if (pattern == 0x4) {
            // Vertical form of pattern 2: the halves snap to the origin at the end, and otherwise
            // step together by cellHeight.
            if (threshold >= maxPhase) {
                threshold = maxPhase;
                offsetX[0] = offsetX[1] = originX;
                offsetY[0] = offsetY[1] = originY;
                state = 3;
            } else {
                offsetY[0] += cellHeight;
                offsetY[1] -= cellHeight;
            }
        }
    }

    @Override
    public final void layout() {
        offsetX = new short[2];
        offsetY = new short[2];
        super.layout();
        if (maxPhase == 0) {
            maxPhase = 1;
        }
        partial = false;
        if (pattern == 0x1) {
            // The sprite is centred in the view before the overlay check, so centring also applies
            // without an overlay. For example, view 240 and width 200 give originX 20.
            originX = (short) ((GameView.getViewWidth() - width) / 2);
            originY = (short)((GameView.getViewHeight() - height) / 2);
            if (overlay == null) {
            } else {
                overlayWidth = (short) overlay.getWidth();
                overlayHeight = (short) overlay.getHeight();
                if (overlayWidth < GameView.getViewWidth() && overlayHeight < GameView.getViewHeight()) {

                    offsetX[0] = offsetX[1] = (short) (clipX);
                    offsetY[0] = offsetY[1] = clipY;
                    // The cell is the distance the left half's right edge, at clipX + overlayWidth
                    // / 2, must travel to reach 0, plus one so truncation never falls short. For
                    // example, clipX 40, overlayWidth 160 and maxPhase 4 give 120 / 4 + 1 = 31,
                    // and four steps move 124.
                    cellWidth = (short) ( (offsetX[0] - (0 - overlayWidth / 2)) / maxPhase + 1);
                    cellHeight = 0;
                    offset = 0;

                } else {
                    offsetX[0] = offsetX[1] = (short) (clipX);
                    offsetY[0] = offsetY[1] = clipY;
                    // In partial mode each half travels half the view; for example, 240 / 2 / 4 +
                    // 1 = 31 per step.
                    cellWidth = (short)(GameView.getViewWidth() / 2 / maxPhase + 1);
                    cellHeight = 0;
                    partial = true;
                    offset = (short) (0 - clipX);
                }
            }
        } else if (pattern == 0x2) {
            originX = (short) ((GameView.getViewWidth() - width) / 2);
            originY = (short) ((GameView.getViewHeight() - height) / 2);
            if (overlay == null) {
            } else {
                overlayWidth = (short) overlay.getWidth();
                overlayHeight = (short) overlay.getHeight();
                // The image halves start half outside the view. The left window spans -width/2 to
                // 0, and the right window starts at the view's right edge. The cell is the
                // distance to originX divided by maxPhase, plus one.
                offsetX[0] = (short) (0 - width / 2);
                offsetY[0] = (short) ((GameView.getViewHeight() - height) / 2);
                offsetX[1] = (short) (GameView.getViewWidth() - width / 2);
                offsetY[1] = (short) ((GameView.getViewHeight() - height) / 2);
                cellWidth = (short) ((originX - offsetX[0]) / maxPhase + 1);
                cellHeight= 0;
                offset = 0;
            }
        } else if (pattern == 0x3) {
            originX = (short) ((GameView.getViewWidth() - width) / 2);
            originY = (short) ((GameView.getViewHeight() - height) / 2);
            if (overlay == null) {
            } else {
                overlayWidth = (short) overlay.getWidth();
                overlayHeight = (short) overlay.getHeight();
                if (overlayWidth < GameView.getViewWidth() && overlayHeight < GameView.getViewHeight()) {

                    offsetX[0] = offsetX[1] = (short) (clipX);
                    offsetY[0] = offsetY[1] = clipY;
                    cellWidth = 0;
                    // This is the vertical counterpart of the full pattern 1 cell: the upper
                    // half's bottom edge must travel to 0.
                    cellHeight = (short) (( offsetY[0] - (0 - overlayHeight / 2)) / maxPhase + 1);
                    offset = 0;
                    
                } else {
                    offsetX[0] = offsetX[1] = (short) (clipX);
                    offsetY[0] = offsetY[1] = clipY;
                    cellWidth = 0;
                    cellHeight = (short) (GameView.getViewHeight() / 2 / maxPhase + 1);
                    partial = true;
                    offset = (short) (0 - clipY);
                }
            }
        } else if (pattern == 0x4) {
            originX = (short) ((GameView.getViewWidth() - width) / 2);
            originY = (short) ((GameView.getViewHeight() - height) / 2);
            if (overlay == null) {
            } else {
                overlayWidth = (short) overlay.getWidth();
                overlayHeight = (short) overlay.getHeight();
                    // The image halves start above and below the view, and the cell covers the
                    // distance to originY, plus one.
                    offsetX[0] = (short) ((GameView.getViewWidth() - width) / 2);
                    offsetY[0] = (short) (0 - height / 2);
                    offsetX[1] = (short) ((GameView.getViewWidth() - width) / 2);
                    offsetY[1] = (short) (GameView.getViewHeight() - height / 2);
                    cellWidth = 0;
                    cellHeight = (short) ((originY - offsetY[0]) / maxPhase + 1);
                    offset = 0;
            }
        }
    }

    /**
     * Element 0 holds the first half's position and element 1 the second's. Both arrays are null
     * between reset() and layout().
     */
    private short[] offsetX;
    private short[] offsetY;

}
