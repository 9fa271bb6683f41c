package com.DraviVik;

import com.PRIDARA.BitmapImage;
import com.PRIDARA.Graphics;
import com.PRIDARA.TextMetrics;
import java.io.ByteArrayInputStream;

/**
 * 
 * A link widget accepts text and/or an image as content. As long
 * as no image has been loaded, the text held by the widget is
 * rendered.
 *
 */
public final class LinkItem extends Widget
{
	/**
	 * Creates a link widget; a width or height of -1 is taken
	 * from the image or, without an image, from the text.
	 * 
	 * @param linkImage the image for the link
	 * @param text the text to display
	 */
	public LinkItem ( BitmapImage linkImage, int width, int height, 
					  String text, int minWidth )
	{
		// fix input..
		if ( text == null ) { 
			text = "";
		}
		this . text = text;
		this . image = linkImage; 
		this . minWidth = minWidth;
		// A size of -1 is taken from the image. Without an image it comes from the text plus 4 px,
		// with the width capped at 100: a 130 px string gives 100.
		if ( linkImage != null ) { 
			// fix height?
			if ( width == -1 ) {
				width = linkImage . getWidth ( );
			}
			if ( height == -1 ) {
				height = linkImage . getHeight ( );
			}
		}
		else
		{
			// fix height?
			if ( height == -1 ) {
				height = TextMetrics . getLineHeight ( ) + 4;
			}
			// fix width?
			if ( width == -1 ) {
				width = TextMetrics . measureString ( text ) + 4;
				if ( width > 100 ) {
					width = 100;
				}
			}
		}
		setAnchor ( width, height );
		// default state...
		this . drawMode = 1; 
		this . loaded = false;
	}
	
	/**
	 * Get the dimensions for the link.
	 */
	public final int [ ] getPreferredSize ( )
	{
		if ( image != null ) {
			return new int [ ] { image . getWidth ( ),
								 image . getHeight ( ) };
		}
		return super . getPreferredSize ( );
	}
	
	 public final int getTotalHeight() {
		 int result = 0;
	    	// Returns 0 until layout has run.
	    	if ( !done ) { 
				return result;
			}
	    	if ( image != null){//draw image
	    		result = image . getHeight ( );
	    	} 
	    	return result;
	    }
	 
	/**
	 * Completes the layout; without a size yet, the size is taken
	 * from the anchor or else from the content.
	 */
	public final void layout ( )
	{
		// Only a widget with no size at all is measured. The anchor wins over the content size.
		if ( width == 0 && height == 0 ) {
			int [ ] measure = getAnchor ( );
			if ( measure == null ) {
				measure = getPreferredSize ( );
			}
			width  = measure [ 0 ];
			height = measure [ 1 ];
		}
		done = true;
	}
	
