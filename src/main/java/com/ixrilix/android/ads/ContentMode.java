package com.ixrilix.android.ads;

/**
 * What a ContentView shows: nothing, an image, an animated GIF or a text.
 */
enum ContentMode {
	ENONE, EIMG, EGIF, ETXT
}
