/*
 * Animates a banded wipe between two pictures. The sprite's image and an overlay are interleaved
 * in horizontal bands (patterns 1 and 2) or vertical columns (patterns 3 and 4). These bands
 * slide, grow or shrink by one step on each draw call. layout() must run first: it chooses between
 * full and partial geometry, fills the two band-group origins, the covered span, the band
 * thickness and the per-step cell size. draw() renders the current step from those values and the
 * inherited threshold counter, advances the counter, and sets state to 3 once the final step has
 * been drawn. reset() drops the origin arrays until the next layout().
 */
package com.DraviVik;

import com.PRIDARA.Graphics;

public final class SliceTransition    extends Sprite {

    /**
     * Number of bands the span is cut into. layout() replaces 0 with 1. draw() runs each band loop
     * sliceCount / 2 times with integer division, so even-indexed and odd-indexed bands each get
     * half. For example, 5 gives two even and two odd bands, and 1 gives no bands at all.
     */
    public byte sliceCount;

    public SliceTransition(short id, 
                           byte type, 
                           byte variant, 
                           byte pattern, 
                           byte maxPhase) {
        super(id, 
              type, 
              variant, 
              pattern, 
              maxPhase);
        maxFrames = 0xd;
    }

    @Override
    public final void reset() {
        super.reset();
        offsetX = null;
        offsetY = null;
    }

