package com.ixrilix.android.ads;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.MotionEvent;

/**
 * Shows the AdData handed to an AdView in its ContentView and opens the ad's link on a touch.
 * Nothing here contacts an ad network: the data comes from the caller.
 */
final class AdPresenter {
	private final Context context;
	private final ContentView contentView;
	private AdData adData = null;

	AdPresenter(Context context, AdView adView, ContentView contentView) {
		this.context = context;
		this.contentView = contentView;
	}

	void setAdData(AdData data) {
		adData = data;
		refresh();
	}

	void refresh() {
		if (adData == null) {
			return;
		}
		if (adData.text != null) {
			contentView.showText(adData.text);
		} else if (adData.image != null) {
			contentView.showImage(BitmapFactory.decodeByteArray(adData.image, 0, adData.image.length));
		} else if (adData.gif != null) {
			contentView.startGif(new GifPlayer(adData.gif));
		}
	}

	void setBackgroundColor(int color) {
		contentView.setBackgroundColor(color);
		contentView.invalidate();
	}

	void onTouch(MotionEvent event) {
		if (adData != null && adData.link != null) {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(adData.link)));
		}
	}
}
