/*
 * Sprite transition that uncovers the base image from under the overlay along one edge: pattern 1
 * from the left, 2 from the right, 3 from the top, 4 from the bottom. layout picks a start edge
 * (startX, startY) and a per-phase step on the moving axis, setting the other axis's step to 0.
 * draw takes one of two routes. When the overlay is partial (as large as the sprite or the view on
 * some axis) it paints the image and shrinks the overlay's clip; otherwise it paints the overlay
 * and grows the image's clip. threshold counts phases, and state becomes 3 after the phase at
 * maxPhase.
 */
package com.DraviVik;

import com.PRIDARA.Graphics;

public final class SlideTransition extends Sprite {

	public SlideTransition(short id, byte type, byte variant, byte pattern, byte maxPhase) {
		super(id, type, variant, pattern, maxPhase);
		this.maxFrames = 7;
	}
	
	@Override
	public final void layout() {
		super.layout();
		// Prevents division by zero in the step calculations.
		if (this.maxPhase == 0) {
			this.maxPhase = 1;
		}
		this.partial = false;
		if (this.pattern == 1) {
			if (this.overlay != null) {
				this.overlayWidth = (short) this.overlay.getWidth();
				this.overlayHeight = (short) this.overlay.getHeight();
				// Any one of the four size tests makes the overlay partial, which switches draw to
				// clipping the overlay instead of the image.
				if ((this.overlayHeight >= this.height) || (this.overlayHeight >= GameView.getViewHeight())
						|| (this.overlayWidth >= this.width) || (this.overlayWidth >= GameView.getViewWidth())) {
					this.partial = true;
					// A negative clip coordinate means the overlay starts beyond the view's left
					// or top edge, so the visible edge, 0, is used as the start.
					if (this.clipX < 0) {
						this.startX = 0;
					} else {
						this.startX = this.clipX;
					}
					if (this.clipY < 0) {
						this.startY = 0;
					} else {
						this.startY = this.clipY;
					}
					// Steps span the overlay width capped at the view width; an overlay 300 wide
					// on a 240 view with maxPhase 4 gives 240/4+1 = 61.
					if (this.overlayWidth > GameView.getViewWidth()) {
						this.cellWidth = (short) (GameView.getViewWidth() / this.maxPhase + 1);
					} else {
						this.cellWidth = (short) (this.overlayWidth / this.maxPhase + 1);
					}
					// Horizontal patterns never step vertically.
					this.cellHeight = 0;
				} else {
					// Non-partial steps span the sprite's own width from its origin; width 100
					// with maxPhase 4 gives a step of 26.
					this.startX = this.originX;
					this.startY = this.originY;
					this.cellWidth = (short) (this.width / this.maxPhase + 1);
					this.cellHeight = 0;
				}
			}
		} else if (this.pattern == 2) {
			if (this.overlay != null) {
				this.overlayWidth = (short) this.overlay.getWidth();
				this.overlayHeight = (short) this.overlay.getHeight();
				if ((this.overlayHeight >= this.height) || (this.overlayHeight >= GameView.getViewHeight())
						|| (this.overlayWidth >= this.width) || (this.overlayWidth >= GameView.getViewWidth())) {
					this.partial = true;
					// Pattern 2 starts from the right edge of the visible overlay: the view's
					// right edge when the overlay begins left of it, otherwise clipX plus the
					// overlay width capped at the view width.
					if (this.clipX < 0) {
						this.startX = (short) (GameView.getViewWidth() + 0);
					} else {
						if (this.overlayWidth > GameView.getViewWidth()) {
							this.startX = (short) (this.clipX + GameView.getViewWidth());
						} else {
							this.startX = (short) (this.clipX + this.overlayWidth);
						}
					}
					if (this.clipY < 0) {
						this.startY = 0;
					} else {
						this.startY = this.clipY;
					}
					if (this.overlayWidth > GameView.getViewWidth()) {
						this.cellWidth = (short) (GameView.getViewWidth() / this.maxPhase + 1);
					} else {
						this.cellWidth = (short) (this.overlayWidth / this.maxPhase + 1);
					}
					this.cellHeight = 0;
				} else {
					this.startX = (short) (this.originX + this.width);
					this.startY = this.originY;
					this.cellWidth = (short) (this.width / this.maxPhase + 1);
					this.cellHeight = 0;
				}
			}
		} else if (this.pattern == 3) {
			// Pattern 3 mirrors pattern 1 on the vertical axis, stepping cellHeight and leaving
			// cellWidth at 0.
			if (this.overlay != null) {
				this.overlayWidth = (short) this.overlay.getWidth();
				this.overlayHeight = (short) this.overlay.getHeight();
				if ((this.overlayHeight >= this.height) || (this.overlayHeight >= GameView.getViewHeight())
						|| (this.overlayWidth >= this.width) || (this.overlayWidth >= GameView.getViewWidth())) {
					this.partial = true;
					if (this.clipX < 0) {
						this.startX = 0;
					} else {
						this.startX = this.clipX;
					}
					if (this.clipY < 0) {
						this.startY = 0;
					} else {
						this.startY = this.clipY;
					}
					if (this.overlayHeight > GameView.getViewHeight()) {
						this.cellHeight = (short) (GameView.getViewHeight() / this.maxPhase + 1);
					} else {
						this.cellHeight = (short) (this.overlayHeight / this.maxPhase + 1);
					}
					this.cellWidth = 0;
				} else {
					this.startX = this.originX;
					this.startY = this.originY;
					this.cellWidth = 0;
					this.cellHeight = (short) (this.height / this.maxPhase + 1);
				}
			}
		} else if (this.pattern == 4) {
			if (this.overlay != null) {
				this.overlayWidth = (short) this.overlay.getWidth();
				this.overlayHeight = (short) this.overlay.getHeight();
				if ((this.overlayHeight >= this.height) || (this.overlayHeight >= GameView.getViewHeight())
						|| (this.overlayWidth >= this.width) || (this.overlayWidth >= GameView.getViewWidth())) {
					this.partial = true;
					if (this.clipX < 0) {
						this.startX = 0;
					} else {
						this.startX = this.clipX;
					}
					// Pattern 4 starts from the bottom edge: the view's bottom when the overlay
					// begins above the view or is taller than it, otherwise clipY plus the overlay
					// height.
					if (this.clipY < 0) {
						this.startY = (short) (GameView.getViewHeight() + 0);
					} else {
						if (this.overlayHeight > GameView.getViewHeight()) {
							this.startY = (short) (GameView.getViewHeight() + 0);
						} else {
							this.startY = (short) (this.clipY + this.overlayHeight);
						}
					}
					if (this.overlayHeight > GameView.getViewHeight()) {
						this.cellHeight = (short) (GameView.getViewHeight() / this.maxPhase + 1);
					} else {
						this.cellHeight = (short) (this.overlayHeight / this.maxPhase + 1);
					}
					this.cellWidth = 0;
				} else {
					this.startX = this.originX;
					// Non-partial pattern 4 starts at the sprite's bottom edge, originY + height.
					this.startY = (short) (this.originY + this.height);
					this.cellWidth = 0;
					this.cellHeight = (short) (this.height / this.maxPhase + 1);
				}
			}
		}
	}

