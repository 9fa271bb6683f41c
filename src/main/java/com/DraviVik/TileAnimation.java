/*
 * Runs a two-stage transition between image and overlay by drawing one of them through a grid of
 * clip rectangles whose widths or heights change with threshold. layout() fixes the grid: patterns
 * 1 and 2 use a single row of columns that change width, patterns 3 and 4 a single column of rows
 * that change height, and the step cellWidth or cellHeight is the cell size divided by maxPhase.
 * Each draw() renders one frame and then advances threshold, moving state from 1 to 2 to 3;
 * alternate cells change in state 1 and the remaining cells in state 2. reset() restores the
 * counts that layout() saved before rounding them up.
 */
package com.DraviVik;

import com.PRIDARA.Graphics;

public final class TileAnimation extends Sprite
{
    /**
     * Pixel size of one grid cell; layout() sets it from the area, the view or the overlay.
     */
    private short fullTileWidth;
    private short fullTileHeight;

    /**
     * Counts after pattern forcing and before remainder rounding, restored by reset().
     */
    private short initialRows;
    private short initialCols;

    /**
     * Current counts; layout() may add one to cover a remainder.
     */
    public short  rows;
    public short  cols;

    public TileAnimation( short id, byte type, byte variant,
                          byte pattern, byte maxPhase )
    {
        super( id, type, variant, pattern, maxPhase );
        this.maxFrames = 6;
    }

    /**
     * Restoring the counts matters because layout() records whatever rows and cols hold, so a
     * second layout() without reset would take the enlarged counts as its new base.
     */
    @Override
    public final void reset()
    {
        super.reset();

        rows = initialRows;
        cols = initialCols;
    }

