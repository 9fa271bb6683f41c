package com.DraviVik;

/**
 * Two callbacks: one for a new width and height, one for the colour of each pixel.
 */
public interface PixelListener {
	void onSizeChanged(int w, int h);
	void onPixel(int x, int y, int color);
}
