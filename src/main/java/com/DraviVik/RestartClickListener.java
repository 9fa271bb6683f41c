package com.DraviVik;

import android.content.DialogInterface;

final class RestartClickListener implements DialogInterface.OnClickListener {
	private DownloadPage page;
	private DisplayElement parent;

	RestartClickListener(DownloadPage page, DisplayElement parent) {
		super();
		this.page = page;
		this.parent = parent;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		ChapterStrip chapters = GameView.getDataStore();

		// Progress for the book is saved as downloaded and total byte strings, and the paused
		// download is cancelled, before the page is closed and the previous entry is selected.
		FileStore.setCancelled(true);
		AppSettings.saveDownloadInfo(page.bookId, String
				.valueOf(DownloadPage.downloadedBytes), String
				.valueOf(DownloadPage.totalBytes));

		chapters.removeItem(parent);
		int index = chapters.getPreviousIndex();
		chapters.selectIndex(index);
		System.gc();
	}
}