	@Override
	public final void draw(Graphics g) {
		if (this.overlay == null) {
			g.drawImage(this.image, this.originX, this.originY);
		} else if (this.pattern == 1) {
			if (this.partial) {
				g.drawImage(this.image, this.originX, this.originY);
				short m;

				// Recomputed on each frame: the overlay's size capped at the view's, used as the
				// clip extent.
				if (this.overlayWidth > GameView.getViewWidth()) {
					this.tileWidth = (short) GameView.getViewWidth();
				} else {
					this.tileWidth = this.overlayWidth;
				}
				if (this.overlayHeight > GameView.getViewHeight()) {
					this.tileHeight = (short) GameView.getViewHeight();
				} else {
					this.tileHeight = this.overlayHeight;
				}
				// The final phase uses the full tile width, so the overlay's clip width becomes 0
				// and the image is fully uncovered.
				if (this.threshold < this.maxPhase) {
					m = (short) (this.cellWidth * this.threshold);
				} else {
					m = this.tileWidth;
				}
				// The clip keeps only the part of the overlay right of startX + m, so the image
				// shows on the left; tile width 240 and step 61 leave 240, 179, 118, 57, then 0
				// pixels of overlay.
				g.setClipRect(this.startX + m, this.startY, this.tileWidth - m, this.tileHeight);
				g.drawImage(this.overlay, this.clipX, this.clipY);
				g.setClipRect(0, 0, GameView.getViewWidth(), GameView.getViewHeight());
			} else {
				this.tileWidth = this.width;
				this.tileHeight = this.height;
				g.drawImage(this.overlay, this.clipX, this.clipY);
				short tail;

				// The image clip grows from the sprite's left edge: width 100, maxPhase 4 and step
				// 26 give 0, 26, 52, 78, then 100.
				tail = this.threshold < this.maxPhase ? (short) (this.cellWidth * this.threshold) : this.tileWidth;
				g.setClipRect(this.startX, this.startY, tail, this.tileHeight);
				g.drawImage(this.image, this.originX, this.originY);
				g.setClipRect(0, 0, GameView.getViewWidth(), GameView.getViewHeight());
			}
		} else if (this.pattern == 2) {
			if (this.partial) {
				g.drawImage(this.image, this.originX, this.originY);
				short m;

				if (this.overlayWidth > GameView.getViewWidth()) {
					this.tileWidth = (short) GameView.getViewWidth();
				} else {
					this.tileWidth = this.overlayWidth;
				}
				if (this.overlayHeight > GameView.getViewHeight()) {
					this.tileHeight = (short) GameView.getViewHeight();
				} else {
					this.tileHeight = this.overlayHeight;
				}
				m = this.threshold < this.maxPhase ? (short) (this.cellWidth * this.threshold) : this.tileWidth;
				// The clip starts at startX - tileWidth and narrows from the right, so the overlay
				// retreats leftward and the image appears from the right edge.
				g.setClipRect(this.startX - this.tileWidth, this.startY, this.tileWidth - m, this.tileHeight);
				g.drawImage(this.overlay, this.clipX, this.clipY);
				g.setClipRect(0, 0, GameView.getViewWidth(), GameView.getViewHeight());
			} else {
				this.tileWidth = this.width;
				this.tileHeight = this.height;
				g.drawImage(this.overlay, this.clipX, this.clipY);
				short tail;

				if (this.threshold < this.maxPhase) {
					tail = (short) (this.cellWidth * this.threshold);
				} else {
					tail = this.tileWidth;
				}
				// The image clip's right edge stays at startX while its left edge moves left by
				// tail each phase.
				g.setClipRect(this.startX - tail, this.startY, tail, this.tileHeight);
				g.drawImage(this.image, this.originX, this.originY);
				g.setClipRect(0, 0, GameView.getViewWidth(), GameView.getViewHeight());
			}
		} else if (this.pattern == 3) {
			if (this.partial) {
				g.drawImage(this.image, this.originX, this.originY);
				short m;

				if (this.overlayWidth > GameView.getViewWidth()) {
					this.tileWidth = (short) GameView.getViewWidth();
				} else {
					this.tileWidth = this.overlayWidth;
				}
				if (this.overlayHeight > GameView.getViewHeight()) {
					this.tileHeight = (short) GameView.getViewHeight();
				} else {
					this.tileHeight = this.overlayHeight;
				}
				// Vertical counterpart of pattern 1: the overlay's clip starts m rows lower and
				// loses m rows of height.
				m = this.threshold < this.maxPhase ? (short) (this.cellHeight * this.threshold) : this.tileHeight;
				g.setClipRect(this.startX, this.startY + m, this.tileWidth, this.tileHeight - m);
				g.drawImage(this.overlay, this.clipX, this.clipY);
				g.setClipRect(0, 0, GameView.getViewWidth(), GameView.getViewHeight());
			} else {
				this.tileWidth = this.width;
				this.tileHeight = this.height;
				g.drawImage(this.overlay, this.clipX, this.clipY);
				short tail;

				if (this.threshold < this.maxPhase) {
					tail = (short) (this.cellHeight * this.threshold);
				} else {
					tail = this.tileHeight;
				}
				g.setClipRect(this.startX, this.startY, this.tileWidth, tail);
				g.drawImage(this.image, this.originX, this.originY);
				g.setClipRect(0, 0, GameView.getViewWidth(), GameView.getViewHeight());
			}
		} else if (this.pattern == 4) {
			if (this.partial) {
				g.drawImage(this.image, this.originX, this.originY);
				short m;

				if (this.overlayWidth > GameView.getViewWidth()) {
					this.tileWidth = (short) GameView.getViewWidth();
				} else {
					this.tileWidth = this.overlayWidth;
				}
				if (this.overlayHeight > GameView.getViewHeight()) {
					this.tileHeight = (short) GameView.getViewHeight();
				} else {
					this.tileHeight = this.overlayHeight;
				}
				m = this.threshold < this.maxPhase ? (short) (this.cellHeight * this.threshold) : this.tileHeight;
				// The clip's top stays at startY - tileHeight while its height shrinks, so the
				// overlay retreats upward and the image appears from the bottom.
				g.setClipRect(this.startX, this.startY - this.tileHeight, this.tileWidth, this.tileHeight - m);
				g.drawImage(this.overlay, this.clipX, this.clipY);
				g.setClipRect(0, 0, GameView.getViewWidth(), GameView.getViewHeight());
			} else {
				this.tileWidth = this.width;
				this.tileHeight = this.height;
				g.drawImage(this.overlay, this.clipX, this.clipY);
				short tail;

				if (this.threshold < this.maxPhase) {
					tail = (short) (this.cellHeight * this.threshold);
				} else {
					tail = this.tileHeight;
				}
				// The image clip grows upward from startY, the sprite's bottom edge.
				g.setClipRect(this.startX, this.startY - tail, this.tileWidth, tail);
				g.drawImage(this.image, this.originX, this.originY);
				g.setClipRect(0, 0, GameView.getViewWidth(), GameView.getViewHeight());
			}
		}
		// The call made at threshold == maxPhase draws the final frame; then threshold is held at
		// maxPhase and state set to 3.
		if (this.threshold++ >= this.maxPhase) {
			this.threshold = this.maxPhase;
			this.state = 3;
		}
	}
}
