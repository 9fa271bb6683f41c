/*
 * Slides an image into place over a number of frames, with an optional overlay image, and pages
 * across an image too large for the view. layout works out a start position, a final origin, a
 * per-frame step (cellWidth or cellHeight) and the frame count maxPhase from pattern (1 and 2 move
 * along x, 3 and 4 along y), type compared with variant, and alpha. draw then places the image at
 * start plus threshold steps until threshold reaches maxPhase, and at origin after that. layout
 * overwrites maxPhase, so it keeps the earlier value in savedFrames and reset restores it before
 * the next layout.
 */
package com.DraviVik;

import com.PRIDARA.Graphics;

public final class PageSlideEffect extends Sprite {
	/* object status */
	private byte savedFrames;
	/**
	 * Pixels the image moves between neighbouring pages; set at the top of layout and used only
	 * inside layout.
	 */
	private short stepSize;
	/**
	 * When set, draw moves the overlay by the same per-frame offset as the image instead of
	 * drawing it at clipX, clipY.
	 */
	private boolean clipped;
	/**
	 * Set by suppress; after the next layout the overlay is not drawn at all, and until then only
	 * its fixed-position draw is blocked.
	 */
	private boolean suppressed;

	public PageSlideEffect(short id, byte type, byte variant, byte pattern, byte maxPhase) {
		super(id, type, variant, pattern, maxPhase);

		// Both overlay flags start cleared; layout may set clipped again from the overlay size.
		maxFrames = 2;
		clipped = false;
		suppressed = false;
		if (variant > 1) {
			// When variant is above 1, alpha takes the type argument.
			alpha = type;
		}
	}

	/**
	 * Undoes what layout changed: alpha is taken from type again for variants above 1, and
	 * maxPhase is restored, so a following layout derives the same frame count as the first one.
	 */
	@Override
	public final void reset() {
		super.reset();
		if (variant > 1) {
			alpha = type;
		}
		maxPhase = savedFrames;
	}

	@Override
	public final void draw(Graphics g) {
		// Display mode 3 draws only the image at its start position; threshold and state are left
		// unchanged.
		if (ComicReader.displayMode == 3) {
			if (image != null) {
				//draws bitmap
				g.drawImage(image, startX, startY);
			}
		} else {
			// Without an overlay the first page is drawn straight at its final origin, though
			// threshold still advances below.
			if (overlay == null && type == 1) {
				g.drawImage(image, originX, originY);
			} else if (animated && (!animated || shakeOffset > 0)) {
				// Reached only when animated is set and shakeOffset is positive, which happens
				// once the slide has ended and the counter below has started.
				drawShake(g);
			} else {
				// Offset for the current frame is the step times the frame number, e.g. cellWidth
				// -21 and threshold 4 put the image 84 pixels left of its start.
				short cx = (short)(cellWidth * threshold);
				short cy = (short)(cellHeight * threshold);
				// Partial layout: the overlay is drawn only while clipped and still sliding,
				// moving with the image and drawn first so it lies beneath it.
				if (partial) {
					if (threshold < maxPhase) {
						if (variant == 1 && clipped && overlay != null) {
							g.drawImage(overlay, cx + clipX, cy + clipY);
						}
						g.drawImage(image, cx + startX, cy + startY);
					} else {
						// Once the slide ends, this path draws only the image at origin and no
						// overlay.
						g.drawImage(image, originX, originY);
					}
				} else {
					// Non-partial layout: the overlay follows the image while clipped and sliding,
					// and otherwise sits at clipX, clipY unless suppressed.
					if (variant == 1 && overlay != null) {
						if (clipped && threshold < maxPhase) {
								g.drawImage(overlay, cx + clipX, cy + clipY);
						} else {
							if (!suppressed) {
								g.drawImage(overlay, clipX, clipY);
							}
						}
					}
					if (threshold < maxPhase) {
						// draw the image at the current animation step
						g.drawImage(image, cx + startX, cy + startY);
					} else {
						// Past the last frame the image is drawn exactly at origin, so the step
						// rounded up in layout never leaves it off its end position.
						g.drawImage(image, originX, originY);
					}
				}
			}
			// The test uses threshold before the increment, so it passes only once threshold had
			// already gone past maxPhase; clamping back to maxPhase lets the next call step past
			// again, so from then on this block runs every second call.
			if (threshold++ > maxPhase) {
				threshold = maxPhase;
				// With animation, the end of the slide starts a counter: fast mode is switched on
				// at its first tick, and the method returns early, leaving state alone, until
				// shakeOffset reaches shakeTimer.
				if (animated) {
					if (shakeOffset == 0) {
						setFastMode(true);
					}
					shakeOffset++;
					if (shakeOffset < shakeTimer) {
						return;
					}
					// Fast mode is turned off only if state had not reached 3 yet; pinning
					// shakeOffset at shakeTimer lets later calls go straight through to state 3.
					if (state < 3) {
						setFastMode(false);
					}
					shakeOffset = shakeTimer;
				}
				state = 3;
			}
		}
	}