	/**
	 * Generic paint for the LinkItem.
	 */
	public final void paint ( Graphics g )
	{	
		int canvasXOffset = 0,
		    canvasYOffset = 0;
		if ( ( image != null ) && ( loaded == true ) ) {
			// align the image within the item
			if ( ( style & 8 ) 
				 == 8 ) {
				canvasYOffset = 0;
			}
			else if ( ( style & 0x20 )
					  == 32 ) {
				canvasYOffset = getHeight ( ) / 2 -
								image . getHeight ( ) / 2;
			}
			else if ( ( style & 0x10 )
					  == 16 ) {
				canvasYOffset = getHeight ( ) - image . getHeight ( );
			}
			if ( (   style & 4 )
				 == 4 ) {
				canvasXOffset = 0;
			}
			else if ( ( style & 1 )
					  == 1 ) {
				canvasXOffset = getWidth ( ) / 2 -
							    image . getWidth ( ) / 2;
			}
			else if ( ( style & 2 )
					  == 2 ) {
				canvasXOffset = getWidth ( ) - image . getWidth ( );
			}
		}
		else { // is text-based item
			if ( ( style & 8 ) 
					 == 8 ) {
					canvasYOffset = 0;
				}
				else if ( ( style & 0x20 )
						  == 32 ) {
					canvasYOffset = getHeight ( ) / 2 -
									TextMetrics . getLineHeight ( ) / 2;
				}
				else if ( ( style & 0x10 )
						  == 16 ) {
					canvasYOffset = getHeight ( ) - TextMetrics . getLineHeight ( );
				}
				if ( ( style & 4 )
					 == 4 ) {
					canvasXOffset = 0;
				}
				else if ( ( style & 1 )
						  == 1 ) {
					canvasXOffset = getWidth ( ) / 2 -
								    Utils . stringWidth ( text ) / 2;
				}
				else if ( ( style & 2 )
						  == 2 ) {
					canvasXOffset = getWidth ( ) - 
									Utils . stringWidth ( text );
				}				
		}
		// handle some simple color support...
		if ( selected ) {
			g.setColor ( GameView.getTheme ( ).getColor ( "link.active.bg.color" ) );
			g . fillRect ( g.getClipX(), 
					g.getClipY(), 
					g.getClipWidth(), 
					g.getClipHeight() );
		}
		else if ( bgColor != 0xFF000000 ) {
			g . setColor ( bgColor );
			g . fillRect ( g.getClipX(), 
						   g.getClipY(), 
						   g.getClipWidth(), 
						   g.getClipHeight() );
		}		
		if ( ( image != null ) && ( loaded == true ) ) {
			// drawMode was chosen in loadResource from the data format.
			if ( drawMode == 1 ) {
				g . drawImage ( image, 
							    canvasXOffset, 
							    canvasYOffset );
			}
			else if ( drawMode == 2 ) {
				if ( gifDecoder != null ) {
					gifDecoder . setDrawPosition ( canvasXOffset,
												canvasYOffset );
					gifDecoder . onPaint ( g );	
				}
			} // draw jpeg
			else if ( drawMode == 3 ) {
				if ( jpegLoader != null ) {
					// jpegLoader's drawX and drawY fields carry the draw position here.
					jpegLoader . drawX = canvasXOffset;
					jpegLoader . drawY = canvasYOffset;
					if ( jpegLoader.bitmap != null) {
						g . drawImage ( jpegLoader . bitmap, 
										jpegLoader . drawX, 
										jpegLoader . drawY );
					}
				}
			} // draw bmp
			else if ( drawMode == 4 ) {
				if ( bmpDecoder != null ) {
					// drawX and drawY carry the draw position here.
					bmpDecoder . drawX = canvasXOffset;
					bmpDecoder . drawY = canvasYOffset;
					if ( bmpDecoder . image != null ) {
						g . drawImage ( bmpDecoder . image,
										bmpDecoder . drawX,
										bmpDecoder . drawY );
					}
				}
			}
		} // end draw image...
		else
		{
			int xMargin = 0,
				yMargin = 0,
				xBorder = TextMetrics . measureString ( text ) +
						  xMargin,
				yBorder = TextMetrics . getLineHeight ( ) +
						  yMargin;

			g . setColor      ( fgColor );
			g . resetTypeface ( );
			g . drawString    ( text, 
							    xMargin + canvasXOffset, 
							    yMargin + canvasYOffset, 
							    Graphics . ALIGN_BOTTOM | Graphics . ALIGN_LEFT );
			g . drawFrame     ( canvasXOffset, 
								canvasYOffset, 
								xBorder, 
								yBorder );
		}
		// draw the focus - if any...
		if ( selected ) {
			g . setColor		( GameView . getTheme () . getColor ( "link.fg.color" ) );
			g . drawStrokeRect  ( 0, 
						 		  0, 
						 		  width  - 1, 
						 		  height - 1 );
		}
		// draw a border around the item if enabled...
		if ( bordered == true ) {
			g . setColor      ( GameView . getTheme () . getColor ( "border.color" ) );
			g . drawStrokeRect ( 0, 
						 		 0, 
						 		 width  - 1, 
						 		 height - 1 );
		}
	}
	
