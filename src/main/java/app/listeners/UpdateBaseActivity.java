/*
 * Base activity that shows an update dialog driven by remote config and watches USB broadcasts
 * while ADB is enabled. It also sets ad SDK privacy options and sends the user to a blocking
 * screen when device checks fail. onCreate decides whether a UsbStateReceiver exists, onResume
 * registers it and onPause unregisters it. The receiver reads and replaces the activity's
 * adbDialog field. Security redirects run on every resume and every focus change, and onStop
 * dismisses both dialogs.
 */
package app.listeners;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import ads.ActivityUtils;
import ads.AppConfigs;
import ads.AppPrefs;
import ads.HttpHelper;
import ads.NotificationHelper;

import app.ui.listeners.OptionClickListener;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import security.DeviceSecurityChecks;
import app.storage.NullCheck;

import com.jalnenex.app.R;
import com.jalnenex.app.StartActivity;
import com.jalnenex.app.model.AppUpdate;
import com.jalnenex.app.ui.activities.MyMainActivity;
import com.jalnenex.app.ui.activities.NoneActivity;
import com.jalnenex.app.ui.activities.modules.PostPlayerExoActivity;
import com.jalnenex.app.ui.activities.modules.PostPlayerWebActivity;
import com.jalnenex.app.ui.activities.modules.PostPlayerYoutubeWebActivity;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.gson.Gson;
import com.ironsource.mediationsdk.IronSource;

import java.lang.ref.WeakReference;
import java.util.Objects;

public abstract class UpdateBaseActivity extends androidx.appcompat.app.AppCompatActivity {
    /**
     * Returns the class of the concrete activity.
     */
    public abstract Class<?> getMainActivityClass();

    @Override
    public void onStart() {
        super.onStart();

        // Remote Sync Config
        final Context context = getApplicationContext();
        // Remote config is initialised only when NullCheck.getBoolean returns true for this key,
        // called with true as its last argument.
        boolean isRemoteConfigSynced = NullCheck.getBoolean(
                context,
                Context.MODE_PRIVATE,
                "is_remote_config_fetch_complete",
                true
        );
        if (isRemoteConfigSynced) {
            AppConfigs.initRemoteConfig(context);
        }

        // NewUpdate Dialog
        try {
            // Any exception from showUpdateDialog is swallowed so onStart still completes,
            // including Gson rejecting malformed JSON.
            showUpdateDialog();
        } catch (final Exception ignore__) {
        }
    }

