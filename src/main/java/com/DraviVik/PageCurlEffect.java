/*
 * Plays a four-way opening transition between `image`, drawn at originX/originY, and `overlay`,
 * drawn at clipX/clipY. layout() allocates the two anchor arrays, chooses the area and partial
 * mode, and sets cellWidth and cellHeight so that maxPhase steps cover half the area. Each draw()
 * call shows one phase, with bands or corner tiles growing from or shrinking toward the centre
 * lines, and at maxPhase sets state to 3. reset() drops the anchors, so layout() has to run again
 * before an overlay is drawn.
 */
package com.DraviVik;

import com.PRIDARA.Graphics;

public final class PageCurlEffect extends Sprite {
	private short areaWidth;
	private short areaHeight;
	/**
	 * Two anchor points; in pattern 1's full mode index 0 sits at the left edge at mid-height and
	 * index 1 at the top edge at mid-width, elsewhere both equal the area's top-left.
	 */
	private short[] xPositions;
	private short[] yPositions;
	
	public PageCurlEffect(short id, byte type, byte variant, byte pattern, byte maxPhase) {
		super(id, type, variant, pattern, maxPhase);
		maxFrames = 9;
	}
	
	@Override
	public final void reset() {
		super.reset();
		xPositions = null;
		yPositions = null;
	}
	
