/*
 * Animates a sprite between image and overlay by swapping small tiles in random order. layout
 * picks the region and tile grid for the pattern (1 uses 5×5 tiles, 2 uses 5-pixel rows, 3 uses
 * 5-pixel columns), and buildMask gives each tile a random step. draw runs once per frame: it
 * paints one picture whole, repaints the tiles whose step passes threshold from the other, then
 * advances threshold until it reaches maxPhase and sets state 3. Once an overlay is set, layout
 * must run before draw, because only layout creates the mask.
 */
package com.DraviVik;

import com.PRIDARA.Graphics;
import java.util.Random;

public final class PixelDissolve extends Sprite
{
	public PixelDissolve ( short id, byte type, byte variant, 
			  byte pattern, byte maxPhase )
	{
		super ( id, type, variant, pattern, maxPhase );
		maxFrames = 14;
	}
	
	public final void reset ( )
	{
		super.reset ( );
		mask = null;
	}
	
	/**
	 * With an overlay, this relies on layout having filled mask, rows, cols and the tile sizes for
	 * the same pattern; a pattern outside 1 to 3 draws nothing but still advances threshold.
	 */
	public final void draw ( Graphics canvas )
	{
		if ( overlay == null )
		{
			canvas.drawImage ( image, originX, originY );
		}		
		else if ( pattern == 1 ) { // pixel dissolve
			// The image is the base here, and an overlay tile stays while its mask value is at
			// least threshold, so the overlay thins out; a tile with value 2 last shows at
			// threshold 2.
			if ( partial ) { // overlay exceeds the screen or the background...
				canvas.drawImage ( image, originX, originY );
				for ( int i = 0; i < rows; ++i ) {
					for ( int j = 0; j < cols; ++j ) {
						if ( ( cols * i ) + j < maskLength ) { 
							if ( mask [ ( cols * i ) + j ] >= threshold ) {
								// The clip confines the overlay to this one tile, and it is reset
								// to the full view right after so the next tile and later drawing
								// are not cut off.
								canvas.setClipRect ( startX + ( j * tileWidth ),
													 startY + ( i * tileHeight ), 
													 tileWidth, tileHeight ); 
								canvas.drawImage ( overlay,
											   	   clipX, clipY );
								// restore clip...
								canvas.setClipRect ( 0, 0, GameView.getViewWidth ( ), 
												 	 GameView.getViewHeight ( ) );									  
							}
						}						
					}
				}
			}
			else { // else partial ..
				// Here the overlay is the base, and an image tile appears once threshold reaches
				// its mask value; with values 0 to maxPhase − 1, the image covers the region by
				// threshold maxPhase − 1.
				canvas.drawImage ( overlay, clipX, clipY );
				for ( int i = 0; i < rows; ++i ) { // for each row...
					for ( int j = 0; j < cols; ++j ) { // for each column...
						if ( ( cols * i ) + j < maskLength ) { 
							if ( mask [ ( cols * i ) + j ] <= threshold ) {
								canvas.setClipRect ( startX + ( j * tileWidth ),
													 startY + ( i * tileHeight ), 
													 tileWidth, tileHeight ); 
								canvas.drawImage ( image,
											  	   startX, startY );
								// restore clip...
								canvas.setClipRect ( 0, 0, GameView.getViewWidth ( ), 
											 		 GameView.getViewHeight ( ) );									  
							}
						}						
					}
				}
			} // end else partial...
		}
		else if ( pattern == 2 ) { // row strips
			// Each mask entry covers one 5-pixel row that spans the region width, indexed by row
			// alone.
			if ( partial ) {
				canvas.drawImage ( image, originX, originY );
				for ( int i = 0; i < rows; ++i ) { // for each row...
					if ( mask [ i ] >= threshold ) {
						canvas.setClipRect ( startX, startY + ( i * tileHeight ), 
											 tileWidth, tileHeight ); 
						canvas.drawImage ( overlay,
									   	   clipX, clipY );
						// restore clip...
						canvas.setClipRect ( 0, 0, GameView.getViewWidth ( ), 
											 GameView.getViewHeight ( ) );									  
					}				
				}
			}
			else {
				canvas.drawImage ( overlay, clipX, clipY );
				for ( int i = 0; i < rows; ++i ) { // for each row...
					if ( mask [ i ] <= threshold ) {
						canvas.setClipRect ( startX, startY + ( i * tileHeight ), 
											 tileWidth, tileHeight ); 
						canvas.drawImage ( image, startX, startY );
						// restore clip...
						canvas.setClipRect ( 0, 0, GameView.getViewWidth ( ), 
										 	 GameView.getViewHeight ( ) );									  
					}				
				}
			}
		} // end pattern == 2
		else if ( pattern == 3 ) { // column strips
			if ( partial ) {
				canvas.drawImage ( image, originX, originY );
				for ( int j = 0; j < cols; ++j ) { // for each column...
					if ( mask [ j ] >= threshold ) {
						canvas.setClipRect ( startX + j * tileWidth, startY, 
											 tileWidth, tileHeight ); 
						canvas.drawImage ( overlay,
									   	   clipX, clipY );
						// restore clip...
						canvas.setClipRect ( 0, 0, GameView.getViewWidth ( ), 
										 	 GameView.getViewHeight ( ) );									  
					}				
				}
			}
			else {
				canvas.drawImage ( overlay, clipX, clipY );
				for ( int j = 0; j < cols; ++j ) { // for each column...
					if ( mask [ j ] <= threshold ) {
						canvas.setClipRect ( startX + j * tileWidth, startY, 
											 tileWidth, tileHeight ); 
						canvas.drawImage ( image, startX, startY );
						// restore clip...
						canvas.setClipRect ( 0, 0, GameView.getViewWidth ( ), 
										 	 GameView.getViewHeight ( ) );									  
					}				
				}
			}
		} // end pattern == 3		
		// are we done with the transition?
		if ( threshold++ >= maxPhase ) {
			// we're done...
			threshold = maxPhase;
			// threshold is compared before the increment: starting at 0 with maxPhase 4, the draws
			// at 0 to 3 continue, and the fifth ends the transition with threshold pinned to
			// maxPhase.
			state = 3;
		}
	}

