package com.ixrilix.android.ads;

/**
 * One ad for AdView.setAdListener: a text, an image (PNG or JPEG bytes) or an animated GIF
 * (its bytes), and the link that a touch opens (null for none).
 */
public final class AdData {
	final String text;
	final byte[] image;
	final byte[] gif;
	final String link;

	private AdData(String text, byte[] image, byte[] gif, String link) {
		this.text = text;
		this.image = image;
		this.gif = gif;
		this.link = link;
	}

	public static AdData text(String text, String link) {
		return new AdData(text, null, null, link);
	}

	public static AdData image(byte[] image, String link) {
		return new AdData(null, image, null, link);
	}

	public static AdData gif(byte[] gif, String link) {
		return new AdData(null, null, gif, link);
	}
}
