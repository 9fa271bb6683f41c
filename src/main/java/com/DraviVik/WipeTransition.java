/*
 * Sprite transition that uncovers the base image as a rectangle growing from one corner: pattern 1
 * top-left, 2 bottom-right, 3 bottom-left, 4 top-right. layout picks the visible region (startX,
 * startY, visibleWidth, visibleHeight) and rounds its size up into per-phase steps on both axes.
 * In the partial case draw paints the image and then repaints the overlay over the L-shaped area
 * still covered, using two clip rectangles. Otherwise it paints the overlay and clips the image to
 * the growing corner rectangle. threshold advances once per draw, and state becomes 3 after the
 * phase at maxPhase.
 */
package com.DraviVik;

import com.PRIDARA.Graphics;

public final class WipeTransition extends Sprite {
	private short visibleWidth;
	private short visibleHeight;

	public WipeTransition(short id, byte type, byte variant, byte pattern, byte maxPhase) {
		super(id, type, variant, pattern, maxPhase);
		this.maxFrames = 11;
	}

	@Override
	public final void layout() {
		super.layout();
		// Keeps the division and remainder by maxPhase below defined.
		if (this.maxPhase == 0) {
			this.maxPhase = 1;
		}
		this.partial = false;
		if (this.overlay != null) {
			this.overlayWidth = (short) this.overlay.getWidth();
			this.overlayHeight = (short) this.overlay.getHeight();
			if ((this.overlayWidth >= GameView.getViewWidth())
					|| (this.overlayHeight >= GameView.getViewHeight())
					|| (this.overlayWidth >= this.width)
					|| (this.overlayHeight >= this.height)) {
				this.partial = true;
				// When the overlay starts beyond the left edge, the region begins at x 0 and spans
				// the whole view width; otherwise it begins at clipX and spans the overlay width
				// capped at the view width.
				if (this.clipX < 0) {
					this.startX = 0;
					this.visibleWidth = (short) GameView.getViewWidth();
				} else {
					this.startX = this.clipX;
					if (this.overlayWidth >= GameView.getViewWidth()) {
						this.visibleWidth = (short) GameView.getViewWidth();
					} else {
						this.visibleWidth = this.overlayWidth;
					}
				}
				if (this.clipY < 0) {
					this.startY = 0;
					this.visibleHeight = (short) GameView.getViewHeight();
				} else {
					this.startY = this.clipY;
					if (this.overlayHeight >= GameView.getViewHeight()) {
						this.visibleHeight = (short) GameView.getViewHeight();
					} else {
						this.visibleHeight = this.overlayHeight;
					}
				}
				// The step is visibleWidth / maxPhase rounded up: 100 wide with maxPhase 3 gives
				// 33 plus 1 = 34, so the edge moves 0, 34, 68, then 100 at the final phase.
				this.cellWidth = (short) (this.visibleWidth / this.maxPhase);
				if (this.visibleWidth % this.maxPhase != 0) {
					this.cellWidth++;
				}
				this.cellHeight = (short) (this.visibleHeight / this.maxPhase);
				if (this.visibleHeight % this.maxPhase != 0) {
					this.cellHeight++;
				}
			} else {
				// Non-partial regions are the sprite's own bounds at its origin.
				this.startX = this.originX;
				this.startY = this.originY;
				this.visibleWidth = this.width;
				this.visibleHeight = this.height;
				this.cellWidth = (short) (this.visibleWidth / this.maxPhase);
				if (this.visibleWidth % this.maxPhase != 0) {
					this.cellWidth++;
				}
				this.cellHeight = (short) (this.visibleHeight / this.maxPhase);
				if (this.visibleHeight % this.maxPhase != 0) {
					this.cellHeight++;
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
				short n;

				if (this.threshold < this.maxPhase) {
					m = (short) (this.cellWidth * this.threshold);
					n = (short) (this.cellHeight * this.threshold);
				} else {
					m = this.visibleWidth;
					n = this.visibleHeight;
				}
				// The overlay is repainted below row n and right of column m, leaving an m by n
				// rectangle at the top-left where the image shows.
				g.setClipRect(this.startX, this.startY + n, this.visibleWidth, this.visibleHeight - n);
				g.drawImage(this.overlay, this.clipX, this.clipY);
				g.setClipRect(0, 0, GameView.getViewWidth(), GameView.getViewHeight());
				// On the final phase m and n equal the visible size, so both clip rectangles are
				// empty and no overlay is repainted.
				g.setClipRect(this.startX + m, this.startY, this.visibleWidth - m, this.visibleHeight);
				g.drawImage(this.overlay, this.clipX, this.clipY);
				g.setClipRect(0, 0, GameView.getViewWidth(), GameView.getViewHeight());
			} else {
				g.drawImage(this.overlay, this.clipX, this.clipY);
				if (this.threshold < this.maxPhase) {
					this.tileWidth = (short) (this.cellWidth * this.threshold);
					this.tileHeight = (short) (this.cellHeight * this.threshold);
				} else {
					this.tileWidth = this.visibleWidth;
					this.tileHeight = this.visibleHeight;
				}
				// The image clip is a tileWidth by tileHeight rectangle anchored at the top-left
				// of the region.
				g.setClipRect(this.startX, this.startY, this.tileWidth, this.tileHeight);
				g.drawImage(this.image, this.originX, this.originY);
				g.setClipRect(0, 0, GameView.getViewWidth(), GameView.getViewHeight());
			}
		} else if (this.pattern == 2) {
			if (this.partial) {
				g.drawImage(this.image, this.originX, this.originY);
				short m;
				short n;

				if (this.threshold < this.maxPhase) {
					m = (short) (this.cellWidth * this.threshold);
					n = (short) (this.cellHeight * this.threshold);
				} else {
					m = this.visibleWidth;
					n = this.visibleHeight;
				}
				// Overlay is painted above row visibleHeight - n and left of column visibleWidth - m,
				// so image appears from the bottom-right corner.
				g.setClipRect(this.startX, this.startY, this.visibleWidth, this.visibleHeight - n);
				g.drawImage(this.overlay, this.clipX, this.clipY);
				g.setClipRect(0, 0, GameView.getViewWidth(), GameView.getViewHeight());
				g.setClipRect(this.startX, this.startY, this.visibleWidth - m, this.visibleHeight);
				g.drawImage(this.overlay, this.clipX, this.clipY);
				g.setClipRect(0, 0, GameView.getViewWidth(), GameView.getViewHeight());
			} else {
				g.drawImage(this.overlay, this.clipX, this.clipY);
				if (this.threshold < this.maxPhase) {
					this.tileWidth = (short) (this.cellWidth * this.threshold);
					this.tileHeight = (short) (this.cellHeight * this.threshold);
				} else {
					this.tileWidth = this.visibleWidth;
					this.tileHeight = this.visibleHeight;
				}
				// Anchored at the bottom-right corner: the clip starts visibleWidth - tileWidth
				// and visibleHeight - tileHeight into the region.
				g.setClipRect(this.startX + this.visibleWidth - this.tileWidth, this.startY
						+ this.visibleHeight - this.tileHeight, this.tileWidth, this.tileHeight);
				g.drawImage(this.image, this.originX, this.originY);
				g.setClipRect(0, 0, GameView.getViewWidth(), GameView.getViewHeight());
			}
		} else if (this.pattern == 3) {
			if (this.partial) {
				g.drawImage(this.image, this.originX, this.originY);
				short m;
				short n;

				if (this.threshold < this.maxPhase) {
					m = (short) (this.cellWidth * this.threshold);
					n = (short) (this.cellHeight * this.threshold);
				} else {
					m = this.visibleWidth;
					n = this.visibleHeight;
				}
				// The overlay is repainted in the left m columns only above row visibleHeight - n,
				// and everywhere right of column m, so the image shows in the bottom-left m by n
				// corner.
				g.setClipRect(this.startX, this.startY, m, this.visibleHeight - n);
				g.drawImage(this.overlay, this.clipX, this.clipY);
				g.setClipRect(0, 0, GameView.getViewWidth(), GameView.getViewHeight());
				g.setClipRect(this.startX + m, this.startY, this.visibleWidth - m, this.visibleHeight);
				g.drawImage(this.overlay, this.clipX, this.clipY);
				g.setClipRect(0, 0, GameView.getViewWidth(), GameView.getViewHeight());
			} else {
				g.drawImage(this.overlay, this.clipX, this.clipY);
				if (this.threshold < this.maxPhase) {
					this.tileWidth = (short) (this.cellWidth * this.threshold);
					this.tileHeight = (short) (this.cellHeight * this.threshold);
				} else {
					this.tileWidth = this.visibleWidth;
					this.tileHeight = this.visibleHeight;
				}
				// The clip is anchored at the region's left edge and bottom row.
				g.setClipRect(this.startX, this.startY + this.visibleHeight - this.tileHeight, this.tileWidth,
						this.tileHeight);
				g.drawImage(this.image, this.originX, this.originY);
				g.setClipRect(0, 0, GameView.getViewWidth(), GameView.getViewHeight());
			}
		} else if (this.pattern == 4) {
			if (this.partial) {
				g.drawImage(this.image, this.originX, this.originY);
				short m;
				short n;

				if (this.threshold < this.maxPhase) {
					m = (short) (this.cellWidth * this.threshold);
					n = (short) (this.cellHeight * this.threshold);
				} else {
					m = this.visibleWidth;
					n = this.visibleHeight;
				}
				// The overlay is repainted left of column visibleWidth - m and, in the right m
				// columns, below row n, so the image shows in the top-right m by n corner.
				g.setClipRect(this.startX, this.startY, this.visibleWidth - m, this.visibleHeight);
				g.drawImage(this.overlay, this.clipX, this.clipY);
				g.setClipRect(0, 0, GameView.getViewWidth(), GameView.getViewHeight());
				g.setClipRect(this.startX + this.visibleWidth - m, this.startY + n, m, this.visibleHeight - n);
				g.drawImage(this.overlay, this.clipX, this.clipY);
				g.setClipRect(0, 0, GameView.getViewWidth(), GameView.getViewHeight());
			} else {
				g.drawImage(this.overlay, this.clipX, this.clipY);
				if (this.threshold < this.maxPhase) {
					this.tileWidth = (short) (this.cellWidth * this.threshold);
					this.tileHeight = (short) (this.cellHeight * this.threshold);
				} else {
					this.tileWidth = this.visibleWidth;
					this.tileHeight = this.visibleHeight;
				}
				// The clip is anchored at the region's right edge and top row.
				g.setClipRect(this.startX + this.visibleWidth - this.tileWidth, this.startY, this.tileWidth,
						this.tileHeight);
				g.drawImage(this.image, this.originX, this.originY);
				g.setClipRect(0, 0, GameView.getViewWidth(), GameView.getViewHeight());
			}
		}
		// Post-increment compares the old threshold, so the draw made at maxPhase paints the fully
		// uncovered image before threshold is clamped and state set to 3.
		if (this.threshold++ >= this.maxPhase) {
			this.threshold = this.maxPhase;
			this.state = 3;
		}
	}
}