    @Override
    public final void draw(Graphics g) {
        short x;
        if (overlay == null) {
            g.drawImage(image, 
                        originX, 
                        originY);
        } else if (pattern == 0x1) {
            // Pattern 1, partial: the image stays fixed underneath while the overlay's horizontal
            // bands slide sideways, even bands to the left and odd bands to the right, each by x.
            if (partial) {
                g.drawImage(image, 
                            originX, 
                            originY);
                // x is the sideways distance for this step, cellWidth * threshold; for example,
                // cellWidth 30 at threshold 2 gives 60. On the final step it is offsetX[0] +
                // sliceWidth, the whole distance layout() divided into cells, so the last frame
                // does not depend on the rounded cell size.
                if (threshold < maxPhase) {
                    x = (short) (cellWidth * threshold);
                }
                else {
                    x = (short) (offsetX[0] + sliceWidth);
                }
                // Each horizontal band is sliceSize tall and spans sliceWidth; these inherited
                // tile fields are rewritten on every draw.
                tileHeight = sliceSize;
                tileWidth = sliceWidth;
                for (int i = 0; i < sliceCount / 2; i++ ) {
                    // The clip window and the overlay are both shifted left by the same x, so the
                    // band's content travels with its window rather than being cropped in place.
                    g.setClipRect(offsetX[0] - x, 
                                  offsetY[0] + sliceSize * 2 * i, 
                                  tileWidth, 
                                  tileHeight);
                    g.drawImage(overlay, 
                                clipX - x, 
                                clipY);
                    // The clip is restored to the whole view after every band; without this, the
                    // next band's draw and any later drawing would stay confined to this band.
                    g.setClipRect(0, 
                                  0, 
                                  GameView.getViewWidth(), 
                                  GameView.getViewHeight());
                }
                tileWidth = sliceWidth;
                for (int i = 0; i < sliceCount / 2; i++ ) {
                    // Odd bands sit one sliceSize below the even bands, so both groups tile the
                    // span alternately; they move right by x.
                    g.setClipRect(offsetX[1] + x, 
                                  offsetY[1] + sliceSize + sliceSize * 2 * i, 
                                  tileWidth, 
                                  tileHeight);
                    g.drawImage(overlay, 
                                clipX + x, 
                                clipY);
                    g.setClipRect(0, 
                                  0, 
                                  GameView.getViewWidth(), 
                                  GameView.getViewHeight());
                }
            } else {
                // Pattern 1, full: the overlay is the backdrop and the image is revealed inside
                // every band through a window x pixels wide that widens each step.
                g.drawImage(overlay, 
                            clipX, 
                            clipY);
                // On the final step x equals sliceWidth, so every window covers its whole band and
                // the image shows completely inside the bands.
                if (threshold < maxPhase) {
                    x = (short) (cellWidth * threshold);
                }
                else {
                    x = sliceWidth;
                }
                tileHeight = sliceSize;
                tileWidth = sliceWidth;
                for (int i = 0; i < sliceCount / 2; i++ ) {
                    // Even bands grow leftward from the right end of the span: the window starts
                    // sliceWidth - x in. For example, sliceWidth 100 and x 30 expose columns 70 to
                    // 100 of the span.
                    g.setClipRect(offsetX[0] + sliceWidth - x, 
                                  offsetY[0] + sliceSize * 2 * i, 
                                  x, 
                                  tileHeight);
                    g.drawImage(image, 
                                originX, 
                                originY);
                    g.setClipRect(0, 
                                  0, 
                                  GameView.getViewWidth(), 
                                  GameView.getViewHeight());
                }
                tileWidth = sliceWidth;
                for (int i = 0; i < sliceCount / 2; i++ ) {
                    // Odd bands grow rightward from the left end of the span, x pixels wide, with
                    // the image drawn at its own origin.
                    g.setClipRect(offsetX[1], 
                                  offsetY[1] + sliceSize + sliceSize * 2 * i, 
                                  x, 
                                  tileHeight);
                    g.drawImage(image, 
                                originX, 
                                originY);
                    g.setClipRect(0, 
                                  0, 
                                  GameView.getViewWidth(), 
                                  GameView.getViewHeight());
                }
            }
        } else if (pattern == 0x2) {
            // Pattern 2 shares one x for both cases; on the final step it is the full band length
            // sliceWidth.
            if (threshold < maxPhase) {
                x = (short) (cellWidth * threshold);
            }
            else {
                x = sliceWidth;
            }
            tileWidth = sliceWidth;
            tileHeight = sliceSize;
            // Partial: the image is the backdrop and the overlay bands shrink by x each step. Even
            // bands lose their left part because the window starts x later and is x narrower; odd
            // bands keep their start and lose their right part.
            if (partial) {
                g.drawImage(image, 
                            originX, 
                            originY);
                for (int i = 0; i < sliceCount / 2; i++ ) {
                    g.setClipRect(offsetX[0] + x, 
                                  offsetY[0] + sliceSize * 2 * i, 
                                  tileWidth - x, 
                                  tileHeight);
                    g.drawImage(overlay, 
                                clipX, 
                                clipY);
                    g.setClipRect(0, 
                                  0, 
                                  GameView.getViewWidth(), 
                                  GameView.getViewHeight());
                }
                tileWidth = sliceWidth;
                for (int i = 0; i < sliceCount / 2; i++ ) {
                    g.setClipRect(offsetX[1], 
                                  offsetY[1] + sliceSize + sliceSize * 2 * i, 
                                  tileWidth - x, 
                                  tileHeight);
                    g.drawImage(overlay, 
                                clipX, 
                                clipY);
                    g.setClipRect(0, 
                                  0, 
                                  GameView.getViewWidth(), 
                                  GameView.getViewHeight());
                }
            } else {
                // Full: the overlay is the backdrop and the image slides in band by band. Each
                // window and the image drawn inside it share the same moved x position, so the
                // image content travels with the band.
                g.drawImage(overlay, 
                            clipX, 
                            clipY);
                for (int i = 0; i < sliceCount / 2; i++ ) {
                    // Even bands start at offsetX[0], which layout() puts at -width, and move
                    // right by x.
                    g.setClipRect(offsetX[0] + x, 
                                  offsetY[0] + sliceSize * 2 * i, 
                                  tileWidth, 
                                  tileHeight);
                    g.drawImage(image, 
                                offsetX[0] + x, 
                                originY);
                    g.setClipRect(0, 
                                  0, 
                                  GameView.getViewWidth(), 
                                  GameView.getViewHeight());
                }
                for (int i = 0; i < sliceCount / 2; i++ ) {
                    // Odd bands start at offsetX[1], the view's right edge set by layout(), and
                    // move left by x. Both groups keep y at originY because this pattern moves
                    // only horizontally.
                    g.setClipRect(offsetX[1] - x, 
                                  offsetY[1] + sliceSize + sliceSize * 2 * i, 
                                  tileWidth, 
                                  tileHeight);
                    g.drawImage(image, 
                                offsetX[1] - x, 
                                originY);
                    g.setClipRect(0, 
                                  0, 
                                  GameView.getViewWidth(), 
                                  GameView.getViewHeight());
                }
            }
        } else if (pattern == 0x3) {
            // Pattern 3, partial: the vertical counterpart of pattern 1. The image stays
            // underneath while the overlay's columns slide up (even) and down (odd) by x.
            if (partial) {
                g.drawImage(image, 
                            originX, 
                            originY);
                // x is the vertical distance cellHeight * threshold. On the final step it is
                // offsetY[0] + sliceHeight, written as a subtraction of the negated height.
                if (threshold < maxPhase) {
                    x = (short) (cellHeight * threshold);
                }
                else {
                    x = (short) (offsetY[0] - (0 - sliceHeight));
                }
                // Columns are sliceSize wide and span sliceHeight.
                tileWidth = sliceSize;
                tileHeight = sliceHeight;
                for (int i = 0; i < sliceCount / 2; i++ ) {
                    g.setClipRect(offsetX[0] + sliceSize * 2 * i, 
                                  offsetY[0] - x, 
                                  tileWidth, 
                                  tileHeight);
                    g.drawImage(overlay, 
                                clipX, 
                                clipY - x);
                    g.setClipRect(0, 
                                  0, 
                                  GameView.getViewWidth(), 
                                  GameView.getViewHeight());
                }
                tileHeight = sliceHeight;
                for (int i = 0; i < sliceCount / 2; i++ ) {
                    // Odd columns sit one sliceSize to the right of the even ones and move down by
                    // x.
                    g.setClipRect(offsetX[1] + sliceSize + sliceSize * 2 * i, 
                                  offsetY[1] + x, 
                                  tileWidth, 
                                  tileHeight);
                    g.drawImage(overlay, 
                                clipX, 
                                clipY + x);
                    g.setClipRect(0, 
                                  0, 
                                  GameView.getViewWidth(), 
                                  GameView.getViewHeight());
                }
            }
            else {
                // Full: the overlay is the backdrop and the image is revealed in columns x pixels
                // tall, which reaches sliceHeight on the final step.
                g.drawImage(overlay, 
                            clipX, 
                            clipY);
                if (threshold < maxPhase) {
                    x = (short) (cellHeight * threshold);
                }
                else {
                    x = sliceHeight;
                }
                tileWidth = sliceSize;
                tileHeight = sliceHeight;
                for (int i = 0; i < sliceCount / 2; i++ ) {
                    // Even columns grow upward from the bottom of the span: the window starts
                    // sliceHeight - x below offsetY[0] and is x tall.
                    g.setClipRect(offsetX[0] + sliceSize * 2 * i, 
                                  offsetY[0] + sliceHeight - x, 
                                  tileWidth, 
                                  x);
                    g.drawImage(image, 
                                originX, 
                                originY);
                    g.setClipRect(0, 
                                  0, 
                                  GameView.getViewWidth(), 
                                  GameView.getViewHeight());
                }
                for (int i = 0; i < sliceCount / 2; i++ ) {
                    // Odd columns grow downward from the top of the span at offsetY[1].
                    g.setClipRect(offsetX[1] + sliceSize + sliceSize * 2 * i, 
                                  offsetY[1], 
                                  tileWidth, 
                                  x);
                    g.drawImage(image, 
                                originX, 
                                originY);
                    g.setClipRect(0, 
                                  0, 
                                  GameView.getViewWidth(), 
                                  GameView.getViewHeight());
                }
            }
        } else if (pattern == 0x4) {
            // Pattern 4: the vertical counterpart of pattern 2, with columns sliceSize wide and
            // sliceHeight tall.
            tileWidth = sliceSize;
            tileHeight = sliceHeight;
            // Partial: the image is the backdrop and the overlay columns shrink by x each step.
            // Even columns lose their top part because the window starts x lower and is x shorter;
            // odd columns lose their bottom part. The final x is offsetY[0] + sliceHeight.
            if (partial) {
                if (threshold < maxPhase) {
                    x = (short) (cellHeight * threshold);
                }
                else {
                    x = (short) (offsetY[0] - (0 - sliceHeight));
                }
                g.drawImage(image, 
                            originX, 
                            originY);
                for (int i = 0; i < sliceCount / 2; i++ ) {
                    g.setClipRect(offsetX[0] + sliceSize * 2 * i, 
                                  offsetY[0] + x, 
                                  tileWidth, 
                                  tileHeight - x);
                    g.drawImage(overlay, 
                                clipX, 
                                clipY);
                    g.setClipRect(0, 
                                  0, 
                                  GameView.getViewWidth(), 
                                  GameView.getViewHeight());
                }
                for (int i = 0; i < sliceCount / 2; i++ ) {
                    g.setClipRect(offsetX[1] + sliceSize + sliceSize * 2 * i, 
                                  offsetY[1], 
                                  tileWidth, 
                                  tileHeight - x);
                    g.drawImage(overlay, 
                                clipX, 
                                clipY);
                    g.setClipRect(0, 
                                  0, 
                                  GameView.getViewWidth(), 
                                  GameView.getViewHeight());
                }
            } else {
                // Full: the overlay is the backdrop and the image slides in vertically. Even
                // columns come down from offsetY[0], which layout() sets to -height, and odd
                // columns come up from offsetY[1], the view's bottom edge.
                g.drawImage(overlay, 
                            clipX, 
                            clipY);
                if (threshold < maxPhase) {
                    x = (short) (cellHeight * threshold);
                }
                else {
                    // The final distance is originY - offsetY[0], the exact path from the
                    // off-screen start to the sprite's origin, independent of the rounded
                    // cellHeight.
                    x = (short) (originY - offsetY[0]);
                }
                for (int i = 0; i < sliceCount / 2; i++ ) {
                    g.setClipRect(offsetX[0] + sliceSize * 2 * i, 
                                  offsetY[0] + x, 
                                  tileWidth, 
                                  tileHeight);
                    // The image is drawn at the column's moved y, so its content moves with the
                    // window.
                    g.drawImage(image, 
                                offsetX[0], 
                                offsetY[0] + x);
                    g.setClipRect(0, 
                                  0, 
                                  GameView.getViewWidth(), 
                                  GameView.getViewHeight());
                }
                for (int i = 0; i < sliceCount / 2; i++ ) {
                    g.setClipRect(offsetX[1] + sliceSize + sliceSize * 2 * i, 
                                  offsetY[1] - x, 
                                  tileWidth, 
                                  tileHeight);
                    g.drawImage(image, 
                                offsetX[1], 
                                offsetY[1] - x);
                    g.setClipRect(0, 
                                  0, 
                                  GameView.getViewWidth(), 
                                  GameView.getViewHeight());
                }
            }
        }
        // The post-increment compares the value from before this call. So the call with threshold
        // == maxPhase still draws the final step, then threshold is clamped back and state becomes
        // 3. For example, with maxPhase 4 the calls at 0 to 3 draw intermediate steps and the call
        // at 4 draws the end state. Any later call keeps redrawing the end state.
        if (threshold++  >= maxPhase) {
            threshold = maxPhase;
            state = 3;
        }
    }