    @Override
    public final void draw( Graphics gc )
    {
        // Without an overlay only the image is drawn, whatever the pattern.
        if ( this.overlay == null ) {
            gc.drawImage( image, originX, originY );
        }
        else if ( pattern == 1 || pattern == 2 ) {
            // Partial mode draws the whole image underneath and removes the overlay on top of it
            // strip by strip; in state 3 only the image remains.
            if ( partial ) {
                gc.drawImage( image, originX, originY );

                if ( state < 3 ) {
                    short t = 0;
                    boolean evenCell = true;

                    // The parity flag is set per row and flipped before each cell, so cell 0 of
                    // row 0 is an even cell, and the choice alternates along a row and between
                    // rows.
                    for ( short i = 0; i < rows; i++ ) {
                        evenCell = ( i % 2 != 0 );

                        for ( short j = 0; j < cols; j++ ) {
                            evenCell = !evenCell;

                            if ( evenCell ) {
                                if ( state == 1 ) {
                                    if ( threshold < maxPhase ) {
                                        // t reaches a full cell at threshold == maxPhase. With
                                        // fullTileWidth 40 and maxPhase 4, step 10 and threshold 1
                                        // give t 10 and a 30 px strip.
                                        t = ( short ) ( cellWidth * threshold );

                                        tileWidth = ( short ) ( fullTileWidth - t );

                                        if ( tileWidth <= 0 )
                                            tileWidth = 0;
                                    }
                                    else {
                                        tileWidth = 0;
                                        t = 0;
                                    }
                                }
                                else if ( state == 2 ) {
                                    tileWidth = 0;
                                    t = 0;
                                }
                            }
                            else {
                                // The other cells stay whole through state 1 and then shrink in
                                // state 2 by the same steps.
                                if ( state == 1 ) {
                                    tileWidth = fullTileWidth;
                                    t = 0;
                                }
                                else if ( state == 2 ) {
                                    if ( threshold < maxPhase ) {
                                        t = ( short ) ( cellWidth * threshold );

                                        tileWidth = ( short ) ( fullTileWidth - t );

                                        if ( tileWidth <= 0 )
                                            tileWidth = 0;
                                    }
                                    else {
                                        tileWidth = 0;
                                        t = 0;
                                    }
                                }
                            }

                            tileHeight = fullTileHeight;

                            // Pattern 1 moves the clip start right by t, so the strip loses its
                            // left part; pattern 2 keeps the left edge and loses the right part.
                            if ( pattern == 1 ) {
                                gc.setClipRect( startX + fullTileWidth * j + t,
                                                startY + fullTileHeight * i,
                                                tileWidth, tileHeight );
                            }
                            else if ( pattern == 2 ) {
                                gc.setClipRect( startX + fullTileWidth * j,
                                                startY + fullTileHeight * i,
                                                tileWidth, tileHeight );
                            }

                            // The clip goes back to the whole view after each cell, so the next
                            // cell and later drawing start unclipped.
                            gc.drawImage( overlay, clipX, clipY );
                            gc.setClipRect( 0, 0,
                                            GameView.getViewWidth(),
                                            GameView.getViewHeight() );
                        }
                    }
                }
            }
            else {
                // Non-partial mode is the reverse: the overlay is drawn whole until state 3, and
                // the image grows over it cell by cell.
                if ( state < 3 )
                    gc.drawImage( overlay, clipX, clipY );

                boolean odd = true;

                for ( short i = 0; i < rows; i++ ) {
                    odd = ( i % 2 == 0 );

                    for ( short j = 0; j < cols; j++ ) {
                        if ( odd ) {
                            if ( state == 1 ) {
                                // The assignment inside the condition sets the growing width; it
                                // runs only while threshold is below maxPhase, and the width is
                                // capped at a full cell. Example: fullTileWidth 33 and maxPhase 4
                                // give cellWidth 8, so the widths are 0, 8, 16, 24 and then the
                                // full 33 at threshold 4.
                                if ( threshold >= maxPhase
                                     || ( tileWidth = ( short ) ( cellWidth * threshold ) ) >= fullTileWidth ) {
                                    tileWidth = fullTileWidth;
                                }
                            }
                            else {
                                tileWidth = fullTileWidth;
                            }
                        }
                        else {
                            // These cells stay hidden in state 1, grow in state 2, and are full in
                            // any other state.
                            if ( state == 1 ) {
                                tileWidth = 0;
                            }
                            else if ( state == 2 ) {
                                if ( threshold >= maxPhase
                                     || ( tileWidth = ( short ) ( cellWidth * threshold ) ) >= fullTileWidth ) {
                                    tileWidth = fullTileWidth;
                                }
                            }
                            else {
                                tileWidth = fullTileWidth;
                            }
                        }

                        tileHeight = fullTileHeight;

                        if ( pattern == 1 ) {
                            gc.setClipRect( startX + fullTileWidth * j,
                                            startY + fullTileHeight * i,
                                            tileWidth, tileHeight );
                        }
                        else if ( pattern == 2 ) {
                            // Pattern 2 anchors the strip to the cell's right edge so it grows
                            // leftward, while pattern 1 grows rightward from the left edge.
                            gc.setClipRect( startX + fullTileWidth * j + fullTileWidth - tileWidth,
                                            startY + fullTileHeight * i,
                                            tileWidth, tileHeight );
                        }

                        gc.drawImage( image, originX, originY );
                        gc.setClipRect( 0, 0,
                                        GameView.getViewWidth(),
                                        GameView.getViewHeight() );

                        odd = !odd;
                    }
                }
            }
        }
        else if ( pattern == 3 || pattern == 4 ) {
            // The same steps as patterns 1 and 2, applied to heights: t and tileHeight use
            // cellHeight, and the width stays a full cell.
            if ( partial ) {
                gc.drawImage( image, originX, originY );

                if ( state < 3 ) {
                    short t = 0;
                    boolean oddRow = true;

                    for ( short i = 0; i < rows; i++ ) {
                        oddRow = ( i % 2 != 0 );

                        for ( short j = 0; j < cols; j++ ) {
                            oddRow = !oddRow;

                            if ( oddRow ) {
                                if ( state == 1 ) {
                                    if ( threshold < maxPhase ) {
                                        // Example: fullTileHeight 30 and maxPhase 3 give
                                        // cellHeight 10, so at threshold 2 t is 20 and a 10 px
                                        // band is left.
                                        t = ( short ) ( cellHeight * threshold );

                                        tileHeight = ( short ) ( fullTileHeight - t );

                                        if ( tileHeight <= 0 )
                                            tileHeight = 0;
                                    }
                                    else {
                                        tileHeight = 0;
                                        t = 0;
                                    }
                                }
                                else if ( state == 2 ) {
                                    tileHeight = 0;
                                    t = 0;
                                }
                            }
                            else {
                                if ( state == 1 ) {
                                    tileHeight = fullTileHeight;
                                    t = 0;
                                }
                                else if ( state == 2 ) {
                                    if ( threshold < maxPhase ) {
                                        t = ( short ) ( cellHeight * threshold );

                                        tileHeight = ( short ) ( fullTileHeight - t );

                                        if ( tileHeight <= 0 )
                                            tileHeight = 0;
                                    }
                                    else {
                                        tileHeight = 0;
                                        t = 0;
                                    }
                                }
                            }

                            tileWidth = fullTileWidth;

                            // Pattern 3 moves the band's top down by t, so it shrinks toward the
                            // bottom; pattern 4 keeps the top and shrinks from below.
                            if ( pattern == 3 ) {
                                gc.setClipRect( startX + fullTileWidth * j,
                                                startY + fullTileHeight * i + t,
                                                tileWidth, tileHeight );
                            }
                            else if ( pattern == 4 ) {
                                gc.setClipRect( startX + fullTileWidth * j,
                                                startY + fullTileHeight * i,
                                                tileWidth, tileHeight );
                            }

                            gc.drawImage( overlay, clipX, clipY );
                            gc.setClipRect( 0, 0,
                                            GameView.getViewWidth(),
                                            GameView.getViewHeight() );
                        }
                    }
                }
            }
            else {
                if ( state < 3 )
                    gc.drawImage( overlay, clipX, clipY );

                boolean odd = true;

                for ( short i = 0; i < rows; i++ ) {
                    odd = ( i % 2 == 0 );

                    for ( short j = 0; j < cols; j++ ) {
                        if ( odd ) {
                            if ( state == 1 ) {
                                // As with widths, the height grows by cellHeight per step and
                                // becomes a full cell at maxPhase.
                                if ( threshold >= maxPhase
                                     || ( tileHeight = ( short ) ( cellHeight * threshold ) ) >= fullTileHeight ) {
                                    tileHeight = fullTileHeight;
                                }
                            }
                            else {
                                tileHeight = fullTileHeight;
                            }
                        }
                        else {
                            if ( state == 1 ) {
                                tileHeight = 0;
                            }
                            else if ( state == 2 ) {
                                if ( threshold >= maxPhase
                                     || ( tileHeight = ( short ) ( cellHeight * threshold ) ) >= fullTileHeight ) {
                                    tileHeight = fullTileHeight;
                                }
                            }
                            else {
                                tileHeight = fullTileHeight;
                            }
                        }

                        tileWidth = fullTileWidth;

                        if ( pattern == 3 ) {
                            gc.setClipRect( startX + fullTileWidth * j,
                                            startY + fullTileHeight * i,
                                            tileWidth, tileHeight );
                        }
                        else if ( pattern == 4 ) {
                            // Pattern 4 anchors the band to the cell's bottom so it grows upward,
                            // while pattern 3 grows downward from the top.
                            gc.setClipRect( startX + fullTileWidth * j,
                                            startY + fullTileHeight * i + fullTileHeight - tileHeight,
                                            tileWidth, tileHeight );
                        }

                        gc.drawImage( image, originX, originY );
                        gc.setClipRect( 0, 0,
                                        GameView.getViewWidth(),
                                        GameView.getViewHeight() );

                        odd = !odd;
                    }
                }
            }
        }

        // threshold is compared before it is incremented, so states 1 and 2 each draw maxPhase + 1
        // frames. Example: with maxPhase 4, state 1 draws with threshold 0 to 4, and the frame at
        // 4 switches to state 2 with threshold 0. State 3 starts at maxPhase and keeps counting up
        // with no further change.
        if ( threshold++ >= maxPhase ) {
            if ( state == 1 ) {
                state = 2;
                threshold = 0;
            }
            else if ( state == 2 ) {
                state = 3;
                threshold = maxPhase;
            }
        }
    }