	/**
	 * partial is cleared first, so a smaller overlay after a larger one falls back to background
	 * mode; without an overlay, the grid fields keep their old values.
	 */
	public final void layout ( )
	{
		super.layout ( );
		partial = false;
		
		if ( pattern == 1 ) { // pixel dissolve..
			if ( overlay != null ) {
				// we need this basic check to see if we're operating inside the available
				// screen estate		
				overlayWidth  = ( short ) overlay.getWidth();
				overlayHeight = ( short ) overlay.getHeight ( );
				// Partial mode applies when the overlay is at least as wide or tall as the view or
				// this sprite; the region then follows the overlay's clip position.
				if ( overlayWidth >= GameView.getViewWidth ( ) || 
					 overlayHeight >= GameView.getViewHeight ( ) ||
					 overlayWidth >= width || 
					 overlayHeight >= height ) {
					partial = true;
					// Example: with a 240×320 view and a 300×200 overlay at (10, 20), startX is
					// 10, regionWidth is 240 (capped at the view width), startY is 20 and
					// regionHeight is 200.
					if ( clipX <= 0 ) {
						startX = 0;
						regionWidth = ( short ) GameView.getViewWidth ( );
					}
					else {
						startX = clipX;
						if ( overlayWidth >= GameView.getViewWidth ( ) ) {
							regionWidth = ( short ) GameView.getViewWidth ( );
						}
						else {
							regionWidth = overlayWidth;
						}
					}
					if ( clipY <= 0 ) {
						startY = 0;
						regionHeight = ( short ) GameView.getViewHeight ( );
					}
					else {
						startY = clipY;
						if ( overlayHeight >= GameView.getViewHeight ( ) ) {
							regionHeight = ( short ) GameView.getViewHeight ( );
						}
						else {
							regionHeight = overlayHeight;
						}
					}
					// create the mask...
					buildMask ( regionWidth, regionHeight );
					tileWidth  = 5;
					tileHeight = 5;
					// The added tile covers a leftover strip: 200 and 240 give 41 rows and 49
					// columns, 2009 tiles, which matches maskLength.
					rows = ( short ) ( ( ( regionHeight ) / tileHeight ) + 1 );
					cols = ( short ) ( ( ( regionWidth )  / tileWidth ) + 1 ); 
				}
				else { // else use the background...
					// start x,y is in origin of bg...
					// create the mask...
					startX = originX;
					startY = originY;
					regionWidth  = width;
					regionHeight = height;
					buildMask ( regionWidth, regionHeight );
					tileWidth  = 5;
					tileHeight = 5;
					rows = ( short ) ( ( ( regionHeight ) / tileHeight ) + 1 );
					cols = ( short ) ( ( ( regionWidth )  / tileWidth ) + 1 ); 					
				}
			}
		} // end pattern == 1
		else if ( pattern == 2 ) { // else row strips...
			if ( overlay != null ) {
				// we need this basic check to see if we're operating inside the available
				// screen estate		
				overlayWidth  = ( short ) overlay.getWidth();
				overlayHeight = ( short ) overlay.getHeight ( );
				if ( overlayWidth >= GameView.getViewWidth ( ) || 
					 overlayHeight >= GameView.getViewHeight ( ) ||
					 overlayWidth >= width || 
					 overlayHeight >= height ) {
					partial = true;
					if ( clipX <= 0 ) {
						startX = 0;
						regionWidth = ( short ) GameView.getViewWidth ( );
					}
					else {
						startX = clipX;
						if ( overlayWidth > GameView.getViewWidth ( ) ) {
							regionWidth = ( short ) GameView.getViewWidth ( );
						}
						else {
							regionWidth = overlayWidth;
						}
					}
					if ( clipY <= 0 ) {
						startY = 0;
						regionHeight = ( short ) GameView.getViewHeight ( );
					}
					else {
						startY = clipY;
						if ( overlayHeight >= GameView.getViewHeight ( ) ) {
							regionHeight = ( short ) GameView.getViewHeight ( );
						}
						else {
							regionHeight = overlayHeight;
						}
					}
					// create the mask...
					buildMask ( regionWidth, regionHeight  );
					// A row strip spans the whole region width, so only rows is set here.
					tileWidth  = regionWidth;
					tileHeight = 5;
					rows = ( short ) ( ( ( regionHeight ) / tileHeight ) + 1 );
				}
				else { // else use the background...
					// start x,y is in origin of bg...
					// create the mask...
					startX = originX;
					startY = originY;
					regionWidth  = width;
					regionHeight = height; 
					buildMask ( regionWidth, regionHeight );
					tileWidth  = regionWidth;
					tileHeight = 5;
					rows = ( short ) ( ( ( regionHeight ) / tileHeight ) + 1 );
				}
			}
		} // end pattern == 2
		else if ( pattern == 3 ) { // else column strips...
			if ( overlay != null ) {
				// we need this basic check to see if we're operating inside the available
				// screen estate		
				overlayWidth  = ( short ) overlay.getWidth();
				overlayHeight = ( short ) overlay.getHeight ( );
				if ( overlayWidth >= GameView.getViewWidth ( ) || 
					 overlayHeight >= GameView.getViewHeight ( ) ||
					 overlayWidth >= width || 
					 overlayHeight >= height ) {
					partial = true;
					if ( clipX <= 0 ) {
						startX = 0;
						regionWidth = ( short ) GameView.getViewWidth ( );
					}
					else {
						startX = clipX;
						if ( overlayWidth >= GameView.getViewWidth ( ) ) {
							regionWidth = ( short ) GameView.getViewWidth ( );
						}
						else {
							regionWidth = overlayWidth;
						}
					}
					if ( clipY <= 0 ) {
						startY = 0;
						regionHeight = ( short ) GameView.getViewHeight ( );
					}
					else {
						startY = clipY;
						if ( overlayHeight >= GameView.getViewHeight ( ) ) {
							regionHeight = ( short ) GameView.getViewHeight ( );
						}
						else {
							regionHeight = overlayHeight;
						}
					}
					// create the mask...
					buildMask ( regionWidth, regionHeight );
					tileWidth  = 5;
					// A column strip spans the whole region height, so only cols is set here.
					tileHeight = regionHeight;
					cols = ( short ) ( ( ( regionWidth ) / tileWidth ) + 1 ); 
				}
				else { // else use the background...
					// start x,y is in origin of bg...
					// create the mask...
					startX = originX;
					startY = originY;
					regionWidth  = width;
					regionHeight = height; 
					buildMask ( regionWidth, regionHeight );				
					tileWidth  = 5;
					tileHeight = regionHeight;
					cols = ( short ) ( ( ( regionWidth ) / tileWidth ) + 1 ); 
				}
			}
		} // end pattern == 3
	}
	