	/**
	 * Provide the image for the link from an image loader,
	 * either from its cache or from the supplied data.
	 */
	public final void loadResource ( LoaderThread loader, 
								     String resourceId, 
								     byte [ ] blob,
								     int dataSize,
								     boolean loadFromCache )
	{ 
		// From the cache, a decoded image is preferred. Raw bytes are decoded through loadImage in
		// mode 2, matching what case 2 stores with putData.
		if ( loadFromCache == true ) {
			// get from the global cache...
			BitmapImage cachedImage = loader . getImage ( resourceId );
			byte [ ] byteCache = loader . getData ( resourceId );
			if ( cachedImage != null ) {
				int imageWidth = cachedImage. getWidth ( ),
					imageHeight = cachedImage. getHeight ( );
				drawMode = 1;
				image = cachedImage;
				// sizeChangeX and sizeChangeY hold image size minus widget size and are what
				// shiftOffset returns.
				sizeChangeX = imageWidth - width;
				sizeChangeY = imageHeight - height;
			}
			else if ( byteCache != null ) {
				drawMode = 2;
				loadImage( byteCache );
			}
		}
		else { // else add it to the resource and entry cache...
			drawMode = 1;
			// detect the image format from the leading bytes
	        if ((blob != null) && ((blob[0] != 137) || (blob[1] != 80) || (blob[2] != 78) || (blob[3] != 71))){
	        	if ((blob[0] == 71) && (blob[1] == 73) && (blob[2] == 70)) {
	        		//gif
	        		drawMode = 2;
	        	} else if ( blob[0] == (byte) 255 && blob[1] == (byte) 216 && blob[2] == (byte) 255) { 
	        		//jpeg
	        		drawMode = 3;
	        	} else if ( blob[0] == 66 && blob[1] == 77 ) { 
	        		//bmp
	        		drawMode = 4;
	        	}
	        	
	        }
			switch ( drawMode ) {
				case 1:
					if ( ( blob != null ) && 
						 ( dataSize > 0 ) ) {
						this . image = BitmapImage . fromBytes ( blob, 
															  	  0, 
															  	  dataSize );
						if ( image != null ) {
							int imageWidth  = image . getWidth ( ),
								imageHeight = image . getHeight ( );
							sizeChangeX = imageWidth  - width;
							sizeChangeY = imageHeight - height;
							// Bounds are taken from the image only when the widget has none in
							// either direction.
							if ( width <=0 && height <= 0 ){
								width = image.getWidth();
								height = image.getHeight();
							}
						}
					}
					if ( ( loader != null ) && 
						 ( resourceId != null ) ) {
						loader . putImage ( resourceId, 
									        image );
					}
					break;
				case 2:
					loadImage( blob );
			    	if ( ( loader != null ) && 
							 ( resourceId != null ) ) {
								loader . putData ( resourceId, 
									        	   blob );
						}
				    break;
				case 3:
					if ( blob != null ) {
				        ByteArrayInputStream in = new ByteArrayInputStream ( blob );
				        // Decode the image.
				        if ( jpegLoader == null ) {
				        	jpegLoader = new ImageLoader( in, this );	
				        }
					}
					if ( ( loader != null ) && 
						 ( resourceId != null ) ) {
						loader . putImage ( resourceId, 
									        image );
					}
			    	break;		    	
				case 4:
					if ( blob != null ) {
				        ByteArrayInputStream in = new ByteArrayInputStream ( blob );
				        // Decode the image.
				        if ( bmpDecoder == null ) {
				        	bmpDecoder = new BmpDecoder ( in );	
				        	if(bmpDecoder != null){
				        		image = bmpDecoder.image;
				        		int imageWidth  = bmpDecoder . width,
								imageHeight = bmpDecoder . height;
								sizeChangeX = imageWidth  - width;
								sizeChangeY = imageHeight - height;
				        	}
				        }
					}
					if ( ( loader != null ) && 
						 ( resourceId != null ) ) {
						loader . putImage ( resourceId, 
									        image );
					}		    	
					break;
			}
		}
	}
	
