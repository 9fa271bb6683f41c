/*
 * A sprite that switches between its base image and its overlay cell by cell in a diagonal sweep.
 * layout divides an area into rows by cols cells and numbers each cell with the phase at which it
 * changes. draw is then called once per frame, raising threshold by one each time and setting
 * state to 3 after the last phase. layout must run after the image and overlay are set and before
 * draw. reset restores the row and column counts that layout may have enlarged, and both methods
 * also change GameView's frame delay.
 */
package com.DraviVik;

import com.PRIDARA.Graphics;

public final class PatternSprite extends Sprite
{
    private byte[][] grid;
    public byte rows;
    public byte cols;
    private short gridWidth;
    private short gridHeight;
    /**
     * Row and column counts as given before layout rounded them up; reset restores them so
     * repeated layouts do not keep growing the grid.
     */
    private byte initialRows;
    private byte initialCols;

    public PatternSprite(short id, byte type, byte variant, byte pattern, byte maxPhase)
    {
        super(id, type, variant, pattern, maxPhase);
        maxFrames = 10;
    }

    // 复位
    public final void reset()
    {
        super.reset();
        rows = initialRows;
        cols = initialCols;
        grid = null;
        GameView.setFrameDelay(50);
    }

    // 绘制
    public final void draw(Graphics g)
    {
        // 图片合成
        if (overlay == null)
            g.drawImage(image, originX, originY);
        else if (partial)
        {
            // 先绘制底图，再按格子绘制覆盖层
            g.drawImage(image, originX, originY);
            // In this mode the overlay is drawn over the image on every cell whose phase is at or
            // above threshold, so it vanishes cell by cell. At the last phase the tile size drops
            // to 0, so no overlay cell is drawn.
            if (threshold < maxPhase)
            {
                tileWidth = cellWidth;
                tileHeight = cellHeight;
            } else
            {
                tileWidth = 0;
                tileHeight = 0;
            }
            for(int r = 0; r < rows; r++)
            {
                for(int c = 0; c < cols; c++)
                    if (grid[r][c] >= threshold)
                    {
                        // Each cell is drawn by clipping to it and drawing the whole overlay, then
                        // the clip is widened back to the full view for later drawing.
                        g.setClipRect(startX + tileWidth * c, startY + tileHeight * r, tileWidth, tileHeight);
                        g.drawImage(overlay, clipX, clipY);
                        g.setClipRect(0, 0, GameView.getViewWidth(), GameView.getViewHeight());
                    }

            }

        } else
        {
            // 先绘制覆盖层，再按格子绘制底图
            g.drawImage(overlay, clipX, clipY);
            // Here the image shows over the overlay on every cell whose phase is at or below
            // threshold, so the image spreads across the grid as threshold rises.
            tileWidth = cellWidth;
            tileHeight = cellHeight;
            for(int r = 0; r < rows; r++)
            {
                for(int c = 0; c < cols; c++)
                    if (grid[r][c] <= threshold)
                    {
                        g.setClipRect(startX + tileWidth * c, startY + tileHeight * r, tileWidth, tileHeight);
                        g.drawImage(image, originX, originY);
                        g.setClipRect(0, 0, GameView.getViewWidth(), GameView.getViewHeight());
                    }

            }

        }
        // 阶段 +1
        if (threshold++ >= maxPhase)
        {
            // The test uses threshold before the increment. With maxPhase 8 the draws run at
            // thresholds 0 through 8, and the ninth draw pins threshold at 8 and sets state 3.
            threshold = maxPhase;
            state = 3;
        }
    }

    // 布局
    public final void layout() {
        super.layout();
        GameView.setFrameDelay(30);
        
        // Without rows or columns no grid is built and the saved counts stay as they were.
        if (rows == 0 || cols == 0)
            return;
        
        initialRows = rows;
        initialCols = cols;
        partial = false;
        // 图片合成
        if (overlay != null) {
            overlayWidth = (short)overlay.getWidth();
            overlayHeight = (short)overlay.getHeight();
                       
            // The grid covers the image itself only when the overlay is smaller than both the view
            // and the image in each direction; otherwise it covers the overlay's on-screen area.
            if (overlayWidth < GameView.getViewWidth() && overlayHeight < GameView.getViewHeight() && overlayWidth < width && overlayHeight < height)
            {
                startX = originX;
                startY = originY;
                gridWidth = width;
                gridHeight = height;
                // When the size does not divide evenly, one more cell is added to hold the
                // remainder, e.g. width 100 with 3 columns gives cells 33 wide and 4 columns.
                cellWidth = (short)(gridWidth / cols);
                if (gridWidth % cols != 0)
                    cols++;
                cellHeight = (short)(gridHeight / rows);
                if (gridHeight % rows != 0)
                    rows++;
            } else
            {
            	// 部分绘制
                partial = true;
                // A negative overlay position starts the grid at the view edge and spans the whole
                // view; otherwise the grid starts at the overlay position and spans the overlay,
                // capped at the view size.
                if (clipX < 0)
                {
                    startX = 0;
                    gridWidth = (short)GameView.getViewWidth();
                } else
                {
                    startX = clipX;
                    if (overlayWidth >= GameView.getViewWidth())
                        gridWidth = (short)GameView.getViewWidth();
                    else
                        gridWidth = overlayWidth;
                }
                if (clipY < 0)
                {
                    startY = 0;
                    gridHeight = (short)GameView.getViewHeight();
                } else
                {
                    startY = clipY;
                    if (overlayHeight >= GameView.getViewHeight())
                        gridHeight = (short)GameView.getViewHeight();
                    else
                        gridHeight = overlayHeight;
                }
                cellWidth = (short)(gridWidth / cols);
                if (gridWidth % cols != 0)
                    cols++;
                cellHeight = (short)(gridHeight / rows);
                if (gridHeight % rows != 0)
                    rows++;
            }
        }
        grid = new byte[rows][cols];


        // Phases run from 1 at the starting corner to rows plus cols minus 1 at the opposite
        // corner, e.g. 4 rows and 5 columns give maxPhase 8.
        maxPhase = (byte)((rows + cols) - 1);
        // Each pattern numbers a cell as its row distance plus column distance from one corner,
        // plus 1. Pattern 1 starts top-left, 2 bottom-right, 3 bottom-left and 4 top-right; any
        // other value leaves every cell at 0.
        if (pattern == 1)
        {
            for(int row = 1; row <= rows; row++)
            {
                int col = 0;
                for(int step = row; step < row + cols; step++) {
                    grid[row - 1][col] = (byte)step;
                    col++;
                }

            }

        } else if (pattern == 2)
        {
            int firstStep = 1;
            for(int r = rows; r > 0; r--)
            {
                int col = cols - 1;
                for(int step = firstStep; step < cols + firstStep; step++) {
                    grid[r - 1][col] = (byte)step;
                    col--;
                }

                firstStep++;
            }

        } else if (pattern == 3)
        {
            int firstStep = 1;
            for(int r = rows; r > 0; r--)
            {
                int col = 0;
                for(int step = firstStep; step < cols + firstStep; step++) {
                    grid[r - 1][col] = (byte)step;
                    col++;
                }

                firstStep++;
            }

        } else if (pattern == 4)
        {
            for(int row = 1; row <= rows; row++)
            {
                int col = cols - 1;
                for(int step = row; step < row + cols; step++) {
                    grid[row - 1][col] = (byte)step;
                    col--;
                }

            }

        }
    }

}