	@Override
	public final void layout() {
		super.layout();

		// distance scrolled per page
		if (variant >= 2) {
			if (pattern == 1 || pattern == 2) {
				// Overflow beyond the view is split over variant - 1 pages, e.g. width 600, view 240,
				// variant 4 gives 120 per page. With variant 1 the step is the whole width or height.
				stepSize = (short)((width - GameView.getViewWidth()) / (variant - 1));
			} else if (pattern == 3 || pattern == 4) {
				// Vertical patterns split the height overflow the same way; a pattern outside 1 to
				// 4 leaves stepSize unchanged.
				stepSize = (short)((height - GameView.getViewHeight()) / (variant - 1));
			}
		} else if (pattern == 1 || pattern == 2) {
			stepSize = width;
		} else if (pattern == 3 || pattern == 4) {
			stepSize = height;
		}
		// Only the single-page branches below can set partial again, so a multi-page layout always
		// ends with it cleared.
		partial = false;
		// Taken before the branches below replace maxPhase with a count derived from the step
		// size.
		savedFrames = maxPhase;
		// An image that fits the view is forced to type 1 and variant 1, so it takes the single-page
		// branches below.
		if (width <= GameView.getViewWidth() && height <= GameView.getViewHeight()) {
			type = 1;
			variant = 1;
		}

		// Multi-page scrolling of an image larger than the view on at least one side. alpha
		// against type picks the direction: the origin lies stepSize one way or the other from the
		// start. alpha 0 parks the first or last page at its resting place with zero steps, so it
		// does not move.
		if (variant > 1) {
			// Pattern 2 at rest: the first page shows the left edge at x 0, the last page the
			// right edge at view width minus width, both centred vertically.
			if (pattern == 2) {
				if (alpha == 0) {
					if (type == 1) {
						startX = (short)(originX = 0);
						startY = (short)(originY = (short)((GameView.getViewHeight() - height) / 2));
						cellWidth = 0;
						cellHeight = 0;
					} else if (type == variant) {
						startX = (short)(originX = (short)(GameView.getViewWidth() - width));
						startY = (short)(originY = (short)((GameView.getViewHeight() - height) / 2));
						cellWidth = 0;
						cellHeight = 0;
					}

				} else if (alpha > type) {
					startX = (short)(0 - (width - GameView.getViewWidth()) + (variant - type - 1 + 1) * stepSize);
					startY = (short)((GameView.getViewHeight() - height) / 2);
					// First page, ending at x 0. The step is rounded up by one and maxPhase is
					// then recomputed as whole steps over the distance, rounded up. Width 600,
					// view 240, variant 4, maxPhase 10: stepSize 120, startX -360 + 2 * 120 =
					// -120, cellWidth 13, and 120 / 13 is 9 remainder 3, so maxPhase becomes 10.
					if (type == 1) {
						startX = (short)(0 - (width - GameView.getViewWidth()) + (variant - type - 1 + 0) * stepSize);
						startY = (short)((GameView.getViewHeight() - height) / 2);
						originX = 0;
						originY = startY;
						if (maxPhase == 0) {
							maxPhase = 1;
						}
						cellWidth = (short)(stepSize / maxPhase + 1);
						// A zero step would make the division and remainder below throw
						// ArithmeticException, so it becomes 1.
						if (cellWidth == 0) {
							cellWidth = 1;
						}
						int temp = originX - startX;
						maxPhase = (byte)Math.abs((int)(temp / cellWidth));
						if (temp % cellWidth != 0) {
							maxPhase++;
						}
						cellHeight = 0;
					} else {
						startX = (short)(0 - (width - GameView.getViewWidth()) + (variant - type - 1 + 0) * stepSize);
						startY = (short)((GameView.getViewHeight() - height) / 2);
						originX = (short)(startX + stepSize);
						originY = startY;
						if (maxPhase == 0) {
							maxPhase = 1;
						}
						cellWidth = (short)((originX - startX) / maxPhase + 1);
						cellHeight = 0;
					}
				} else if (alpha < type) {

					startX = (short)(0 - (short)((type - 2) * stepSize));
					startY = (short)((GameView.getViewHeight() - height) / 2);
					// Last page, ending at the right edge. Width 600, view 240, variant and type
					// 4, maxPhase 10: startX -240, originX -360, cellWidth -11, temp -120; -120 /
					// -11 is 10 with remainder -10, so maxPhase becomes 11.
					if (type == variant) {
						originX = (short)(GameView.getViewWidth() - width);
						originY = startY;
						if (maxPhase == 0) {
							maxPhase = 1;
						}
						// Moving left gives a negative step, (0 - 120) / 10 + 1 = -11; a quotient
						// of -1 would give 0, which the guard turns into 1.
						cellWidth = (short)((0 - stepSize) / maxPhase + 1);
						if (cellWidth == 0) {
							cellWidth = 1;
						}
						int temp = originX - startX;
						maxPhase = (byte)Math.abs((temp) / cellWidth);
						if (temp % cellWidth != 0) {
							maxPhase++;
						}
						cellHeight = 0;
					} else {
						// Middle pages move exactly stepSize to the left.
						originX = (short)(startX - stepSize);
						originY = startY;
						if (maxPhase == 0) {
							maxPhase = 1;
						}
						cellWidth = (short)((originX - startX) / maxPhase + 1);
						cellHeight = 0;
					}
				}
			} else if (pattern == 1) {
				// Pattern 1 mirrors pattern 2: the first page rests at the right edge and the last
				// at x 0.
				if (alpha == 0) {
					if (type == 1) {
						startX = (short)(originX = (short)(GameView.getViewWidth() - width));
						startY = (short)(originY = (short)((GameView.getViewHeight() - height) / 2));
						cellWidth = 0;
						cellHeight = 0;
					} else if (type == variant) {
						originX = 0;
						startX = 0;
						startY = (short)(originY = (short)((GameView.getViewHeight() - height) / 2));
						cellWidth = 0;
						cellHeight = 0;
					}
				} else if (alpha > type) {
					startX = (short)(0 - (short)((type - 2 + 1 - 1) * stepSize));
					startY = (short)((GameView.getViewHeight() - height) / 2);
					// Here the first page ends at the right edge and moves left with a negative
					// step, with maxPhase recomputed as in pattern 2.
					if (type == 1) {
						startX = (short)(0 - (short)((variant - type - 1) * stepSize));
						originX = (short)(GameView.getViewWidth() - width);
						originY = startY;
						if (maxPhase == 0) {
							maxPhase = 1;
						}
						cellWidth = (short)((0 - stepSize) / maxPhase + 1);
						if (cellWidth == 0) {
							cellWidth = 1;
						}
						int temp = originX - startX;
						maxPhase = (byte)Math.abs((temp) / cellWidth);
						if (temp % cellWidth != 0) {
							maxPhase++;
						}
						cellHeight = 0;
					} else {
						originX = (short)(startX - stepSize);
						originY = startY;
						if (maxPhase == 0) {
							maxPhase = 1;
						}
						cellWidth = (short)((originX - startX) / maxPhase + 1);
						cellHeight = 0;
					}
				} else if (alpha < type) {
					startX = (short)(0 - (width - GameView.getViewWidth()) + (variant - type - 1 + 1 - 1) * stepSize);
					startY = (short)((GameView.getViewHeight() - height) / 2);
					// The last page ends at x 0, moving right with a positive step.
					if (type == variant) {
						startX = (short)(0 - (width - GameView.getViewWidth()) + (variant - 2) * stepSize);
						startY = (short)((GameView.getViewHeight() - height) / 2);
						originX = 0;
						originY = startY;
						if (maxPhase == 0) {
							maxPhase = 1;
						}
						cellWidth = (short)(stepSize / maxPhase + 1);
						if (cellWidth == 0) {
							cellWidth = 1;
						}
						int temp = originX - startX;
						maxPhase = (byte)Math.abs((temp) / cellWidth);
						if (temp % cellWidth != 0) {
							maxPhase++;
						}
						cellHeight = 0;
					} else {
						originX = (short)(startX + stepSize);
						originY = startY;
						if (maxPhase == 0) {
							maxPhase = 1;
						}
						cellWidth = (short)((originX - startX) / maxPhase + 1);
						cellHeight = 0;
					}
				}
			} else if (pattern == 4) {
				// Pattern 4 at rest: the first page shows the top edge at y 0, the last the bottom
				// edge, both centred horizontally.
				if (alpha == 0) {
					if (type == 1) {
						startX = (short)(originX = (short)((GameView.getViewWidth() - width) / 2));
						originY = 0;
						startY = 0;
						cellWidth = 0;
						cellHeight = 0;
					} else if (type == variant) {
						startX = (short)(originX = (short)((GameView.getViewWidth() - width) / 2));
						startY = (short)(originY = (short)(GameView.getViewHeight() - height));
						cellWidth = 0;
						cellHeight = 0;
					}
				} else if (alpha > type) {
					startX = (short)((GameView.getViewWidth() - width) / 2);
					startY = (short)(0 - (height - GameView.getViewHeight()) + (variant - type - 1) * stepSize);
					// First page ends at y 0, moving down with a positive cellHeight; cellWidth is
					// zero so x stays fixed.
					if (type == 1) {
						originX = (short)startX;
						originY = 0;
						cellWidth = 0;
						if (maxPhase == 0) {
							maxPhase = 1;
						}
						cellHeight = (short)(stepSize / maxPhase + 1);
						if (cellHeight == 0) {
							cellHeight = 1;
						}
						int temp = originY - startY;
						maxPhase = (byte)Math.abs((temp) / cellHeight);
						if (temp % cellHeight != 0) {
							maxPhase++;
						}
					} else {
						originX = (short)startX;
						originY = (short)(startY + stepSize);
						if (maxPhase == 0) {
							maxPhase = 1;
						}
						cellWidth = 0;
						cellHeight = (short)((originY - startY) / maxPhase + 1);
					}

				} else if (alpha < type) {
					startX = (short)((GameView.getViewWidth() - width) / 2);
					startY = (short)(0 - (short)((type - 2) * stepSize));
					// Last page ends at view height minus height, moving up with a negative step.
					if (type == variant) {
						originX = (short)startX;
						originY = (short)(GameView.getViewHeight() - height);
						cellWidth = 0;
						if (maxPhase == 0) {
							maxPhase = 1;
						}
						cellHeight = (short)((0 - stepSize) / maxPhase + 1);
						if (cellHeight == 0) {
							cellHeight = 1;
						}
						int temp = originY - startY;
						maxPhase = (byte)Math.abs((temp) / cellHeight);
						if (temp % cellHeight != 0) {
							maxPhase++;
						}
					} else {
						originX = (short)startX;
						originY = (short)(startY - stepSize);
						if (maxPhase == 0) {
							maxPhase = 1;
						}
						cellWidth = 0;
						cellHeight = (short)((originY - startY) / maxPhase + 1);
					}
				}
			} else if (pattern == 3) {
				// Pattern 3 mirrors pattern 4: the first page rests at the bottom edge and the
				// last at y 0.
				if (alpha == 0) {
					if (type == 1) {
						startX = (short)(originX = (short)((GameView.getViewWidth() - width) / 2));
						startY = (short)(originY = (short)(GameView.getViewHeight() - height));
						cellWidth = 0;
						cellHeight = 0;
					} else if (type == variant) {
						startX = (short)(originX = (short)((GameView.getViewWidth() - width) / 2));
						originY = 0;
						startY = 0;
						cellWidth = 0;
						cellHeight = 0;
					}
				} else if (alpha > type) {
					startX = (short)((GameView.getViewWidth() - width) / 2);
					startY = (short)(0 - (short)((type - 2 + 1 - 1) * stepSize));
					// First page ends at the bottom edge, moving up with a negative step.
					if (type == 1) {
						startY = (short)(0 - (short)((variant - type - 1) * stepSize));
						originX = (short)startX;
						originY = (short)(GameView.getViewHeight() - height);
						cellWidth = 0;
						if (maxPhase == 0) {
							maxPhase = 1;
						}
						cellHeight = (short)((0 - stepSize) / maxPhase + 1);
						if (cellHeight == 0) {
							cellHeight = 1;
						}
						int temp = originY - startY;
						maxPhase = (byte)Math.abs((temp) / cellHeight);
						if (temp % cellHeight != 0) {
							maxPhase++;
						}
					} else {
						originX = (short)startX;
						originY = (short)(startY - stepSize);
						if (maxPhase == 0) {
							maxPhase = 1;
						}
						cellWidth = 0;
						cellHeight = (short)((originY - startY) / maxPhase + 1);
					}
				} else if (alpha < type) {
					startX = (short)((GameView.getViewWidth() - width) / 2);
					startY = (short)(0 - (height - GameView.getViewHeight()) + (variant - type - 1 + 1 - 1) * stepSize);
					// Last page ends at y 0, moving down with a positive step.
					if (type == variant) {
						startY = (short)(0 - (height - GameView.getViewHeight()) + (variant - 2) * stepSize);
						originX = (short)startX;
						originY = 0;
						cellWidth = 0;
						if (maxPhase == 0) {
							maxPhase = 1;
						}
						cellHeight = (short)(stepSize / maxPhase + 1);
						if (cellHeight == 0) {
							cellHeight = 1;
						}
						int temp = originY - startY;
						maxPhase = (byte)Math.abs((temp) / cellHeight);
						if (temp % cellHeight != 0) {
							maxPhase++;
						}
					} else {
						originX = (short)startX;
						originY = (short)(startY + stepSize);
						if (maxPhase == 0) {
							maxPhase = 1;
						}
						cellWidth = 0;
						cellHeight = (short)((originY - startY) / maxPhase + 1);
					}
				}
			}
		} else if (pattern == 1) {
			// Single-page slide; variant is at most 1 here. An overlay larger than the view or the
			// image on either axis makes the layout partial and clipped, and one exactly as tall
			// as the image makes it clipped alone.
			if (overlayHeight > GameView.getViewHeight() || overlayHeight > height || overlayWidth > GameView.getViewWidth() || overlayWidth > width) {
				partial = true;
				clipped = true;
			}
			if (overlayHeight == height) {
				clipped = true;
			}
			// For type 1 this is -width, just off the left edge of the view; each further type
			// starts one view width further right.
			startX = (short)((type - 1) * GameView.getViewWidth() - width);
			startY = (short)((GameView.getViewHeight() - height) / 2);
			// Pages before variant slide a full view width to the right.
			if (type < variant) {
				// x-direction
				originX = (short)(startX + GameView.getViewWidth());
				originY = startY;
				if (maxPhase == 0) {
					maxPhase = 1;
				}
				cellWidth = (short)((originX - startX) / maxPhase + 1);
				cellHeight = 0;
			} else if (type == variant) {
				// With variant 1 the image slides to the centre: view 240, width 200, maxPhase 10
				// give startX -200, originX 20 and cellWidth 220 / 10 + 1 = 23.
				if (variant == 1) {
					// x-direction
					originX = (short)((GameView.getViewWidth() - width) / 2);
					originY = (short)((GameView.getViewHeight() - height) / 2);
					if (maxPhase == 0) {
						maxPhase = 1;
					}
					cellWidth = (short)((originX - startX) / maxPhase + 1);
				} else {
					// Reached only when variant is below 1, since 1 takes the branch above and
					// larger values the multi-page branch; the image ends at x 0 with maxPhase
					// recomputed from the rounded step.
					originX = 0;
					originY = startY;
					if (maxPhase == 0) {
						maxPhase = 1;
					}
					cellWidth = (short)(GameView.getViewWidth() / maxPhase + 1);
					if (cellWidth == 0) {
						cellWidth = 1;
					}
					int temp = originX - startX;
					maxPhase = (byte)Math.abs(temp / cellWidth);
					if (temp % cellWidth != 0) {
						maxPhase++;
					}
				}
				cellHeight = 0;
			} else {
				// A page past variant does not move; it stays centered.
				originX = (short)((GameView.getViewWidth() - width) / 2);
				originY = (short)((GameView.getViewHeight() - height) / 2);
				cellWidth = 0;
				cellHeight = 0;
			}
		} else if (pattern == 2) {
			if (overlayHeight > GameView.getViewHeight() || overlayHeight > height || overlayWidth > GameView.getViewWidth() || overlayWidth > width) {
				partial = true;
				clipped = true;
			}
			if (overlayHeight == height) {
				clipped = true;
			}
			// Mirror of pattern 1: type 1 starts at the view width, just off the right edge, and
			// later types start further left.
			startX = (short)(GameView.getViewWidth() - (type - 1) * GameView.getViewWidth());
			startY = (short)((GameView.getViewHeight() - height) / 2);				
			if (type < variant) {
				// x-direction
				originX = (short)(startX -GameView. getViewWidth());
				originY = startY;
				if (maxPhase == 0) {
					maxPhase = 1;
				}
				cellWidth = (short)((originX - startX) / maxPhase + 1);
				cellHeight = 0;
			} else if (type == variant) {
				if (variant == 1) {
					// x-direction
					originX = (short)((GameView.getViewWidth() - width) / 2);
					originY = (short)((GameView.getViewHeight() - height) / 2);
					if (maxPhase == 0) {
						maxPhase = 1;
					}
					// The step is negative here: view 240, width 200, maxPhase 10 give startX 240,
					// originX 20 and cellWidth -220 / 10 + 1 = -21.
					cellWidth = (short)((originX - startX) / maxPhase + 1);
				} else {
					originX = (short)((type - 1) * GameView.getViewWidth() - width);
					originY = startY;
					if (maxPhase == 0) {
						maxPhase = 1;
					}
					cellWidth = (short)((0 - GameView.getViewWidth()) / maxPhase + 1);					
					int temp = startX - originX;
					if (cellWidth == 0) {
						cellWidth = 1;
					}
					maxPhase = (byte)Math.abs(temp / cellWidth);
					if (temp % cellWidth != 0) {
						maxPhase++;
					}
				}
				cellHeight = 0;
			} else {
				originX = (short)((GameView.getViewWidth() - width) / 2);
				originY = (short)((GameView.getViewHeight() - height) / 2);
				cellWidth = 0;
				cellHeight = 0;
			}
		} else if (pattern == 3) {
			// vertical slide
			if (overlayWidth > GameView.getViewWidth() || overlayWidth > width || overlayHeight > GameView.getViewHeight() || overlayHeight > height) {
				partial = true;
				clipped = true;
			}
			// Vertical patterns test the overlay width for equality instead of its height.
			if (overlayWidth == width) {
				clipped = true;
			}
			startX = (short)((GameView.getViewWidth() - width) / 2);
			// For type 1 this is -height, just above the view, so the image slides down.
			startY = (short)((type - 1) * GameView.getViewHeight() - height);
			if (type < variant) {
				originX = startX;
				originY = (short)(startY + GameView.getViewHeight());
				if (maxPhase == 0) {
					maxPhase = 1;
				}
				cellWidth = 0;
				cellHeight = (short)((originY - startY) / maxPhase + 1);
			} else if (type == variant) {
				if (variant == 1) {
					// x-direction
					originX = (short)((GameView.getViewWidth() - width) / 2);
					originY = (short)((GameView.getViewHeight() - height) / 2);
					if (maxPhase == 0) {
						maxPhase = 1;
					}
					cellWidth = 0;
					cellHeight = (short)((originY - startY) / maxPhase + 1);
				} else {
					originX = startX;
					originY = 0;
					cellWidth = 0;
					if (maxPhase == 0) {
						maxPhase = 1;
					}
					cellHeight = (short)(GameView.getViewHeight() / maxPhase + 1);
					if (cellHeight == 0) {
						cellHeight = 1;
					}
					int temp = originY - startY;
					maxPhase = (byte)Math.abs(temp / cellHeight);
					if (temp % cellHeight != 0) {
						maxPhase++;
					}
				}
			} else {
				originX = (short)((GameView.getViewWidth() - width) / 2);
				originY = (short)((GameView.getViewHeight() - height) / 2);
				cellWidth = 0;
				cellHeight = 0;
			}
		} else if (pattern == 4) {
			// vertical slide
			if (overlayWidth > GameView.getViewWidth() || overlayWidth > width || 
			overlayHeight > GameView.getViewHeight() || overlayHeight > height){
				partial = true;
				clipped = true;
			}
			if (overlayWidth == width){
				clipped = true;
			}
			startX = (short)((GameView.getViewWidth() - width) / 2);
			// For type 1 this is the view height, just below the view, so the image slides up.
			startY = (short)(GameView.getViewHeight() - (type - 1) * GameView.getViewHeight());

			if (type < variant) {
				originX = startX;
				originY = (short)(startY - GameView.getViewHeight());
				if (maxPhase == 0) {
					maxPhase = 1;
				}
				cellWidth = 0;
				cellHeight = (short)((originY - startY) / maxPhase + 1);
			} else if (type == variant) {
				if (variant == 1) {
					// x-direction
					originX = (short)((GameView.getViewWidth() - width) / 2);
					originY = (short)((GameView.getViewHeight() - height) / 2);
					if (maxPhase == 0) {
						maxPhase = 1;
					}
					cellWidth = 0;
					cellHeight = (short)((originY - startY) / maxPhase + 1);
				} else {
					originX = startX;
					originY = (short)((type - 1) * GameView.getViewHeight() - height);
					cellWidth = 0;
					if (maxPhase == 0) {
						maxPhase = 1;
					}
					// Sliding up gives a negative step, and temp is taken as start minus origin
					// here.
					cellHeight = (short)((0 - GameView.getViewHeight()) / maxPhase + 1);
					int temp = startY - originY;
					if (cellHeight == 0) {
						cellHeight = 1;
					}
					maxPhase = (byte)Math.abs(temp / cellHeight);
					if (temp % cellHeight != 0) {
						maxPhase++;
					}
				}
			} else {
				originX = (short)((GameView.getViewWidth() - width) / 2);
				originY = (short)((GameView.getViewHeight() - height) / 2);
				cellWidth = 0;
				cellHeight = 0;
			}
		}
		
		// Done after every branch so none of them can leave clipped set on a suppressed effect.
		if (suppressed) {
			clipped = false;
		}
	}

	/**
	 * Only sets the flag; clipped is cleared at the next layout.
	 */
	public final void suppress() {
		suppressed = true;
	}
}
