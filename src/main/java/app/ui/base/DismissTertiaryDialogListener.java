package app.ui.base;

import android.app.Dialog;
import android.content.DialogInterface;

/**
 * Dismisses the fragment's dialog field as it is at click time, not the dialogInterface argument.
 */
public final class DismissTertiaryDialogListener implements DialogInterface.OnClickListener {
    public final StreamPlayerFragment fragment;

    public DismissTertiaryDialogListener(StreamPlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        int requestCode = StreamPlayerFragment.requestCode;
        Dialog dialog = this.fragment.dialog;
        // Does nothing when the fragment holds no dialog.
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