	private void loadImage( byte [ ] blob ) {
		if ( ( blob != null ) ) {
	        ByteArrayInputStream in = new ByteArrayInputStream ( blob );
	        // Decode the image.
	        if ( gifDecoder == null ) {
	        	gifDecoder = new GifDecoder ( in );	
	        }
	        image = gifDecoder.getFrame(0);
	        if ( image != null ) {
				int imageWidth = image. getWidth ( ),
					imageHeight = image. getHeight ( );
				sizeChangeX = imageWidth - width;
				sizeChangeY = imageHeight - height;
				
        	}
		}
	}
	
	/**
	 * Sets the image of the link; the bounds of the link
	 * are not changed.
	 */
	public final void setImage ( BitmapImage linkImage, int width, int height )
	{
		this . image = linkImage;
		if ( linkImage != null ) {
			// Offsets follow the given size relative to the current bounds.
			sizeChangeX = width - this.width;
			sizeChangeY = height - this.height;
		}
	}
	
	public final void setSelected ( boolean selected )
	{
		super . setSelected ( selected );		
	}
	
	/**
	 * Maps the event to the link's selection handling.
	 */
	protected final void onKeyUp ( int keyCode )
	{
		// The event code goes through handleKey before the base class sees it.
		handleKey ( keyCode );
		super.onKeyUp ( keyCode );
	}
	
	/**
	 * Maps the event to the link's selection handling.
	 */
	protected final void onKeyDown ( int keyCode )
	{
		handleKey ( keyCode );
		super . onKeyDown ( keyCode );
	}
	
	/**
	 * Navigation codes toggle the selection, code 8 calls
	 * the registered callback.
	 */
	private void handleKey ( int keyCode )
	{
		// These codes toggle selection. Code 8 reaches the callback only when both task
		// and callback are set.
		if ( keyCode == 2  || 
		  	 keyCode == 6   || 
		  	 keyCode == 5   || 
		  	 keyCode == 1 ) { 
			super.setSelected ( selected == false );	
		}
		else if ( task != null ) {
			if ( callback != null ) {
				if ( keyCode == 8 ) {
					callback.onSelected ( task, this );
				}
			}			
		}
	}

	protected void onPointer(int x, int y) {
		// A tap toggles selection and fires the callback only when the link becomes selected, so a
		// second tap deselects silently.
		if ( task != null ) {
			if (callback != null ) {
				super.setSelected ( selected == false );
				if ( selected == true ) {
					callback.onSelected ( task, this );
				}				
			}			
		}
		
		super.onPointer(x, y);
	}

	protected int [ ] shiftOffset ( int [ ] delta, boolean newSize, int idx ) { 
		offsetX += delta [ 0 ]; 
		offsetY += delta [ 1 ];
		if(image != null){
			width = image.getWidth();
			height = image.getHeight();
		} 
		// width always ends as minWidth. height follows the image when there is one.
		width = minWidth;
		// From here paint uses the image path.
		loaded = true;
		return new int [ ] { sizeChangeX, sizeChangeY }; 
		}
	/**
	 * Mark the link's content as loaded
	 */
	public final void markLoaded(){
		loaded = true;
	}
	
	private GifDecoder gifDecoder;
	private BmpDecoder bmpDecoder;
	private ImageLoader jpegLoader;
	private String text;
	private BitmapImage  image;
	private int sizeChangeX = 0;
	private int sizeChangeY = 0;
	private int drawMode;
	private int minWidth;
	private boolean loaded;
}