	@Override
	public final void draw(Graphics g) {
		short regionLeft;
		short regionTop;
		if (overlay == null)
			g.drawImage(image, originX, originY);
		else if (pattern == 1) {
			// The image stays as background and the overlay shows in four quadrant tiles, each
			// area/2 minus the offset in size, so a gap opens at the centre and the tiles shrink
			// toward the outer corners.
			if (partial) {
				 g.drawImage(image, originX, originY);
				 if (threshold < maxPhase) {
					 regionLeft = (short)(cellWidth * threshold);
					 regionTop = (short)(cellHeight * threshold);
					 tileWidth = (short)(areaWidth / 2 - regionLeft);
					 tileHeight = (short)(areaHeight / 2 - regionTop);
				 } else {
					 // At the last phase the tiles have zero size, so only the image remains.
					 regionLeft = (short)(areaWidth / 2);
					 regionTop = (short)(areaHeight / 2);
					 tileHeight = 0;
					 tileWidth = tileHeight;
				 }
				 g.setClipRect(xPositions[0], yPositions[0], tileWidth, tileHeight);
				 g.drawImage(overlay, clipX, clipY);
				 g.setClipRect(0, 0, GameView.getViewWidth(), GameView.getViewHeight());
				 g.setClipRect(regionLeft + (xPositions[0] + areaWidth / 2), yPositions[0], tileWidth, tileHeight);
				 g.drawImage(overlay, clipX, clipY);
				 g.setClipRect(0, 0, GameView.getViewWidth(), GameView.getViewHeight());
				 g.setClipRect(xPositions[0], yPositions[0] + areaHeight / 2 + regionTop, tileWidth, tileHeight);
				 g.drawImage(overlay, clipX, clipY);
				 g.setClipRect(0, 0, GameView.getViewWidth(), GameView.getViewHeight());
				 g.setClipRect(regionLeft + (xPositions[0] + areaWidth / 2), regionTop + (yPositions[0] + areaHeight / 2), tileWidth, tileHeight);
				 g.drawImage(overlay, clipX, clipY);
				 g.setClipRect(0, 0, GameView.getViewWidth(), GameView.getViewHeight());
			 } else {
				 // The image shows through a horizontal band centred on yPositions[0], 2*regionTop
				 // high, and a vertical band centred on xPositions[1], 2*regionLeft wide, opening
				 // as a cross. For height 100 and maxPhase 3, cellHeight is 17 and the band is 0,
				 // 34, 68, then 100 high.
				 g.drawImage(overlay, clipX, clipY);
				 tileWidth = areaWidth;
				 if (threshold < maxPhase) {
					 regionTop = (short)(cellHeight * threshold);
					 tileHeight = (short)(regionTop * 2);
				 } else {
					 regionTop = (short)(areaHeight / 2);
					 tileHeight = areaHeight;
				 } 
				 g.setClipRect(xPositions[0], yPositions[0] - regionTop, tileWidth, tileHeight);
				 g.drawImage(image, originX, originY);
				 g.setClipRect(0, 0, GameView.getViewWidth(), GameView.getViewHeight());
				 if (threshold < maxPhase) {
					 regionLeft = (short)(cellWidth * threshold);
					 tileWidth = (short)(regionLeft * 2);
				 } else {
					 regionLeft = (short)(areaWidth / 2);
					 tileWidth = areaWidth;
				 } 
				 tileHeight = areaHeight;
				 g.setClipRect(xPositions[1] - regionLeft, yPositions[1], tileWidth, tileHeight);
				 g.drawImage(image, originX, originY);
				 g.setClipRect(0, 0, GameView.getViewWidth(), GameView.getViewHeight());
			 } 
		 } else if (pattern == 2) {
			 // The overlay shrinks into a cross: a full-width band losing regionTop at top and
			 // bottom, and a full-height band losing regionLeft at each side, both empty at the
			 // last phase.
			 if (partial) {
				 g.drawImage(image, originX, originY);
				 tileWidth = areaWidth;
				 if (threshold < maxPhase) {
					 regionTop = (short)(cellHeight * threshold);
					 tileHeight = (short)(areaHeight - regionTop * 2);
				 } else {
					 regionTop = (short)(areaHeight / 2);
					 tileHeight = 0;
				 }
				 g.setClipRect(xPositions[0], regionTop + yPositions[0], tileWidth, tileHeight);
				 g.drawImage(overlay, clipX, clipY);
				 g.setClipRect(0, 0, GameView.getViewWidth(), GameView.getViewHeight());
				 if (threshold < maxPhase) {
					 regionLeft = (short)(cellWidth * threshold);
					 tileWidth = (short)(areaWidth - regionLeft * 2);
				 } else {
					 regionLeft = (short)(tileWidth / 2);
					 tileWidth = 0;
				 }
				 tileHeight = areaHeight;
				 g.setClipRect(regionLeft + xPositions[1], yPositions[1], tileWidth, tileHeight);
				 g.drawImage(overlay, clipX, clipY);
				 g.setClipRect(0, 0, GameView.getViewWidth(), GameView.getViewHeight());
			 } else {
				 // The image appears in four corner tiles growing inward. The right and bottom
				 // tiles are anchored to the far edge at areaWidth/2*2.
				 g.drawImage(overlay, clipX, clipY);
				 if (threshold < maxPhase) {
					 regionLeft = (short)(cellWidth * threshold);
					 regionTop = (short)(cellHeight * threshold);
					 tileWidth = regionLeft;
					 tileHeight = regionTop;
				 } else {
					 regionLeft = (short)(areaWidth / 2);
					 regionTop = (short)(areaHeight / 2);
					 // The +1 covers the middle pixel lost when areaWidth/2 rounds down. For example,
					 // areaWidth 101 gives tiles of 51 starting at 0 and 50, which together reach
					 // 101.
					 tileWidth = (short)(regionLeft + 1);
					 tileHeight = (short)(regionTop + 1);
				 } 
				 g.setClipRect(xPositions[0], yPositions[0], tileWidth, tileHeight);
				 g.drawImage(image, originX, originY);
				 g.setClipRect(0, 0, GameView.getViewWidth(), GameView.getViewHeight());
				 g.setClipRect(xPositions[0] + areaWidth / 2 + (areaWidth / 2 - regionLeft), yPositions[0], tileWidth, tileHeight);
				 g.drawImage(image, originX, originY);
				 g.setClipRect(0, 0, GameView.getViewWidth(), GameView.getViewHeight());
				 g.setClipRect(xPositions[0], yPositions[0] + areaHeight / 2 + (areaHeight / 2 - regionTop), tileWidth, tileHeight);
				 g.drawImage(image, originX, originY);
				 g.setClipRect(0, 0, GameView.getViewWidth(), GameView.getViewHeight());
				 g.setClipRect(xPositions[0] + areaWidth / 2 + (areaWidth / 2 - regionLeft), yPositions[0] + areaHeight / 2 + (areaHeight / 2 - regionTop), tileWidth, tileHeight);
				 g.drawImage(image, originX, originY);
				 g.setClipRect(0, 0, GameView.getViewWidth(), GameView.getViewHeight());
			 } 
		 } 
		// Compared before incrementing, so the full frame at threshold == maxPhase is drawn once
		// before state becomes 3; maxPhase 3 takes four calls.
		if (threshold++ >= maxPhase) {
			threshold = maxPhase;
			state = 3;
		} 
	}
	
