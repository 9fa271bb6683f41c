package com.DraviVik;

import android.content.DialogInterface;

final class ConfirmClickListener2 implements DialogInterface.OnClickListener {
    private ComicReader page;

    ConfirmClickListener2(ComicReader page) {
        super();
        this.page = page;
    }

    /**
     * Any button releases the page, since which is not checked.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.page.release();
    }
}
