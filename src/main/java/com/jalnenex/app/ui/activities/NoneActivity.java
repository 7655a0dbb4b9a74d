/*
 * Shows a blocking, non-cancelable dialog when the device fails one of a chain of checks, and
 * otherwise displays only its layout. onCreate sets the layout and marks the window secure.
 * onResume and onWindowFocusChanged both call checkDeviceAndShowDialog, which tests, in order,
 * whether the app was installed from somewhere other than the Play Store (handing off to
 * showUpdateDialog), then emulator, then root, then an active VPN, and shows the dialog for the
 * first match. showUpdateDialog reads an update description as JSON from Firebase Remote Config
 * and builds an install prompt whose button is given either that description's url or a market
 * link. Back press closes the task's activities.
 */
package com.jalnenex.app.ui.activities;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.jalnenex.app.R;
import com.jalnenex.app.model.AppUpdate;
import com.google.gson.Gson;

import security.DeviceSecurityChecks;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import app.ui.listeners.ActionClickListener;
import app.ui.listeners.OptionClickListener;
import app.listeners.ClickListener;
import app.listeners.SwitchClickListener;
import app.listeners.SwitchLongClickListener;
import app.listeners.UpdateInstallClickListener;

import ads.AppConfigs;
import ads.ActivityUtils;
import ads.HttpHelper;

public class NoneActivity extends AppCompatActivity {

    public static final int DEFAULT_CODE = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_none);

        // Prevent screenshots
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Runs the checks each time the activity resumes, so a condition that changed while it was
        // paused is caught again.
        checkDeviceAndShowDialog();
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Also runs on each focus change, whether focus is gained or lost, and each call that
        // matches a check builds and shows a new Dialog.
        checkDeviceAndShowDialog();
    }

    public final void checkDeviceAndShowDialog() {
        // Any exception, such as a null button from findViewById in a dialog layout, is swallowed,
        // so a failed check leaves the screen as it is.
        try {
            Dialog dialog;
            Button btnExit;

            // The checks form an else-if chain, so only the first matching one shows a dialog: a
            // non-Play install takes precedence over emulator, root and VPN.
            if (!DeviceSecurityChecks.isPlayStoreInstall(this)) {
                showUpdateDialog();
            } else if (DeviceSecurityChecks.isEmulator()) {
                dialog = new Dialog(this, R.style.MyDialog);
                // With setCancelable(false), back press and outside taps do not dismiss the
                // dialog; it stays until code dismisses it or the activity ends.
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.dialog_emulator);
                dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

                btnExit = dialog.findViewById(R.id.btnExit);
                // The emulator dialog uses ActionClickListener, while the root and VPN dialogs use
                // OptionClickListener; all three are built with the value 2.
                btnExit.setOnClickListener(new ActionClickListener(this, 2));

                dialog.show();
            } else if (DeviceSecurityChecks.isRooted()) {
                dialog = new Dialog(this, R.style.MyDialog);
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.dialog_root);
                dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

                btnExit = dialog.findViewById(R.id.btnExit);
                btnExit.setOnClickListener(new OptionClickListener(this, 2));

                dialog.show();
            } else if (HttpHelper.isVpnActive(this)) {
                dialog = new Dialog(this, R.style.MyDialog);
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.dialog_vpn);
                dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

                btnExit = dialog.findViewById(R.id.btnExit);
                btnExit.setOnClickListener(new OptionClickListener(this, 2));

                dialog.show();
            }
        } catch (Exception e) {
            // ignore
        }
    }

    public final void showUpdateDialog() {
        FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // An empty remote value ends the method with no dialog, so the non-Play branch of
        // checkDeviceAndShowDialog shows nothing until this key holds JSON.
        String json = firebaseRemoteConfig.getString("app_new_update_dialog_json");

        if (TextUtils.isEmpty(json)) {
            return;
        }

        Gson gson = new Gson();
        AppUpdate update = gson.fromJson(json, AppUpdate.class);

        // Rechecks the install source, so a direct call on a Play Store install returns before any
        // UI is built.
        if (DeviceSecurityChecks.isPlayStoreInstall(this)) {
            return;
        }

        String title = getString(R.string.dialog_install_play_version_title);
        String message = getString(R.string.dialog_install_play_version_message);
        String btnText = getString(R.string.dialog_button_install);
        String url = !TextUtils.isEmpty(update.url) ? update.url
                : String.format("market://details?id=%s", AppConfigs.getPlayStoreId());

        final Dialog dialog = new Dialog(this, R.style.MyDialog);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_app_update);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        TextView dialogTitle = dialog.findViewById(R.id.dialogTitle);
        TextView dialogMessage = dialog.findViewById(R.id.dialogMessage);
        Button btnCancelButton = dialog.findViewById(R.id.btnCancel);
        Button btnCtaButton = dialog.findViewById(R.id.btnCta);
        dialogTitle.setText(title);
        dialogMessage.setText(message);
        btnCtaButton.setText(btnText);
        // Both click listeners receive this dialog instance, and both buttons get the same
        // long-click listener type with the value 1.
        btnCancelButton.setOnClickListener(new SwitchClickListener(this, 1, dialog));
        btnCancelButton.setOnLongClickListener(new SwitchLongClickListener(this, btnCancelButton, 1));
        btnCtaButton.setOnLongClickListener(new SwitchLongClickListener(this, btnCtaButton, 1));
        btnCtaButton.setOnClickListener(new UpdateInstallClickListener(this, dialog, url));

        dialog.show();
    }

    @Override
    public final void onBackPressed() {
        try {
            // finishAffinity closes this activity and those below it that share its affinity; if
            // it throws, the default back handling runs instead. The exit transition is applied in
            // either case.
            finishAffinity();
        } catch (Exception e) {
            super.onBackPressed();
        }
        ActivityUtils.applyExitTransition(NoneActivity.this);
    }

}
