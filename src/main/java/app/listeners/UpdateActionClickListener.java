/*
 * Handles the update dialog's main button. It works out a target URL. It launches the installed
 * app when the update is an install and the package is present, and otherwise opens the URL. The
 * dialog is always dismissed afterwards.
 */
package app.listeners;

import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import ads.ActivityUtils;
import ads.AppConfigs;

import com.jalnenex.app.model.AppUpdate;

public final class UpdateActionClickListener implements View.OnClickListener {
    public final UpdateBaseActivity activity;
    public final AppUpdate update;
    /**
     * Despite the constructor parameter's name, UpdateBaseActivity passes here whether
     * update.packageName is installed on the device.
     */
    public final boolean installed;
    public final Dialog dialog;

    public UpdateActionClickListener(UpdateBaseActivity activity,
                                     AppUpdate update,
                                     boolean requestIsInstall,
                                     Dialog dialog) {
        this.activity = activity;
        this.update = update;
        installed = requestIsInstall;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        String url;
        if (!TextUtils.isEmpty(update.url)) {
            url = update.url;
        } else {
            url = String.format(
                    "market://details?id=%s",
                    !TextUtils.isEmpty(update.packageName)
                            ? update.packageName
                            : AppConfigs.getAppPackageName()
            );
        }

        // Open the already installed app, otherwise go to the store page
        if (update.isInstall && installed) {
            final Intent intent = activity.getPackageManager().getLaunchIntentForPackage(
                    update.packageName
            );
            // getLaunchIntentForPackage returns null when the package has no launchable activity,
            // so the URL is opened instead.
            if (intent != null) {
                activity.startActivity(intent);
            } else {
                ActivityUtils.openUrl(
                        activity,
                        url
                );
            }
        } else {
            ActivityUtils.openUrl(
                    activity,
                    url
            );
        }

        dialog.dismiss();
    }
}
