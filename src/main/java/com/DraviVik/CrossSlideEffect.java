/*
 * Plays a slide transition between `image`, drawn at originX/originY, and `overlay`, drawn at
 * clipX/clipY, in two strips that move in opposite directions. layout() must run first: it fixes
 * the covered area, its start corner and the per-phase step, and chooses partial mode. Each draw()
 * call shows one phase and advances threshold until it reaches maxPhase, when state becomes 3.
 * With no overlay only the image is drawn.
 */
package com.DraviVik;

import com.PRIDARA.Graphics;

public final class CrossSlideEffect extends Sprite {
	/**
	 * Size of the region the strips cover, set by layout() either to the sprite's own size or to
	 * the overlay's visible box clamped to the view.
	 */
	private short areaWidth;
	private short areaHeight;
	
	public CrossSlideEffect(short id, byte type, byte variant, byte pattern, byte maxPhase) {
		super(id, type, variant, pattern, maxPhase);
		maxFrames = 8;
	}
	
	@Override
	public final void draw(Graphics g) {
		short slideOffset;
		if (overlay == null) {
			g.drawImage(image, originX, originY);
		} else if (pattern == 1) {
			// In partial mode the image is the background and the overlay is cut away: the top
			// strip's left edge moves right by slideOffset while the bottom strip, anchored at
			// startX, narrows from its right.
			if (partial) {
				g.drawImage(image, originX, originY);
				// The offset grows one cellWidth per phase and becomes the whole width at
				// maxPhase, so the last frame leaves no strip. For example, areaWidth 240 and
				// maxPhase 5 give 0, 49, 98, 147, 196, then 240.
				if (threshold < maxPhase)
					slideOffset = (short)(cellWidth * threshold);
				else
					slideOffset = areaWidth;
				tileWidth = (short)(areaWidth - slideOffset);
				tileHeight = (short)(areaHeight / 2);
				g.setClipRect(slideOffset + startX, startY, tileWidth, tileHeight);
				g.drawImage(overlay, clipX, clipY);
				// The clip is set back to the whole view after each strip so the next strip, and
				// later drawing, isn't confined to this one.
				g.setClipRect(0, 0, GameView.getViewWidth(), GameView.getViewHeight());
				g.setClipRect(startX, startY + tileHeight, tileWidth, tileHeight);
				g.drawImage(overlay, clipX, clipY);
				g.setClipRect(0, 0, GameView.getViewWidth(), GameView.getViewHeight());
			} else {
				// Otherwise the overlay is the background and the image grows in: the top strip
				// from the left edge, the bottom strip from the right edge, each slideOffset wide.
				g.drawImage(overlay, clipX, clipY);
				if (threshold < maxPhase)
					slideOffset = (short)(cellWidth * threshold);
				else
					slideOffset = areaWidth;
				tileWidth = slideOffset;
				tileHeight = (short)(areaHeight / 2);
				g.setClipRect(startX, startY, tileWidth, tileHeight);
				g.drawImage(image, originX, originY);
				g.setClipRect(0, 0, GameView.getViewWidth(), GameView.getViewHeight());
				g.setClipRect(startX + areaWidth - slideOffset, startY + tileHeight, tileWidth, tileHeight);
				g.drawImage(image, originX, originY);
				g.setClipRect(0, 0, GameView.getViewWidth(), GameView.getViewHeight());
			} 
		} else if (pattern == 2) {
			// Pattern 2 repeats the same steps along y, with left and right halves areaWidth/2
			// wide and cellHeight as the step.
			if (partial) {
				g.drawImage(image, originX, originY);
				if (threshold < maxPhase)
					slideOffset = (short)(cellHeight * threshold);
				else
					slideOffset = areaHeight;
				tileWidth = (short)(areaWidth / 2);
				tileHeight = (short)(areaHeight - slideOffset);
				g.setClipRect(startX, slideOffset + startY, tileWidth, tileHeight);
				g.drawImage(overlay, clipX, clipY);
				g.setClipRect(0, 0, GameView.getViewWidth(), GameView.getViewHeight());
				g.setClipRect(startX + tileWidth, startY, tileWidth, tileHeight);
				g.drawImage(overlay, clipX, clipY);
				g.setClipRect(0, 0, GameView.getViewWidth(), GameView.getViewHeight());
			} else {
				g.drawImage(overlay, clipX, clipY);
				if (threshold < maxPhase)
					slideOffset = (short)(cellHeight * threshold);
				else
					slideOffset = areaHeight;
				tileWidth = (short)(areaWidth / 2);
				tileHeight = slideOffset;
				g.setClipRect(startX, startY, tileWidth, tileHeight);
				g.drawImage(image, originX, originY);
				g.setClipRect(0, 0, GameView.getViewWidth(), GameView.getViewHeight());
				g.setClipRect(startX + tileWidth, startY + areaHeight - slideOffset, tileWidth, slideOffset);
				g.drawImage(image, originX, originY);
				g.setClipRect(0, 0, GameView.getViewWidth(), GameView.getViewHeight());
			} 
		} 
		// threshold is compared before it is incremented, so the full frame at threshold ==
		// maxPhase is drawn, then threshold is clamped and state set to 3. With maxPhase 5 that
		// takes six calls.
		if (threshold++ >= maxPhase) {
			threshold = maxPhase;
			state = 3;
		} 
	}
	
