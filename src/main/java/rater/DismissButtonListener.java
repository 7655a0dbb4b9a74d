package rater;

import android.content.DialogInterface;

/** "Not now" button of the app-rater dialog: closes it; the prompt may come again later. */
public class DismissButtonListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
