/*
 * Sprite transition that draws the base image in place and slides the overlay image away
 * diagonally, in a direction chosen by pattern: 1 right and down, 2 left and up, 3 right and up, 4
 * left and down. layout must run first. It measures the overlay, picks the start position, the
 * per-phase step (cellWidth, cellHeight), the clip size and the total travel, and resets threshold
 * and state. Each draw then paints one phase, moving the overlay by threshold steps, and after the
 * phase where threshold reaches maxPhase it sets state to 3. The private fields are written by
 * layout and read by draw.
 */
package com.DraviVik;

import com.PRIDARA.Graphics;

public final class MoveTransition extends Sprite {
	/**
	 * Total distance the overlay travels on each axis; draw uses it for the final phase instead of
	 * cellWidth * threshold, so the end position is exact despite the +1 added to the step.
	 */
	private short remainingWidth;
	private short remainingHeight;
	/**
	 * Size of the clip rectangle that draw places around the moving overlay.
	 */
	private short sourceWidth;
	private short sourceHeight;
	/**
	 * Added to the clip origin so that, when the overlay starts at or left of/above the view edge,
	 * the clip begins at that edge: offsetX = -clipX makes clip x = clipX + offsetX + i = i.
	 */
	private short offsetX;
	private short offsetY;
	
	public MoveTransition(short id, byte type, byte variant, byte pattern, byte maxPhase) {
		super(id, type, variant, pattern, maxPhase);
		this.maxFrames = 15;
	}
	