	/**
	 * maskLength must use the same size / 5 + 1 counts as layout's rows and cols, so that draw
	 * finds an entry for every tile.
	 */
	private void buildMask ( short maskWidth, short maskHeight )
	{
		// A maxPhase of 0 would make nextInt throw and the loop step by 0, so no mask is built and
		// the previous mask stays.
		if ( maxPhase == 0 ) {
			return;
		}
		// init ...
		if ( pattern == 1 ) { // pixel dissolve...
			maskLength = ( ( ( maskWidth / 5 ) + 1 ) * ( ( maskHeight / 5 ) + 1 ) );
		}
		else if ( pattern == 2 ) { // row strips
			maskLength = ( ( maskHeight / 5 ) + 1 );
		}
		else if ( pattern == 3 ) { // column strips
			maskLength = ( ( maskWidth / 5 ) + 1 );
		}
		Random rand = new Random ( System.currentTimeMillis ( ) );
		mask = new byte [ maskLength ];
		// The loops visit each index once in blocks of maxPhase; with maskLength 10 and maxPhase
		// 4, the blocks are 0–3, 4–7 and 8–11, and 10 and 11 are skipped.
		for ( int i = 0; i < maskLength; i += maxPhase ) {
			for ( int j = 0; j < maxPhase; j++ ) {
				if ( i + j < maskLength ) {
					// Values range from 0 to maxPhase - 1, the step at which the tile turns.
					mask [ i + j ]     = ( byte ) ( rand.nextInt  ( maxPhase ) );
				}
			}
		}		
	}	
	
	// data...
	private short rows;
	private short cols;
	/**
	 * One random step per tile, from 0 to maxPhase − 1; reset sets it to null until the next
	 * layout.
	 */
	private byte  [ ] mask;
	private int   maskLength;
	/**
	 * The pixel size of the area being dissolved, chosen in layout.
	 */
	private short regionWidth;
	private short regionHeight;
}