	@Override
	public final void layout() {
		super.layout();
		partial = false;
		// A maxPhase of 0 becomes 1 so the step division can't divide by zero; the slide then ends
		// in two draws.
		if (maxPhase == 0)
			maxPhase = 1;
		if (pattern == 1) {
			if (overlay != null) {
				overlayWidth = (short)overlay.getWidth();
				overlayHeight = (short)overlay.getHeight();
				// The sprite box is the area only while the overlay is shorter than both the
				// sprite and the view; otherwise the area follows the overlay's on-screen box.
				if (overlayHeight < height && overlayHeight < GameView.getViewHeight()) {
					startX = originX;
					startY = originY;
					areaWidth = width;
					areaHeight = height;
					// The +1 rounds up so the slide covers areaWidth. For example, 240 over 5 phases
					// gives 49, and 49*5 = 245. cellHeight stays 0 because only x moves.
					cellWidth = (short)(areaWidth / maxPhase + 1);
					cellHeight = 0;
				} else {
					partial = true;
					// A negative clip position gives the full view width from 0; otherwise the
					// area starts at clipX and is at most the view width.
					if (clipX < 0) {
						startX = 0;
						areaWidth = (short)GameView.getViewWidth();
					} else {
						startX = clipX;
						if (overlayWidth > GameView.getViewWidth())
							areaWidth = (short)GameView.getViewWidth();
						else
							areaWidth = overlayWidth;
					} 
					if (clipY < 0) {
						startY = 0;
						areaHeight = (short)GameView.getViewHeight();
					} else {
						startY = clipY;
						if (overlayHeight > GameView.getViewHeight())
							areaHeight = (short)GameView.getViewHeight();
						else
							areaHeight = overlayHeight;
					} 
					cellWidth = (short)(areaWidth / maxPhase + 1);
					cellHeight = 0;
				} 
			} 
		} else if (pattern == 2 && 
			overlay != null) {
			overlayWidth = (short)overlay.getWidth();
			overlayHeight = (short)overlay.getHeight();
			// Here the sprite box is used while the overlay is narrower than the sprite and
			// shorter than the view.
			if (overlayWidth < width && overlayHeight < GameView.getViewHeight()) {
				startX = originX;
				startY = originY;
				areaWidth = width;
				areaHeight = height;
				cellWidth = 0;
				cellHeight = (short)(areaHeight / maxPhase + 1);
			} else {
				partial = true;
				if (clipX < 0) {
					startX = 0;
					areaWidth = (short)GameView.getViewWidth();
				} else {
					startX = clipX;
					if (overlayWidth > GameView.getViewWidth())
						areaWidth = (short)GameView.getViewWidth();
					else
						areaWidth = overlayWidth;
				} 
				if (clipY < 0) {
					startY = 0;
					areaHeight = (short)GameView.getViewHeight();
				} else {
					startY = clipY;
					if (overlayHeight > GameView.getViewHeight())
						areaHeight = (short)GameView.getViewHeight();
					else
						areaHeight = overlayHeight;
				} 
				cellWidth = 0;
				cellHeight = (short)(areaHeight / maxPhase + 1);
			} 
		} 
	}
}
