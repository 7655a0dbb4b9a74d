/*
 * Click listener that closes whatever dialog the StreamPlayerActivity holds when clicked, skipping
 * a null one; it ignores which DialogInterface or button raised the click.
 */
package app.ui.base;

import android.app.Dialog;
import android.content.DialogInterface;

import app.player.StreamPlayerActivity;

public final class DismissSecondaryDialogListener implements DialogInterface.OnClickListener {
    public final StreamPlayerActivity fragment;

    public DismissSecondaryDialogListener(StreamPlayerActivity fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void  onClick(DialogInterface dialog, int which) {
        StreamPlayerActivity owner = this.fragment;
        Dialog diag = owner.dialog;
        if (diag != null) {
            diag.dismiss();
        }
    }
}
