/*
 * Sprite with a single frame: layout sets state 1, and each draw paints the image at its origin
 * when there is one, then sets state 3.
 */
package com.DraviVik;

import com.PRIDARA.Graphics;

public final class StillSprite extends Sprite
{

	public StillSprite ( short id, byte type, byte variant )
	{
		// Passes pattern 0 and maxPhase 1 to Sprite.
		super ( id, type, variant, ( byte ) 0, ( byte ) 1 );
		maxFrames = 1;
	}
	
	public final void reset ( )
	{
		super.reset ( );
	}
	
	public final void draw ( Graphics canvas )
	{
		if ( image != null ) {
			canvas.drawImage ( image, originX, originY );
		}
		state = 3;
	}

	public final void layout ( )
	{
		super.layout ( );
	    state = 1;
	}
	
}
