package com.ixrilix.android.ads;

import java.util.TimerTask;

/**
 * Runs on the Timer's thread and only posts to the view's handler, so that handleMessage swaps
 * the GIF frame on the UI thread.
 */
final class RefreshTask extends TimerTask {
	private final ContentView view;

	RefreshTask(ContentView view) {
		this.view = view;
	}

	@Override
	public void run() {
		view.handler.sendEmptyMessage(0);
	}
}
