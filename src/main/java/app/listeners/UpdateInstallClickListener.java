package app.listeners;

import android.app.Dialog;
import android.view.View;

import ads.ActivityUtils;

import com.jalnenex.app.ui.activities.NoneActivity;

/** Install button of the block screen's dialog: opens the store link, then dismisses the dialog. */
public final class UpdateInstallClickListener implements View.OnClickListener {
    public final NoneActivity activity;
    public final Dialog dialog;
    public final String url;

    public UpdateInstallClickListener(NoneActivity activity, Dialog dialog, String url) {
        this.activity = activity;
        this.dialog = dialog;
        this.url = url;
    }

    @Override
    public final void onClick(View view) {
        ActivityUtils.openUrl(activity, url);
        dialog.dismiss();
    }
}
