package com.DraviVik;

import com.PRIDARA.BitmapImage;

/**
 * Pairs a bitmap with an int index. Both fields are public and mutable.
 */
final class ImageRef {

	// FIELDS
	public BitmapImage image;
	public int index;
	
	public ImageRef(BitmapImage image, int index) {
		this.image = image;
		this.index = index;
	}
}
