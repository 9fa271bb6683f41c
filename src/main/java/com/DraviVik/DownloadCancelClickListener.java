/*
 * Handles a dialog button for a download page; a click runs no code and changes no state.
 */
package com.DraviVik;

import android.content.DialogInterface;

final class DownloadCancelClickListener implements DialogInterface.OnClickListener {
    private DownloadPage page;

    DownloadCancelClickListener(DownloadPage page) {
	super();
	this.page = page;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {

    }
}