	@Override
	public final void layout() {
		super.layout();
		// Guards the divisions by maxPhase below against zero.
		if (this.maxPhase == 0) {
			this.maxPhase = 1;
		}
		this.partial = false;
		if (this.pattern == 1) {
			if (this.overlay != null) {
				this.overlayWidth = (short) this.overlay.getWidth();
				this.overlayHeight = (short) this.overlay.getHeight();
				// For this pattern the branch differs from the else branch only for a clip
				// coordinate at or below 0; the test is whether the overlay is at least as wide or
				// tall as the view, or at least as large as the sprite on both axes.
				if ((this.overlayWidth >= GameView.getViewWidth())
						|| (this.overlayHeight >= GameView.getViewHeight())
						|| ((this.overlayWidth >= this.width) && (this.overlayHeight >= this.height))) {
					this.partial = true;
					this.startX = this.clipX;
					this.startY = this.clipY;
					// Example with clipX -30, a 240-pixel view and maxPhase 4: offsetX 30, clip
					// width 240, step 240/4+1 = 61, travel 240, so the clip's left edge goes 0,
					// 61, 122, 183, then 240.
					if (this.clipX <= 0) {
						this.offsetX = (short) (0 - this.clipX);
						this.sourceWidth = (short) GameView.getViewWidth();
						this.cellWidth = (short) (GameView.getViewWidth() / this.maxPhase + 1);
						this.remainingWidth = (short) GameView.getViewWidth();
					} else {
						this.offsetX = 0;
						this.sourceWidth = this.overlayWidth;
						// Example: startX 40, view width 240 and maxPhase 5 give step (240-40)/5+1
						// = 41 and travel 200, so the overlay's left edge moves 40, 81, 122, 163,
						// 204 and lands on 240 at the final phase.
						this.cellWidth = (short) ((GameView.getViewWidth() - this.startX) / this.maxPhase + 1);
						this.remainingWidth = (short) (GameView.getViewWidth() - this.startX);
					}
					if (this.clipY <= 0) {
						this.offsetY = (short) (0 - this.clipY);
						this.sourceHeight = (short) GameView.getViewHeight();
						this.cellHeight = (short) (GameView.getViewHeight() / this.maxPhase + 1);
						this.remainingHeight = (short) GameView.getViewHeight();
					} else {
						this.offsetY = 0;
						this.sourceHeight = this.overlayHeight;
						this.cellHeight = (short) ((GameView.getViewHeight() - this.startY) / this.maxPhase + 1);
						this.remainingHeight = (short) (GameView.getViewHeight() - this.startY);
					}
				} else {
					this.startX = this.clipX;
					this.startY = this.clipY;
					this.offsetX = 0;
					this.offsetY = 0;
					this.sourceWidth = this.overlayWidth;
					this.sourceHeight = this.overlayHeight;
					this.cellWidth = (short) ((GameView.getViewWidth() - this.startX) / this.maxPhase + 1);
					this.cellHeight = (short) ((GameView.getViewHeight() - this.startY) / this.maxPhase + 1);
					this.remainingWidth = (short) (GameView.getViewWidth() - this.startX);
					this.remainingHeight = (short) (GameView.getViewHeight() - this.startY);
				}
			}
		} else if (this.pattern == 2) {
			// Pattern 2 moves left and up, so horizontal travel is startX + overlayWidth, enough
			// to bring the overlay's right edge to x 0; startX 40, width 60 and maxPhase 4 give
			// step 26 and travel 100, ending at x -60.
			if (this.overlay != null) {
				this.overlayWidth = (short) this.overlay.getWidth();
				this.overlayHeight = (short) this.overlay.getHeight();
				if ((this.overlayWidth >= GameView.getViewWidth())
						|| (this.overlayHeight >= GameView.getViewHeight())
						|| ((this.overlayWidth >= this.width) && (this.overlayHeight >= this.height))) {
					this.partial = true;
					this.startX = this.clipX;
					this.startY = this.clipY;
					if (this.clipX <= 0) {
						this.offsetX = (short) (0 - this.clipX);
						this.sourceWidth = (short) GameView.getViewWidth();
						this.cellWidth = (short) (GameView.getViewWidth() / this.maxPhase + 1);
						this.remainingWidth = (short) GameView.getViewWidth();
					} else {
						this.offsetX = 0;
						this.sourceWidth = this.overlayWidth;
						this.cellWidth = (short) ((this.startX + this.overlayWidth - this.offsetX) / this.maxPhase + 1);
						this.remainingWidth = (short) (this.startX + this.overlayWidth - this.offsetX);
					}
					if (this.clipY <= 0) {
						this.offsetY = (short) (0 - this.clipY);
						this.sourceHeight = (short) GameView.getViewHeight();
						this.cellHeight = (short) (GameView.getViewHeight() / this.maxPhase + 1);
						this.remainingHeight = (short) GameView.getViewHeight();
					} else {
						this.offsetY = 0;
						this.sourceHeight = (short) (this.startY + this.overlayHeight - this.offsetY);
						this.cellHeight = (short) ((this.startY + this.overlayHeight - this.offsetY) / this.maxPhase + 1);
						this.remainingHeight = (short) (this.startY + this.overlayHeight - this.offsetY);
					}
				} else {
					this.startX = this.clipX;
					this.startY = this.clipY;
					this.offsetX = 0;
					this.offsetY = 0;
					this.sourceWidth = this.overlayWidth;
					this.sourceHeight = this.overlayHeight;
					this.cellWidth = (short) ((this.startX + this.overlayWidth - this.offsetX) / this.maxPhase + 1);
					this.cellHeight = (short) ((this.startY + this.overlayHeight - this.offsetY) / this.maxPhase + 1);
					this.remainingWidth = (short) (this.startX + this.overlayWidth - this.offsetX);
					this.remainingHeight = (short) (this.startY + this.overlayHeight - this.offsetY);
				}
			}
		} else if (this.pattern == 3) {
			// Pattern 3 combines pattern 1's horizontal travel, to the view's right edge, with
			// pattern 2's vertical travel, until the overlay's bottom edge reaches y 0.
			if (this.overlay != null) {
				this.overlayWidth = (short) this.overlay.getWidth();
				this.overlayHeight = (short) this.overlay.getHeight();
				if ((this.overlayWidth >= GameView.getViewWidth())
						|| (this.overlayHeight >= GameView.getViewHeight())
						|| ((this.overlayWidth >= this.width) && (this.overlayHeight >= this.height))) {
					this.partial = true;
					this.startX = this.clipX;
					this.startY = this.clipY;
					if (this.clipX <= 0) {
						this.offsetX = (short) (0 - this.clipX);
						this.sourceWidth = (short) GameView.getViewWidth();
						this.cellWidth = (short) (GameView.getViewWidth() / this.maxPhase + 1);
						this.remainingWidth = (short) GameView.getViewWidth();
					} else {
						this.offsetX = 0;
						this.sourceWidth = this.overlayWidth;
						this.cellWidth = (short) ((GameView.getViewWidth() - this.startX) / this.maxPhase + 1);
						this.remainingWidth = (short) (GameView.getViewWidth() - this.startX);
					}
					if (this.clipY <= 0) {
						this.offsetY = (short) (0 - this.clipY);
						this.sourceHeight = (short) GameView.getViewHeight();
						this.cellHeight = (short) (GameView.getViewHeight() / this.maxPhase + 1);
						this.remainingHeight = (short) GameView.getViewHeight();
					} else {
						this.offsetY = 0;
						this.sourceHeight = this.overlayHeight;
						this.cellHeight = (short) ((this.startY + this.overlayHeight - this.offsetY) / this.maxPhase + 1);
						this.remainingHeight = (short) (this.startY + this.overlayHeight - this.offsetY);
					}
				} else {
					this.startX = this.clipX;
					this.startY = this.clipY;
					this.offsetX = 0;
					this.offsetY = 0;
					this.sourceWidth = this.overlayWidth;
					this.sourceHeight = this.overlayHeight;
					this.cellWidth = (short) ((GameView.getViewWidth() - this.startX) / this.maxPhase + 1);
					this.cellHeight = (short) ((this.startY + this.overlayHeight - this.offsetY) / this.maxPhase + 1);
					this.remainingWidth = (short) (GameView.getViewWidth() - this.startX);
					this.remainingHeight = (short) (this.startY + this.overlayHeight - this.offsetY);
				}
			}
		} else if ((this.pattern == 4) && (this.overlay != null)) {
			this.overlayWidth = (short) this.overlay.getWidth();
			this.overlayHeight = (short) this.overlay.getHeight();
			if ((this.overlayWidth >= GameView.getViewWidth())
					|| (this.overlayHeight >= GameView.getViewHeight())
					|| ((this.overlayWidth >= this.width) && (this.overlayHeight >= this.height))) {
				this.partial = true;
				this.startX = this.clipX;
				this.startY = this.clipY;
				if (this.clipX <= 0) {
					this.offsetX = (short) (0 - this.clipX);
					this.sourceWidth = (short) GameView.getViewWidth();
					this.cellWidth = (short) (GameView.getViewWidth() / this.maxPhase + 1);
					this.remainingWidth = (short) GameView.getViewWidth();
				} else {
					this.offsetX = 0;
					this.sourceWidth = this.overlayWidth;
					this.cellWidth = (short) ((this.startX + this.overlayWidth - this.offsetX) / this.maxPhase + 1);
					this.remainingWidth = (short) (this.startX + this.overlayWidth - this.offsetX);
				}
				if (this.clipY <= 0) {
					this.offsetY = (short) (0 - this.clipY);
					this.sourceHeight = (short) GameView.getViewHeight();
					this.cellHeight = (short) (GameView.getViewHeight() / this.maxPhase + 1);
					this.remainingHeight = (short) GameView.getViewHeight();
				} else {
					this.offsetY = 0;
					this.sourceHeight = this.overlayHeight;
					this.cellHeight = (short) ((GameView.getViewHeight() - this.startY) / this.maxPhase + 1);
					this.remainingHeight = (short) (GameView.getViewHeight() - this.startY);
				}
			} else {
				this.startX = this.clipX;
				this.startY = this.clipY;
				this.offsetX = 0;
				this.offsetY = 0;
				this.sourceWidth = this.overlayWidth;
				this.sourceHeight = this.overlayHeight;
				this.cellWidth = (short) ((this.startX + this.overlayWidth - this.offsetX) / this.maxPhase + 1);
				this.cellHeight = (short) ((GameView.getViewHeight() - this.startY) / this.maxPhase + 1);
				this.remainingWidth = (short) (this.startX + this.overlayWidth - this.offsetX);
				this.remainingHeight = (short) (GameView.getViewHeight() - this.startY);
			}
		}
		// Resetting here restarts the animation from phase 0 each time layout runs.
		this.state = 1;
		this.threshold = 0;
	}

