/*
 * Handles the cancel button of the update dialog: with a cancelable update it only dismisses the
 * dialog.
 */
package app.listeners;

import android.app.Dialog;
import android.view.View;

public final class UpdateCancelClickListener implements View.OnClickListener {
    public final UpdateBaseActivity activity;
    public final boolean cancelable;
    public final Dialog dialog;

    public UpdateCancelClickListener(UpdateBaseActivity activity,
                                     boolean cancelableUpdate,
                                     Dialog dialog) {
        this.activity = activity;
        cancelable = cancelableUpdate;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // A required update closes the app instead of the dialog
        if (!cancelable) {
            try {
                // finishAffinity closes this activity and those below it in the task with the same
                // affinity; if it throws, only this activity is finished.
                activity.finishAffinity();
            } catch (Exception e) {
                activity.finish();
            }
        } else {
            dialog.dismiss();
        }
    }
}
