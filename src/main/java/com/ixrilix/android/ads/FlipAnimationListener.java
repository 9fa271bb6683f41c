package com.ixrilix.android.ads;

import android.graphics.Bitmap;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

/**
 * Ends the flip that ContentView.showImage starts: when the view has turned edge-on, puts the
 * bitmap in its imageView and turns it back in, so the image shows.
 */
final class FlipAnimationListener implements Animation.AnimationListener {
	private final ContentView view;
	private final Bitmap bitmap;

	FlipAnimationListener(ContentView view, Bitmap bitmap) {
		this.view = view;
		this.bitmap = bitmap;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		view.imageView.setImageBitmap(bitmap);
		Rotate3dAnimation rotation = new Rotate3dAnimation(90, 0, view.getWidth() / 2.0f, view.getHeight() / 2.0f, false);
		rotation.setDuration(750L);
		rotation.setFillAfter(true);
		rotation.setInterpolator(new DecelerateInterpolator());
		view.startAnimation(rotation);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