    @Override
    public final void layout()
    {
        super.layout();

        // A zero count zeroes a tile size and returns at once, leaving cellWidth, cellHeight and
        // the saved counts unchanged.
        if ( rows == 0 )
            fullTileWidth = 0;
        if ( cols == 0 )
            fullTileHeight = 0;

        if ( rows == 0 || cols == 0 )
            return;

        // Forcing a single row or column makes the grid into strips along the pattern's direction.
        if ( pattern == 1 || pattern == 2 )
            rows = 1;
        else if ( pattern == 3 || pattern == 4 )
            cols = 1;

        // Keeps the divisions at the end from dividing by zero.
        if ( maxPhase == 0 )
            maxPhase = 1;

        partial = false;

        // Saved after forcing and before any count is raised for a remainder.
        initialRows = rows;
        initialCols = cols;

        // Without an overlay the tile sizes keep their earlier values, and only the step sizes are
        // recomputed.
        if ( overlay != null ) {
            overlayWidth = ( short ) overlay.getWidth();
            overlayHeight = ( short ) overlay.getHeight();

            // An overlay strictly smaller than both the view and the area uses the area as the
            // grid. Example: width 100 with cols 3 gives 33 px cells; 100 % 3 is 1, so cols
            // becomes 4 and the fourth cell covers the leftover pixel.
            if ( overlayWidth < GameView.getViewWidth()
                 && overlayHeight < GameView.getViewHeight()
                 && overlayWidth < width
                 && overlayHeight < height ) {
                if ( cols > 0 )
                    fullTileWidth = ( short ) ( width / cols );
                if ( width % cols != 0 )
                    cols++;
                if ( rows > 0 )
                    fullTileHeight = ( short ) ( height / rows );
                if ( height % rows != 0 )
                    rows++;

                startX =  originX;
                startY = originY;
            }
            else {
                // Otherwise each axis picks its own span: the whole view from 0 when the overlay
                // is at least the view size, else the overlay from its clip position when it is at
                // least the area size, else the area from its origin.
                partial = true;

                if ( overlayWidth >= GameView.getViewWidth() ) {
                    if ( cols > 0 )
                        fullTileWidth = ( short ) ( GameView.getViewWidth() / cols );
                    if ( GameView.getViewWidth() % cols != 0 )
                        cols++;

                    startX = 0;
                }
                else if ( overlayWidth >= width ) {
                    if ( cols > 0 )
                        fullTileWidth = ( short ) ( overlayWidth / cols );
                    if ( overlayWidth % cols != 0 )
                        cols++;

                    startX = clipX;
                }
                else {
                    if ( cols > 0 )
                        fullTileWidth = ( short ) ( width / cols );
                    if ( width % cols != 0 )
                        cols++;

                    startX = originX;
                }
                if ( overlayHeight >= GameView.getViewHeight() ) {
                    if ( rows > 0 )
                        fullTileHeight = ( short ) ( GameView.getViewHeight() / rows );
                    if ( GameView.getViewHeight() % rows != 0 )
                        rows++;

                    startY = 0;
                }
                else if ( overlayHeight >= height ) {
                    if ( rows > 0 )
                        fullTileHeight = ( short ) ( overlayHeight / rows );
                    if ( overlayHeight % rows != 0 )
                        rows++;

                    startY = clipY;
                }
                else {
                    if ( rows > 0 )
                        fullTileHeight = ( short ) ( height / rows );
                    if ( height % rows != 0 )
                        rows++;

                    startY = originY;
                }
            }
        }

        // Integer division truncates, so a step can fall short of an even share; the checks
        // against maxPhase in draw() still end each strip at full size or at zero.
        cellWidth = ( short ) ( fullTileWidth / maxPhase );
        cellHeight = ( short ) ( fullTileHeight / maxPhase );
    }
}
