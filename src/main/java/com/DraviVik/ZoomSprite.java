/*
 * Animates a sprite that grows or shrinks around the view center by stepping through a table of
 * scale fractions. layout picks the starting fraction and base size from the pattern. Each draw
 * paints the bitmap prepared earlier, moves the scale index by stepSize pairs and rescales for the
 * next call. Patterns 1 and 2 zoom one way and stop in state 3 after maxPhase steps, while
 * patterns 3 and 4 reverse direction once before stopping.
 */
package com.DraviVik;

import com.PRIDARA.BitmapImage;
import com.PRIDARA.Graphics;

public final class ZoomSprite extends Sprite
{  
    // scale factors as numerator/denominator pairs
    private static byte SCALE_STEPS[] = {
    	/*  0 */ 2, 1, 
    	/*  2 */ 19, 10, 
    	/*  4 */ 18, 10, 
    	/*  6 */ 17, 10, 
    	/*  8 */ 16, 10, 
    	/* 10 */ 15, 10, 
    	/* 12 */ 14, 10, 
    	/* 14 */ 13, 10, 
    	/* 16 */ 12, 10, 
    	/* 18 */ 11, 10, 
    	/* 20 */  1, 1 
    	};
    /**
     * Even index into SCALE_STEPS; the pair at scaleIndex and scaleIndex + 1 is the current
     * fraction, from 2/1 at 0 to 1/1 at 20.
     */
    private byte scaleIndex;
    /**
     * Pairs moved per draw, so scaleIndex changes by stepSize * 2.
     */
    private byte stepSize;
    /**
     * Phase for patterns 3 and 4: 1 at first, 2 after the single reversal.
     */
    private byte direction;   
    
    /**
     * Unscaled size that the fractions are applied to.
     */
    private short baseWidth;
    private short baseHeight;
    private short drawWidth;
    private short drawHeight;
    private BitmapImage bitmap;
    
    public ZoomSprite( short id, byte type, byte variant, 
                            byte pattern, byte maxPhase ) {
    	super(id, type, variant, 
                pattern, maxPhase);
        maxFrames = 12;                    
    }
    
    @Override
    public final void reset()
    {
        super.reset();
        bitmap = null; 
        // Drops the scaled bitmap and requests a garbage collection.
        java.lang.System.gc();         
    }
    