	@Override
	public final void draw(Graphics g) {
		// Without an overlay only the base image is drawn, but threshold still advances below, so
		// the transition still ends after maxPhase + 1 calls.
		if (this.overlay == null) {
			g.drawImage(this.image, this.originX, this.originY);
		} else if (this.pattern == 1) {
			g.drawImage(this.image, this.originX, this.originY);
			short i;
			short j;

			// Phases before maxPhase move by whole steps; the last phase jumps to the exact
			// travel, because step times maxPhase can overshoot it (41 * 5 = 205 against 200).
			if (this.threshold < this.maxPhase) {
				i = (short) (this.cellWidth * this.threshold);
				j = (short) (this.cellHeight * this.threshold);
			} else {
				i = this.remainingWidth;
				j = this.remainingHeight;
			}
			this.tileWidth = this.sourceWidth;
			this.tileHeight = this.sourceHeight;
			// The clip follows the overlay by the same displacement, shifted by offsetX and
			// offsetY, and measures sourceWidth by sourceHeight.
			g.setClipRect(this.startX + this.offsetX + i, this.startY + this.offsetY + j, this.tileWidth,
					this.tileHeight);
			g.drawImage(this.overlay, this.startX + i, this.startY + j);
			// Restores a full-view clip so later drawing with g is not limited to the overlay's
			// rectangle.
			g.setClipRect(0, 0, GameView.getViewWidth(), GameView.getViewHeight());
		} else if (this.pattern == 2) {
			g.drawImage(this.image, this.originX, this.originY);
			short i;
			short j;

			if (this.threshold < this.maxPhase) {
				i = (short) (this.cellWidth * this.threshold);
				j = (short) (this.cellHeight * this.threshold);
			} else {
				i = this.remainingWidth;
				j = this.remainingHeight;
			}
			this.tileWidth = this.sourceWidth;
			this.tileHeight = this.sourceHeight;
			// Same as pattern 1 with both displacements subtracted.
			g.setClipRect(this.startX + this.offsetX - i, this.startY + this.offsetY - j, this.tileWidth,
					this.tileHeight);
			g.drawImage(this.overlay, this.startX - i, this.startY - j);
			g.setClipRect(0, 0, GameView.getViewWidth(), GameView.getViewHeight());
		} else if (this.pattern == 3) {
			g.drawImage(this.image, this.originX, this.originY);
			short i;
			short j;

			if (this.threshold < this.maxPhase) {
				i = (short) (this.cellWidth * this.threshold);
				j = (short) (this.cellHeight * this.threshold);
			} else {
				i = this.remainingWidth;
				j = this.remainingHeight;
			}
			this.tileWidth = this.sourceWidth;
			this.tileHeight = this.sourceHeight;
			// x moves right and y moves up.
			g.setClipRect(this.startX + this.offsetX + i, this.startY + this.offsetY - j, this.tileWidth,
					this.tileHeight);
			g.drawImage(this.overlay, this.startX + i, this.startY - j);
			g.setClipRect(0, 0, GameView.getViewWidth(), GameView.getViewHeight());
		} else if (this.pattern == 4) {
			g.drawImage(this.image, this.originX, this.originY);
			short i;
			short j;

			if (this.threshold < this.maxPhase) {
				i = (short) (this.cellWidth * this.threshold);
				j = (short) (this.cellHeight * this.threshold);
			} else {
				i = this.remainingWidth;
				j = this.remainingHeight;
			}
			this.tileWidth = this.sourceWidth;
			this.tileHeight = this.sourceHeight;
			// x moves left and y moves down.
			g.setClipRect(this.startX + this.offsetX - i, this.startY + this.offsetY + j, this.tileWidth,
					this.tileHeight);
			g.drawImage(this.overlay, this.startX - i, this.startY + j);
			g.setClipRect(0, 0, GameView.getViewWidth(), GameView.getViewHeight());
		}
		// Post-increment compares the old threshold: the call made at threshold == maxPhase draws
		// the final position, then threshold is clamped and state set to 3, and later calls keep
		// drawing that final frame.
		if (this.threshold++ >= this.maxPhase) {
			this.threshold = this.maxPhase;
			this.state = 3;
		}
	}
}
