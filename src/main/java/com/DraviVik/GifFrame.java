package com.DraviVik;

import com.PRIDARA.BitmapImage;

/**
 * Pairs a GIF frame's bitmap with its delay in milliseconds. Both fields are public and mutable.
 */
final class GifFrame {

	// FIELDS
	public BitmapImage image;
	public int delay;
	
	public GifFrame(BitmapImage image, int delay) {
		this.image = image;
		this.delay = delay;
	}
}
