package com.ixrilix.android.ads;

import android.graphics.Bitmap;

import com.DraviVik.GifDecoder;
import com.PRIDARA.BitmapImage;

import java.io.ByteArrayInputStream;

/**
 * Steps through the frames of a GIF decoded by the app's GifDecoder, looping at the end.
 */
final class GifPlayer {
	private final GifDecoder decoder;
	private int index = 0;

	GifPlayer(byte[] gif) {
		decoder = new GifDecoder(new ByteArrayInputStream(gif));
	}

	/**
	 * The current frame, or null if the GIF has none.
	 */
	Bitmap getFrame() {
		BitmapImage image = decoder.getFrame(index);
		return image != null ? image.getBitmap() : null;
	}

	void advance() {
		index++;
		if (decoder.getFrame(index) == null) {
			index = 0;
		}
	}
}