    public final void showUpdateDialog() {
        final String remoteJson = FirebaseRemoteConfig.getInstance().getString("app_new_update_dialog_json");

        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        final boolean showDialogNewUpdate = sharedPreferences.getBoolean(
                "is_popup_app_new_update_dialog",
                true
        );
        // Nothing is shown once the stored flag is false or when the remote string is empty.
        if (!showDialogNewUpdate || TextUtils.isEmpty(remoteJson)) {
            return;
        }

        final AppUpdate update = new Gson().fromJson(remoteJson, AppUpdate.class);

        final int versionCode = update.versionCode;
        final boolean cancelableUpdate = update.isCancelable;
        // The device check runs before the version check, so a disallowed device is sent to
        // NoneActivity even when no update would be offered.
        if (!DeviceSecurityChecks.isDeviceAllowed(this)) {
            final Intent intent = new Intent();
            intent.setClass(this, NoneActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            finish();
            return;
        }

        // Only a versionCode above 2 shows the dialog: 2 returns here, 3 continues.
        final boolean showUpdateDialog = versionCode > 2;
        if (!showUpdateDialog) {
            return;
        }

        // Storing the negation of cancelable means an optional update is offered once, after which
        // the flag stays false and the early return applies. A required update keeps the flag true
        // and reappears on every start.
        sharedPreferences.edit().putBoolean(
                "is_popup_app_new_update_dialog",
                !cancelableUpdate
        ).apply();

        // title
        final String recommendedDialogTitle = getString(R.string.dialog_new_version_title);
        String dialogTitle = update.title;
        // The local string is used when the remote title is empty or matches it ignoring case;
        // otherwise the remote title is kept.
        if (TextUtils.isEmpty(dialogTitle) || dialogTitle.equalsIgnoreCase(recommendedDialogTitle)) {
            dialogTitle = recommendedDialogTitle;
        }

        // message
        String recommendedDialogMessage;
        if (cancelableUpdate) {
            recommendedDialogMessage = getString(R.string.dialog_new_version_message);
        } else {
            recommendedDialogMessage = getString(R.string.dialog_new_version_message_required);
        }

        // Cancelable updates read update.message and required ones read update.message_required.
        // Each falls back to its matching local string when empty or equal ignoring case.
        String dialogMessage;
        if (cancelableUpdate) {
            dialogMessage = update.message;
        } else {
            dialogMessage = update.message_required;
        }
        if (TextUtils.isEmpty(dialogMessage)
                || dialogMessage.equalsIgnoreCase(recommendedDialogMessage)) {
            dialogMessage = recommendedDialogMessage;
        }

        // button CTA
        final String recommendedUpdateButtonLabel = getString(R.string.download);
        String updateButtonLabel = recommendedUpdateButtonLabel;
        if (update.isUpdate) {
            updateButtonLabel = getString(R.string.dialog_button_update);
        }
        // isInstall is checked after isUpdate, so it wins when both are set. An installed package
        // then overrides either with the open label.
        if (update.isInstall) {
            updateButtonLabel = getString(R.string.dialog_button_install);
        }

        final boolean installed = ActivityUtils.isPackageInstalled(this, update.packageName);
        updateButtonLabel = installed ? getString(R.string.action_open) : updateButtonLabel;

        updateDialog = new Dialog(this, R.style.MyDialog);
        // A required update cannot be dismissed by back or by touching outside. Its cancel button
        // finishes the app through UpdateCancelClickListener instead.
        updateDialog.setCancelable(cancelableUpdate);
        updateDialog.setContentView(R.layout.dialog_app_update);
        updateDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

        final TextView dTitle = updateDialog.findViewById(R.id.dialogTitle);
        final TextView dMessage = updateDialog.findViewById(R.id.dialogMessage);
        final Button btnCancel = updateDialog.findViewById(R.id.btnCancel);
        final Button btnCta = updateDialog.findViewById(R.id.btnCta);

        dTitle.setText(dialogTitle);
        dMessage.setText(dialogMessage);
        btnCta.setText(updateButtonLabel);

        btnCancel.setOnClickListener(
                new UpdateCancelClickListener(
                        this,
                        cancelableUpdate,
                        updateDialog
                )
        );
        btnCancel.setOnLongClickListener(new CancelLongClickListener(
                this,
                btnCancel
        ));
        // The same installed value that chose the label decides, in the listener, whether to
        // launch the app or open the URL.
        btnCta.setOnClickListener(new UpdateActionClickListener(
                this,
                update,
                installed,
                updateDialog
        ));
        btnCta.setOnLongClickListener(new CtaLongClickListener(
                this,
                btnCta
        ));

        updateDialog.show();
    }

    /**
     * Holds the activity weakly, so a registered receiver does not keep a destroyed activity from
     * being collected. Each broadcast first checks that the activity is still alive.
     */
    public static final class UsbStateReceiver extends BroadcastReceiver {
        public static final int DEFAULT_VALUE = 0;
        public final WeakReference<UpdateBaseActivity> activityRef;

        public UsbStateReceiver(final UpdateBaseActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        // Reacts to USB connection changes while USB debugging is enabled
        @Override
        public final void onReceive(final Context context, final Intent intent) {
            final UpdateBaseActivity activity = activityRef.get();
            if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
                return;
            }

            // Any failed condition dismisses a showing ADB dialog and stops: a disconnect, the
            // is_check_usb flag being off or ADB being disabled. Only a connected state with the
            // flag on and ADB enabled goes further.
            if (!intent.getAction().equalsIgnoreCase("android.hardware.usb.action.USB_STATE")
                    || !intent.getExtras().getBoolean("connected")
                    || !FirebaseRemoteConfig.getInstance().getBoolean("is_check_usb")
                    || (Settings.Secure.getInt(
                            activity.getContentResolver(),
                            Settings.Global.ADB_ENABLED,
                            0
                    ) != 1)
            ) {
                if (activity.adbDialog != null && activity.adbDialog.isShowing()) {
                    activity.adbDialog.dismiss();
                }
                return;
            }

            final Class<?> clazz = activity.getMainActivityClass();
            // Player screens are sent to StartActivity through goHome instead of showing the
            // dialog.
            if (Objects.equals(clazz, PostPlayerExoActivity.class)
                    || Objects.equals(clazz, PostPlayerWebActivity.class)
                    || Objects.equals(clazz, PostPlayerYoutubeWebActivity.class)
            ) {
                activity.goHome(activity);
                return;
            }

            // Any other screen except MyMainActivity is replaced by MyMainActivity and finished,
            // so the dialog itself only ever appears on MyMainActivity.
            if (!Objects.equals(clazz, MyMainActivity.class)) {
                final Intent intent0 = new Intent();
                intent0.addFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK
                );
                intent0.setClass(activity, MyMainActivity.class);
                intent0.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                activity.startActivity(intent0);
                activity.finish();
                return;
            }

            // A new dialog is built whenever none is showing, replacing an earlier hidden one. It
            // is not cancelable, so the exit and disable buttons are its only ways out.
            if (activity.adbDialog == null || !activity.adbDialog.isShowing()) {
                activity.adbDialog = new Dialog(activity, R.style.MyDialog);
                activity.adbDialog.setCancelable(false);
                activity.adbDialog.setContentView(R.layout.dialog_adb);
                activity.adbDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

                final Button btnExit = activity.adbDialog.findViewById(R.id.btnExit);
                final Button btnDisable = activity.adbDialog.findViewById(R.id.btnDisable);

                btnExit.setOnClickListener(new OptionClickListener(
                        activity,
                        1
                ));
                // Kind 0 reads only the third argument, the activity, to open developer settings;
                // the receiver passed as first is unused.
                btnDisable.setOnClickListener(new SwitchClickListener(
                        this,
                        0,
                        activity
                ));
                btnDisable.setOnLongClickListener(new SwitchLongClickListener(
                        activity,
                        btnDisable,
                        0
                ));
            }
            if (activity.adbDialog != null && !activity.adbDialog.isShowing()) {
                // FLAG_SECURE is set on the activity's window, not the dialog's, and nothing here
                // clears it when the dialog is dismissed.
                activity.adbDialog.show();
                // Block screenshots while the dialog is shown
                activity.getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_SECURE,
                        WindowManager.LayoutParams.FLAG_SECURE
                );
            }
        }
    }

    /**
     * Created in onCreate only when USB checking applies. It is null otherwise, which makes
     * onResume and onPause skip registration.
     */
    public UsbStateReceiver usbReceiver;
    /**
     * Shared with UsbStateReceiver, which builds, shows and dismisses it; onStop also dismisses
     * it.
     */
    public Dialog adbDialog;
    public Dialog updateDialog;

    /**
     * Clears the task and starts StartActivity with is_go_home set to true, then finishes this
     * activity. The context argument only resolves the target class; the activity itself starts
     * the intent.
     */
    public final void goHome(final Context context) {
        final Intent intent = new Intent();
        intent.addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK
        );
        intent.setClass(context, StartActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("is_go_home", true);
        startActivity(intent);
        finish();
    }

    public final void redirectIfBlocked() {
        // Redirects to NoneActivity and finishes when either DeviceSecurityChecks test flags the
        // device or a VPN is active. If all three checks are false, the activity is left alone.
        if (!DeviceSecurityChecks.isEnvironmentFlagged()
                && !DeviceSecurityChecks.isRuntimeFlagged()
                && !HttpHelper.isVpnActive(this)) {
            return;
        }
        final Intent intent = new Intent();
        intent.setClass(this, NoneActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        finish();
    }

    // UI
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A null bundle means a fresh creation rather than a restore, so the premium flag is reset
        // only then; onDestroy resets it again.
        if (savedInstanceState == null) {
            AppPrefs.setHasPremium(this, false);
        }

        // The remote flag and the ADB setting are read once at creation. If either turns on later,
        // this activity instance never gets a receiver.
        boolean enableCheckUsb = FirebaseRemoteConfig.getInstance().getBoolean("is_check_usb")
                && Settings.Secure.getInt(
                        getContentResolver(),
                        Settings.Global.ADB_ENABLED,
                        0
        ) == 1;
        if (enableCheckUsb) {
            usbReceiver = new UsbStateReceiver(this);
        }

        // COPPA
        RequestConfiguration.Builder builder = new RequestConfiguration.Builder();
        builder.setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE);
        // GDPR
        builder.setTagForUnderAgeOfConsent(RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_FALSE);
        // Max Ad Content Rating
        builder.setMaxAdContentRating(RequestConfiguration.MAX_AD_CONTENT_RATING_MA);
        // The built configuration is applied through MobileAds. The IronSource metadata below
        // repeats the same child-directed, under-age and MA rating choices as strings.
        MobileAds.setRequestConfiguration(builder.build());

        IronSource.setUserId(IronSource.getAdvertiserId(this));
        IronSource.shouldTrackNetworkState(this, true);
        IronSource.setConsent(FirebaseRemoteConfig.getInstance().getBoolean("has_consent"));

        IronSource.setMetaData("do_not_sell", "true");

        IronSource.setMetaData("is_child_directed", "false"); // TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE
        IronSource.setMetaData("AdMob_TFCD", "false"); // TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE
        IronSource.setMetaData("AdMob_TFUA", "false"); // TAG_FOR_UNDER_AGE_OF_CONSENT_FALSE
        IronSource.setMetaData("AdMob_MaxContentRating", "MAX_AD_CONTENT_RATING_MA");

        IronSource.setMetaData("Facebook_IS_CacheFlag", "IMAGE");
        IronSource.setMetaData("META_Mixed_Audience", "true");
        IronSource.setMetaData("Pangle_COPPA", "0");

        // POST_NOTIFICATIONS is only a runtime permission from API 33; 10101 is the request code
        // that a permission result callback receives.
        final boolean shouldRequestNotificationPermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU // Android 13, Api 33
                && (ContextCompat.checkSelfPermission(this /* activity */, android.Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED);
        if (shouldRequestNotificationPermission) {
            ActivityCompat.requestPermissions(
                    this /* Activity */,
                    new String[]{
                            android.Manifest.permission.POST_NOTIFICATIONS
                    },
                    10101
            );
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppPrefs.setHasPremium(this, false);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar Up button behaves exactly like Back.
            this.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (usbReceiver != null) {
            // Guarded by the same field as registration in onResume, so each unregister matches an
            // earlier register.
            unregisterReceiver(usbReceiver);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (usbReceiver != null) {
            final IntentFilter usbIntentFilter = new IntentFilter();
            usbIntentFilter.addAction("android.hardware.usb.action.USB_STATE");
            // Registered on every resume and removed on every pause, so USB broadcasts reach the
            // receiver only while the activity is in the foreground.
            registerReceiver(usbReceiver, usbIntentFilter);
        }

        // Clear shown notifications
        try {
            // Failures are ignored so resume still reaches the block check.
            new NotificationHelper(this).getManager().cancelAll();
        } catch (Exception ignore) {
        }

        // Running last means shown notifications are already cleared before a possible redirect.
        redirectIfBlocked();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Dialogs are dismissed when the activity leaves the screen. On return, onStart may show
        // the update dialog again if its stored flag is still true.
        if (updateDialog != null && updateDialog.isShowing()) {
            updateDialog.dismiss();
        }
        if (adbDialog != null && adbDialog.isShowing()) {
            adbDialog.dismiss();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Checking on focus changes as well catches a VPN or a flagged state that appears while
        // the activity stays resumed.
        redirectIfBlocked();
    }
}
