package com.DraviVik;

import android.content.DialogInterface;

/**
 * The positive button: closes the dialog it was given as key 8 does, so a reader held by its
 * loading dialog takes input again.
 */
final class PositiveButtonListener implements DialogInterface.OnClickListener {

    private MessageDialog dialog;

    PositiveButtonListener(MessageDialog messageDialog) {
        dialog = messageDialog;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        dialog.onKeyUp(8);
    }
}
