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
    public final void onClick(DialogInterface di, int switchwhich) {
	// The volume path is the file the download was written to. The current URL is cleared after
	// being read.
	String vol_url = FileOperation.getDownloadPath();
	ComicReader comic_reader = new ComicReader(page.bookId, vol_url,
		parent, 0);
	AppSettings.setCurrentUrl(null);
	GameView.setListener(comic_reader);
    }
}