	@Override
	public final void layout() {
		// The arrays are allocated on each layout because reset() sets them to null.
		xPositions = new short[2];
		yPositions = new short[2];
		super.layout();
		// A maxPhase of 0 becomes 1 so maxPhase * 2 in the step division isn't 0.
		if (maxPhase == 0)
			maxPhase = 1;
		partial = false;
		if (pattern == 1) {
			if (overlay != null) {
				overlayWidth = (short)overlay.getWidth();
				overlayHeight = (short)overlay.getHeight();
				// Full mode needs the overlay smaller than both the view and the sprite in each
				// dimension; otherwise the area is the overlay's visible box.
				if (overlayWidth < GameView.getViewWidth() && overlayHeight < GameView.getViewHeight() && overlayWidth < width && overlayHeight < height) {
					xPositions[0] = originX;
					yPositions[0] = (short)(originY + height / 2);
					xPositions[1] = (short)(originX + width / 2);
					yPositions[1] = originY;
					areaWidth = width;
					areaHeight = height;
					// The +1 rounds up so that cellWidth*maxPhase reaches half the span. For
					// example, areaWidth 100 with maxPhase 3 gives 17, and 17*3 = 51, which is at
					// least 50.
					cellWidth = (short)(areaWidth / (maxPhase * 2) + 1);
					cellHeight = (short)(areaHeight / (maxPhase * 2) + 1);
				} else {
					partial = true;
					// A negative clip position starts the area at 0 and spans the whole view;
					// otherwise it starts at the clip position and is capped at the view size.
					if (clipX < 0) {
						xPositions[0] = 0;
						areaWidth = (short)GameView.getViewWidth();
					} else {
						xPositions[0] = clipX;
						if (overlayWidth >= GameView.getViewWidth())
							areaWidth = (short)GameView.getViewWidth();
						else
							areaWidth = overlayWidth;
					} 
					if (clipY < 0) {
						yPositions[0] = 0;
						areaHeight = (short)GameView.getViewHeight();
					} else {
						yPositions[0] = clipY;
						if (overlayHeight >= GameView.getViewHeight())
							areaHeight = (short)GameView.getViewHeight();
						else
							areaHeight = overlayHeight;
					} 
					// Both anchors share the area's top-left, as the partial drawing for this
					// pattern reads only index 0.
					xPositions[1] = xPositions[0];
					yPositions[1] = yPositions[0];
					cellWidth = (short)(areaWidth / (maxPhase * 2) + 1);
					cellHeight = (short)(areaHeight / (maxPhase * 2) + 1);
				} 
			} 
		} else if (pattern == 2 && 
			overlay != null) {
			overlayWidth = (short)overlay.getWidth();
			overlayHeight = (short)overlay.getHeight();
			if (overlayWidth < GameView.getViewWidth()
					&& overlayHeight < GameView.getViewHeight()
					&& overlayWidth < width && overlayHeight < height) {
				// In pattern 2 both anchors are the area's top-left in either mode; the corner
				// tiles are all placed from index 0.
				xPositions[0] = xPositions[1] = originX;
				yPositions[0] = yPositions[1] = originY;
				areaWidth = width;
				areaHeight = height;
				cellWidth = (short)(areaWidth / (maxPhase * 2) + 1);
				cellHeight = (short)(areaHeight / (maxPhase * 2) + 1);
			} else {
				partial = true;
				if (clipX < 0) {
					xPositions[0] = 0;
					areaWidth = (short)GameView.getViewWidth();
				} else {
					xPositions[0] = clipX;
					if (overlayWidth >= GameView.getViewWidth())
						areaWidth = (short)GameView.getViewWidth();
					else
						areaWidth = overlayWidth;
				} 
				if (clipY < 0) {
					yPositions[0] = 0;
					areaHeight = (short)GameView.getViewHeight();
				} else {
					yPositions[0] = clipY;
					if (overlayHeight >= GameView.getViewHeight())
						areaHeight = (short)GameView.getViewHeight();
					else
						areaHeight = overlayHeight;
				} 
				xPositions[1] = xPositions[0];
				yPositions[1] = yPositions[0];
				cellWidth = (short)(areaWidth / (maxPhase * 2) + 1);
				cellHeight = (short)(areaHeight / (maxPhase * 2) + 1);
			} 
		} 
	}
}
