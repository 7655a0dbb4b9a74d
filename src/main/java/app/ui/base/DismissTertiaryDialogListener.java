/*
 * Click listener that dismisses the StreamPlayerActivity's current dialog field at click time, if
 * set, ignoring the DialogInterface and button passed to onClick.
 */
package app.ui.base;

import android.app.Dialog;
import android.content.DialogInterface;

import app.player.StreamPlayerActivity;

public final class DismissTertiaryDialogListener implements DialogInterface.OnClickListener {
    public final StreamPlayerActivity fragment;

    public DismissTertiaryDialogListener(StreamPlayerActivity fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        Dialog dialog = this.fragment.dialog;
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
