/*
 * Handles the rate button of the rater dialog. Kind 0 turns off future prompts, opens the app's
 * store page and closes the dialog; any other kind does nothing.
 */
package rater;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.preference.PreferenceManager;

import ads.AppConfigs;

/** Rate button of the app-rater dialog (kind 0): never prompt again, open the store page. */
public class RateButtonListener implements DialogInterface.OnClickListener {
    private final AppRater rater;
    private final int kind;

    public RateButtonListener(AppRater rater, int kind) {
        this.rater = rater;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (kind == 0) {
            // The flag is saved before launching, so the prompt stays off even when no store app
            // opens.
            PreferenceManager.getDefaultSharedPreferences(rater.activity).edit()
                    .putBoolean("is_disable_app_rater", true).apply();
            // On a device with no market: handler, startActivity throws and the error is ignored.
            try {
                rater.activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + AppConfigs.getAppPackageName())));
            } catch (Exception ignored) {
            }
            dialog.dismiss();
        }
    }
}
