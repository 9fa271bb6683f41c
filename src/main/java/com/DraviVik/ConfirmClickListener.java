package com.DraviVik;

import android.content.DialogInterface;

final class ConfirmClickListener implements DialogInterface.OnClickListener {
    private DownloadPage page;
    private DisplayElement parent;

    ConfirmClickListener(DownloadPage page, DisplayElement parent) {
	super();
	this.page = page;
	this.parent = parent;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
	// The volume path is the file the download was written to. The current URL is cleared after
	// being read.
	String path = FileOperation.getDownloadPath();
	ComicReader reader = new ComicReader(page.bookId, path,
		parent, 0);
	AppSettings.setCurrentUrl(null);
	GameView.setListener(reader);
    }
}
