package com.DraviVik;

/**
 * Two callbacks: one for a new width and height, one for a selection.
 */
public interface PixelListener {
	void onSizeChanged(int w, int h);
	void onItemSelected(int g, int i, int v);
}
