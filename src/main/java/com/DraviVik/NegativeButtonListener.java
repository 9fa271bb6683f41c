package com.DraviVik;

import android.content.DialogInterface;

/**
 * The negative button: keeps the dialog it was given; a click does nothing.
 */
final class NegativeButtonListener implements DialogInterface.OnClickListener {

    private MessageDialog dialog;

    NegativeButtonListener(MessageDialog messageDialog) {
        dialog = messageDialog;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
    }
}