    @Override
    public final void layout() {
        offsetX = new short[2];
        offsetY = new short[2];
        super.layout();
        // Cleared here so a partial flag left by an earlier layout() does not survive when the new
        // geometry qualifies for full mode.
        partial = false;
        // maxPhase is a divisor in every cell-size computation below; 1 turns the transition into
        // a single final step instead of a division by zero.
        if (maxPhase == 0) {
            maxPhase = 1;
        }
        // sliceCount is a divisor for the band thickness. After this, the sliceSize = 0 branches
        // below are reached only for a negative byte value.
        if (sliceCount == 0) {
            sliceCount = 1;
        }
        if (pattern == 0x1) {
            if (overlay == null) {
            } else {
                overlayWidth = (short) overlay.getWidth();
                overlayHeight = (short) overlay.getHeight();
                if (overlayWidth < GameView.getViewWidth() && overlayHeight < GameView.getViewHeight() && overlayWidth < width && overlayHeight < height) {
                    // The span is limited to the view. A sprite at least as wide as the view spans
                    // from 0 across the view width; a narrower one spans from originX across its
                    // own width.
                    if (width >= GameView.getViewWidth()) {
                        offsetX[0] = 0;
                        sliceWidth = (short) GameView.getViewWidth();
                    }
                    else {
                        offsetX[0] = originX;
                        sliceWidth = width;
                    }
                    if (height >= GameView.getViewHeight()) {
                        offsetY[0] = 0;
                        sliceHeight = (short) GameView.getViewHeight();
                    }
                    else {
                        offsetY[0] = originY;
                        sliceHeight = height;
                    }
                    // In patterns 1 and 3 both band groups start at the same corner; they differ
                    // only in which direction they move.
                    offsetX[1] = offsetX[0];
                    offsetY[1] = offsetY[0];
                    // The cell is the span's right edge divided into maxPhase steps, rounded up.
                    // For example, 20 + 100 = 120 with maxPhase 7 gives 17 remainder 1, so 18, and
                    // seven steps cover 126 ≥ 120.
                    cellWidth = (short) ( (offsetX[0] + sliceWidth) / maxPhase);
                    if ( (offsetX[0] + sliceWidth) % maxPhase != 0) {
                        cellWidth++;
                    }
                    // Pattern 1 moves only horizontally, so no vertical cell is needed.
                    cellHeight = 0;
                    if (sliceCount > 0) {
                        // The band thickness is rounded up so the bands cover the whole span. For
                        // example, a height of 100 in 3 bands gives 33 remainder 1, so 34, and
                        // three bands cover 102.
                        sliceSize = (short) (sliceHeight / sliceCount);
                        if (sliceHeight % sliceCount != 0) {
                            sliceSize++;
                        }
                    }
                    else {
                        sliceSize = 0;
                    }
                } else {
                    // Partial mode takes the span from the overlay. An overlay starting left of
                    // the view (negative clipX) or wider than the view spans the whole view width;
                    // otherwise the span is the overlay's own x and width.
                    partial = true;
                    if (clipX < 0) {
                        offsetX[0] = 0;
                        sliceWidth = (short) GameView.getViewWidth();
                    } else {
                        if (overlayWidth >= GameView.getViewWidth()) {
                            offsetX[0] = 0;
                            sliceWidth = (short) GameView.getViewWidth();
                        } else {
                            offsetX[0] = clipX;
                            sliceWidth = overlayWidth;
                        }
                    }
                    // The same rule is applied vertically, using clipY and overlayHeight against
                    // the view height.
                    if (clipY < 0) {
                        offsetY[0] = 0;
                        sliceHeight = (short) GameView.getViewHeight();
                    } else {
                        if (overlayHeight >= GameView.getViewHeight()) {
                            offsetY[0] = 0;
                            sliceHeight = (short) GameView.getViewHeight();
                        } else {
                            offsetY[0] = clipY;
                            sliceHeight = overlayHeight;
                        }
                    }
                    offsetX[1] = offsetX[0];
                    offsetY[1] = offsetY[0];
                    cellWidth = (short) ( (offsetX[0] + sliceWidth) / maxPhase);
                    if ( (offsetX[0] + sliceWidth) % maxPhase != 0) {
                        cellWidth++;
                    }
                    cellHeight = 0;
                    if (sliceCount > 0) {
                        sliceSize = (short) (sliceHeight / sliceCount);
                        if (sliceHeight % sliceCount != 0) {
                            sliceSize++;
                        }
                    }
                    else {
                        sliceSize = 0;
                    }
                }
            }
        } else if (pattern == 0x2) {
            if (overlay == null) {
            } else {
                overlayWidth = (short) overlay.getWidth();
                overlayHeight = (short) overlay.getHeight();
                if (overlayWidth < GameView.getViewWidth() && overlayHeight < GameView.getViewHeight() && overlayWidth < width && overlayHeight < height) {
                    // Full pattern 2 places the image bands off-screen. Even bands start a full
                    // sprite width left of the view and odd bands start at the view's right edge,
                    // both at originY. The span is the sprite's own size.
                    offsetX[0] = (short) (0 - width);
                    offsetY[0] = originY;
                    offsetX[1] = (short) GameView.getViewWidth();
                    offsetY[1] = originY;
                    sliceWidth = width;
                    sliceHeight = height;
                    if (sliceCount > 0) {
                        sliceSize = (short) (sliceHeight / sliceCount);
                        if (sliceHeight % sliceCount != 0) {
                            sliceSize++;
                        }
                    }
                    else {
                        sliceSize = 0;
                    }
                    // The cell is the travel distance from -width to originX, divided into steps
                    // and rounded up. For example, originX 20, width 200 and maxPhase 4 give 220 /
                    // 4 = 55 with no remainder.
                    cellWidth = (short) ( (originX - offsetX[0]) / maxPhase);
                    if ( (originX - offsetX[0]) % maxPhase != 0) {
                        cellWidth++;
                    }
                    cellHeight = 0;
                } else {
                    // Partial pattern 2 uses the same overlay-based span and cell rules as partial
                    // pattern 1.
                    partial = true;
                    if (clipX < 0) {
                        offsetX[0] = 0;
                        sliceWidth = (short) GameView.getViewWidth();
                    } else {
                        if (overlayWidth >= GameView.getViewWidth()) {
                            offsetX[0] = 0;
                            sliceWidth = (short) GameView.getViewWidth();
                        } else {
                            offsetX[0] = clipX;
                            sliceWidth = overlayWidth;
                        }
                    }
                    if (clipY < 0) {
                        offsetY[0] = 0;
                        sliceHeight = (short) GameView.getViewHeight();
                    } else {
                        if (overlayHeight >= GameView.getViewHeight()) {
                            offsetY[0] = 0;
                            sliceHeight = (short) GameView.getViewHeight();
                        } else {
                            offsetY[0] = clipY;
                            sliceHeight = overlayHeight;
                        }
                    }
                    offsetX[1] = offsetX[0];
                    offsetY[1] = offsetY[0];
                    cellWidth = (short) ( (offsetX[0] + sliceWidth) / maxPhase);
                    if ( (offsetX[0] + sliceWidth) % maxPhase != 0) {
                        cellWidth++;
                    }
                    cellHeight = 0;
                    if (sliceCount > 0) {
                        sliceSize = (short) (sliceHeight / sliceCount);
                        if (sliceHeight % sliceCount != 0) {
                            sliceSize++;
                        }
                    }
                    else {
                        sliceSize = 0;
                    }
                }
            }
        } else if (pattern == 0x3) {
            if (overlay == null) {
            } else {
                overlayWidth = (short) overlay.getWidth();
                overlayHeight = (short) overlay.getHeight();
                // Full pattern 3 uses the same span rule as pattern 1, but its bands are columns.
                // The thickness below therefore divides the width, and the cell divides the
                // vertical extent.
                if (overlayWidth < GameView.getViewWidth() && overlayHeight < GameView.getViewHeight() && overlayWidth < width && overlayHeight < height) {
                    if (width >= GameView.getViewWidth()) {
                        offsetX[0] = 0;
                        sliceWidth = (short) GameView.getViewWidth();
                    }
                    else {
                        offsetX[0] = originX;
                        sliceWidth = width;
                    }
                    if (height >= GameView.getViewHeight()) {
                        offsetY[0] = 0;
                        sliceHeight = (short) GameView.getViewHeight();
                    }
                    else {
                        offsetY[0] = originY;
                        sliceHeight = height;
                    }
                    offsetX[1] = offsetX[0];
                    offsetY[1] = offsetY[0];
                    cellWidth = 0;
                    // The cell is the span's bottom edge offsetY[0] + sliceHeight divided into
                    // maxPhase steps, rounded up.
                    cellHeight = (short) ( (offsetY[0] + sliceHeight) / maxPhase);
                    if ( (offsetY[0] + sliceHeight) % maxPhase != 0) {
                        cellHeight++;
                    }
                    if (sliceCount > 0) {
                        // The column width is rounded up so sliceCount columns cover at least
                        // sliceWidth.
                        sliceSize = (short) (sliceWidth / sliceCount);
                        if (sliceWidth % sliceCount != 0) {
                            sliceSize++;
                        }
                    } else {
                        sliceSize = 0;
                    }
                } else {
                    partial = true;
                    if (clipX < 0) {
                        offsetX[0] = 0;
                        sliceWidth = (short) GameView.getViewWidth();
                    } else {
                        if (overlayWidth >= GameView.getViewWidth()) {
                            offsetX[0] = 0;
                            sliceWidth = (short) GameView.getViewWidth();
                        } else {
                            offsetX[0] = clipX;
                            sliceWidth = overlayWidth;
                        }
                    }
                    if (clipY < 0) {
                        offsetY[0] = 0;
                        sliceHeight = (short) GameView.getViewHeight();
                    } else {
                        if (overlayHeight >= GameView.getViewHeight()) {
                            offsetY[0] = 0;
                            sliceHeight = (short) GameView.getViewHeight();
                        } else {
                            offsetY[0] = clipY;
                            sliceHeight = overlayHeight;
                        }
                    }
                    offsetX[1] = offsetX[0];
                    offsetY[1] = offsetY[0];
                    cellWidth = 0;
                    // This is the same rounded-up cell as in full mode, written as a subtraction
                    // of the negated height.
                    cellHeight = (short)((offsetY[0] - (0 - sliceHeight)) / maxPhase);
                    if ((offsetY[0] - (0 - sliceHeight)) % maxPhase != 0) {
                        cellHeight++;
                    }
                    if (sliceCount > 0) {
                        sliceSize = (short) (sliceWidth / sliceCount);
                        if (sliceWidth % sliceCount != 0) {
                            sliceSize++;
                        }
                    }
                    else {
                        sliceSize = 0;
                    }
                }
            }
        } else if (pattern == 0x4) {
            if (overlay == null) {
            } else {
                overlayWidth = (short) overlay.getWidth();
                overlayHeight = (short) overlay.getHeight();
                if (overlayWidth < GameView.getViewWidth() && overlayHeight < GameView.getViewHeight() && overlayWidth < width && overlayHeight < height) {
                    // Full pattern 4 places the image columns off-screen. Even columns start a
                    // full sprite height above the view and odd columns start at its bottom edge,
                    // both at originX.
                    offsetX[0] = originX;
                    offsetY[0] = (short) (0 - height);
                    offsetX[1] = originX;
                    offsetY[1] = (short) GameView.getViewHeight();
                    sliceWidth = width;
                    sliceHeight = height;
                    if (sliceCount > 0) {
                        sliceSize = (short) (sliceWidth / sliceCount);
                        if (sliceWidth % sliceCount != 0) {
                            sliceSize++;
                        }
                    }
                    else {
                        sliceSize = 0;
                    }
                    cellWidth = 0;
                    // The cell is the travel distance originY + height divided into steps, rounded
                    // up.
                    cellHeight = (short) ( (originY - offsetY[0]) / maxPhase);
                    if ( (originY - offsetY[0]) % maxPhase != 0) {
                        cellHeight++;
                    }
                } else {
                    // Partial pattern 4 uses the overlay-based span, a vertical cell and columns
                    // cut from the width.
                    partial = true;
                    if (clipX < 0) {
                        offsetX[0] = 0;
                        sliceWidth = (short) GameView.getViewWidth();
                    } else {
                        if (overlayWidth >= GameView.getViewWidth()) {
                            offsetX[0] = 0;
                            sliceWidth = (short) GameView.getViewWidth();
                        } else {
                            offsetX[0] = clipX;
                            sliceWidth = overlayWidth;
                        }
                    }
                    if (clipY < 0) {
                        offsetY[0] = 0;
                        sliceHeight = (short) GameView.getViewHeight();
                    } else {
                        if (overlayHeight >= GameView.getViewHeight()) {
                            offsetY[0] = 0;
                            sliceHeight = (short) GameView.getViewHeight();
                        } else {
                            offsetY[0] = clipY;
                            sliceHeight = overlayHeight;
                        }
                    }
                    offsetX[1] = offsetX[0];
                    offsetY[1] = offsetY[0];
                    cellWidth = 0;
                    cellHeight = (short) ( (offsetY[0] + sliceHeight) / maxPhase);
                    if ( (offsetY[0] + sliceHeight) % maxPhase != 0) {
                        cellHeight++;
                    }
                    if (sliceCount > 0) {
                        sliceSize = (short) (sliceWidth / sliceCount);
                        if (sliceWidth % sliceCount != 0) {
                            sliceSize++;
                        }
                    }
                    else {
                        sliceSize = 0;
                    }
                }
            }
        }
    }

    /**
     * Element 0 holds the start of the even band group and element 1 the start of the odd group.
     * Both arrays are null between reset() and layout().
     */
    private short[] offsetX;
    private short[] offsetY;  
    /**
     * sliceWidth and sliceHeight are the extent the bands cover; sliceSize is the thickness of one
     * band across that extent.
     */
    private short sliceWidth, sliceHeight, sliceSize;  
}
