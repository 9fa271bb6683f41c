/*
 * Dialog listener that releases its ComicReader whichever button is clicked.
 */
package com.DraviVik;

import android.content.DialogInterface;

final class ReaderErrorClickListener implements DialogInterface.OnClickListener {
    private ComicReader page;

    ReaderErrorClickListener(ComicReader page) {
        super();
        this.page = page;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.page.release();
    }
}
