package com.DraviVik;

import android.content.DialogInterface;

/**
 * Keeps the dialog it was given; a click does nothing.
 */
final class CancelListener implements DialogInterface.OnClickListener {

    private MessageDialog dialog;

    CancelListener(MessageDialog messageDialog) {
        dialog = messageDialog;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
    }
}
