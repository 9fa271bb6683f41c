package com.DraviVik;

import android.content.DialogInterface;

/**
 * Keeps the dialog it was given; a click does nothing.
 */
final class ConfirmListener implements DialogInterface.OnClickListener {

    private MessageDialog dialog;

    ConfirmListener(MessageDialog messageDialog) {
        dialog = messageDialog;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
    }
}
