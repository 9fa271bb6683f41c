/*
 * Handles a dialog's negative button for a download page: a click clears the paused flag kept by
 * FileStore.
 */
package com.DraviVik;

import android.content.DialogInterface;

final class NegativeClickListener implements DialogInterface.OnClickListener {
    private DownloadPage page;

    NegativeClickListener(DownloadPage page) {
	super();
	this.page = page;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
	FileStore.setPaused(false);
    }
}