    @Override
    public final void draw(Graphics g)
    {
        if (bitmap != null) {
        	// Draws the bitmap prepared by the previous call or by layout; the next one is
        	// prepared below.
        	g.drawImage(bitmap, startX, startY);
        }
        
	    if (pattern == 1) {
	        // Pattern 1 moves toward index 0, the 2/1 pair, so the image grows; pattern 2 moves
	        // toward 1/1 and shrinks. Both are clamped to the first and last pairs.
	        scaleIndex -= stepSize * 2;
	        if (scaleIndex < 0) {
	            scaleIndex = 0;
	        }
	    } else
	    
	    if (pattern == 2) {
	        scaleIndex += stepSize * 2;
	        // SCALE_STEPS.length - 2 is 20, the index of the last pair.
	        if (scaleIndex >= SCALE_STEPS.length - 2) {
	            scaleIndex = (byte)(SCALE_STEPS.length - 2);
	        }          
	    } else
	
	    if (pattern == 3) {
	        if (direction == 1) {
	            scaleIndex -= stepSize * 2;
	            if (scaleIndex < 0) {
	                scaleIndex = 0;
	            }	            
	        } else if (direction == 2) {
	            scaleIndex += stepSize * 2;
	            if (scaleIndex >= SCALE_STEPS.length - 2) {
	                scaleIndex = (byte)(SCALE_STEPS.length - 2);
	            }            	        	
	        }         
	    } else

	    if (pattern == 4) {
	        if (direction == 1) {
	            scaleIndex += stepSize * 2;
	            if (scaleIndex >= SCALE_STEPS.length - 2) {
	                scaleIndex = (byte)(SCALE_STEPS.length - 2);
	            }            	        	
	        } else if (direction == 2) {
	            scaleIndex -= stepSize * 2;
	            if (scaleIndex < 0) {
	                scaleIndex = 0;
	            }	            
	        }         
	    }
	    
        // threshold counts draws. After maxPhase draws, patterns 1 and 2 stop in state 3; patterns
        // 3 and 4 instead reverse once, reset the count and take the current width and height as
        // the new base.
        if(threshold++ >= maxPhase) {
			if (pattern == 1 || pattern == 2 ) {
				threshold = maxPhase;
				state = 3;
			} else if (direction == 1) {
			    direction = 2;
			    threshold = 0;
			    baseWidth = width;
			    baseHeight = height;            
				
			} else {
				threshold = maxPhase;
				state = 3;
			}
            
		} else {

		    if (pattern == 1 || pattern == 2) {
		        // E.g. base width 100 at index 4 gives 100 * 18 / 10 = 180.
		        drawWidth = (short) (baseWidth * SCALE_STEPS[scaleIndex] / SCALE_STEPS[scaleIndex + 1]);
		        drawHeight = (short) (baseHeight * SCALE_STEPS[scaleIndex] / SCALE_STEPS[scaleIndex + 1]);
		        bitmap = Utils.scaleImage(image, drawWidth, drawHeight);
		    } else 

		    if (pattern == 3 || pattern == 4) {
		        drawWidth = (short) (baseWidth * SCALE_STEPS[scaleIndex] / SCALE_STEPS[scaleIndex + 1]);
		        drawHeight = (short) (baseHeight * SCALE_STEPS[scaleIndex] / SCALE_STEPS[scaleIndex + 1]);
	            // The first phase of patterns 3 and 4 scales the overlay when one is set; the
	            // second phase scales the main image.
	            if (direction == 1 && overlay != null) {
			        bitmap = Utils.scaleImage(overlay, drawWidth, drawHeight);
	            } else {
			        bitmap = Utils.scaleImage(image, drawWidth, drawHeight);
	            }
		    } else {
		    	return;
		    }

		    // Centers the scaled bitmap in the view.
		    startX = (short) (GameView.getViewWidth()/2 - drawWidth/2);
		    startY = (short) (GameView.getViewHeight()/2 - drawHeight/2);
		}
    }

    @Override
    public final void layout()
    {
        super.layout();
        
        if (maxPhase == 0) {
            // Keeps the division in the step size below from dividing by zero.
            maxPhase = (byte)1;
        }
        
        // Spreads the 22 entries over maxPhase draws, e.g. maxPhase 5 gives 22 / 10 = 2, so each
        // draw moves 4 indices; a result of 0 or less becomes 1.
        stepSize = (byte)(SCALE_STEPS.length/(maxPhase*2));
        if (stepSize <= 0) {
            stepSize = 1;
        }
        
        if (pattern == 1) {
            // Pattern 1 starts at 1/1 and pattern 2 at 2/1.
            scaleIndex = 20;
		    baseWidth = width;
		    baseHeight = height;
            
        } else 
            
        if (pattern == 2) {
            scaleIndex = 0;
		    baseWidth = width;
		    baseHeight = height;
            
        } else 
        
        if (pattern == 3) {
            scaleIndex = 20;
		    direction = 1;
		    // Patterns 3 and 4 take the overlay size as their first-phase base when an overlay
		    // exists.
		    if (overlay != null) {
			    baseWidth = overlayWidth;
			    baseHeight = overlayHeight;
		    } else {
		    	baseWidth = width;
		    	baseHeight = height;
		    }
        } else 
        
        if (pattern == 4) {
            scaleIndex = 0;
		    direction = 1;
		    if (overlay != null) {
			    baseWidth = overlayWidth;
			    baseHeight = overlayHeight;
		    } else {
		    	baseWidth = width;
		    	baseHeight = height;
		    }
        } 
        
	    drawWidth = (short) (baseWidth * SCALE_STEPS[scaleIndex] / SCALE_STEPS[scaleIndex + 1]);
	    drawHeight = (short) (baseHeight * SCALE_STEPS[scaleIndex] / SCALE_STEPS[scaleIndex + 1]);
	    
	    // The initial bitmap scales the main image in every pattern.
	    bitmap = Utils.scaleImage(image, drawWidth, drawHeight);
	    
	    startX = (short) (GameView.getViewWidth()/2 - drawWidth/2);
	    startY = (short) (GameView.getViewHeight()/2 - drawHeight/2);
        
    }

    
}
