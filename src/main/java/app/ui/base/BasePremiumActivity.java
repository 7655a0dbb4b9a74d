/*
 * Fragment base for screens that open content behind a premium gate. onCreate reads the is_go_home
 * flag from the host activity's intent. One shared preference listener is registered on resume and
 * unregistered on destroy. Both launch methods stamp the intent with an interstitial flag and then
 * ask isPremiumRequired, which combines a remote config JSON with the stream_data JSON in the
 * launch bundle. When gating applies and no premium access is stored, PremiumPromptFragment is
 * shown with that bundle instead of starting the activity.
 */
package app.ui.base;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.Fragment;

import ads.AppConfigs;
import ads.AppPrefs;
import com.jalnenex.app.R;
import com.jalnenex.app.model.premium.Premium;
import com.jalnenex.app.model.streaming.StreamData;
import com.google.gson.Gson;
import app.listeners.MultiPrefsChangeListener;
import app.ads.rewarded.PremiumPromptFragment;
import app.player.BaseModuleActivity;
import com.jalnenex.app.ui.activities.MyMainActivity;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * Holds the premium gating used before opening content, plus the ad preference listener tied to onResume
 * and onDestroy.
 */
public abstract class BasePremiumActivity extends Fragment {
    public static final int DEFAULT_FLAGS = 0;

    /**
     * Stays false unless the host intent has extras and its is_go_home extra is true.
     */
    public boolean goHome = false;
    /**
     * Each launch method reads this flag and then resets it to false, so a true value applies only
     * to the next launch, even when that launch ends in the premium prompt.
     */
    public boolean interstitialLoaded;


    /**
     * The same instance is registered in onResume and unregistered in onDestroy. Unregistering needs the
     * identical object.
     */
    public final MultiPrefsChangeListener adCallback = new MultiPrefsChangeListener(this, 2);

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Intent intent = requireActivity().getIntent();
        if (intent != null && intent.getExtras() != null) {
            this.goHome = intent.getBooleanExtra("is_go_home", false);
        }
        // The premium flag is cleared on onCreate and again on onDestroy, so it is false whenever this screen is
        // created or leaves onDestroy.
        AppPrefs.setHasPremium(requireContext(), false);
    }


    @Override
    public void onResume() {
        super.onResume();
        AppPrefs.registerPreferenceListener(requireContext(), this.adCallback);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppPrefs.unregisterPreferenceListener(requireContext(), this.adCallback);
        AppPrefs.setHasPremium(requireContext(), false);
    }






    /** Shows the host screen's ready interstitial (main or module screen); false when none is ready. */
    public final boolean showReadyInterstitial() {
        // MyMainActivity is tried first; otherwise only a BaseModuleActivity that allows
        // interstitials can show one, and any other host gets false.
        FragmentActivity a = requireActivity();
        if (a instanceof MyMainActivity && ((MyMainActivity) a).hasInterstitialReady()) return ((MyMainActivity) a).showInterstitial(a);
        return a instanceof BaseModuleActivity && ((BaseModuleActivity) a).isInterstitialAllowed() && ((BaseModuleActivity) a).showInterstitialAd();
    }

    public final void startActivityGated(Intent i, Class<?> dest, Bundle bundle) {
        // The extra is true only when both the config check and the recorded load are true; with
        // the config on and interstitialLoaded false, it writes false.
        boolean loaded = AppConfigs.shouldCheckInterstitialJustShown() && this.interstitialLoaded;
        i.putExtra("is_interstitial_loaded", loaded);
        this.interstitialLoaded = false;

        if (!this.isPremiumRequired(bundle)) {
            i.setClass(this.requireContext(), dest);
            // setFlags replaces any flags the caller already put on the intent.
            i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            this.requireActivity().startActivity(i);
            return;
        }

        // With gating on, the activity starts only when premium access is stored; otherwise
        // nothing launches and the prompt receives the same bundle.
        if (AppPrefs.hasPremiumAccess(this.requireContext())) {
            i.setClass(this.requireContext(), dest);
            i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            this.requireActivity().startActivity(i);
        } else {
            PremiumPromptFragment dialog = PremiumPromptFragment.newInstance(bundle);
            dialog.show(this.getParentFragmentManager(), dialog.getTag());
        }

    }

    /**
     * Same gate as startActivityGated(), but it starts from the given activity, uses the stay
     * animation both ways and finishes that activity; the intent keeps its own target and flags.
     */
    public final void startActivityAndFinish(FragmentActivity activity, Intent i, Bundle bundle) {
        boolean loaded = AppConfigs.shouldCheckInterstitialJustShown() && this.interstitialLoaded;
        i.putExtra("is_interstitial_loaded", loaded);
        this.interstitialLoaded = false;

        if (!this.isPremiumRequired(bundle)) {
            activity.startActivity(i);
            activity.overridePendingTransition(R.anim.stay, R.anim.stay);
            activity.finish();
            return;
        }

        if (AppPrefs.hasPremiumAccess(activity)) {
            activity.startActivity(i);
            activity.overridePendingTransition(R.anim.stay, R.anim.stay);
            activity.finish();
        } else {
            PremiumPromptFragment dialog = PremiumPromptFragment.newInstance(bundle);
            dialog.show(this.getParentFragmentManager(), dialog.getTag());
        }

    }



    /**
     * Any failure, such as a null bundle or malformed JSON, yields null, and callers read null as
     * content with no premium markers.
     */
    private static StreamData parseStreamData(Bundle bundle) {
        try {
            String json = bundle.getString("stream_data");
            StreamData sd = new Gson().fromJson(json, StreamData.class);
            return sd != null ? sd : null;
        } catch (Exception e) {
            return null;
        }
    }
    /**
     * Parses the remote config string again on each call; any parse failure gives null.
     */
    public final Premium getPremiumConfig() {
        try {
            String premJson = FirebaseRemoteConfig.getInstance().getString("app_premium_dialog_json");
            Premium p = new Gson().fromJson(premJson, Premium.class);
            return p != null ? p : null;
        } catch (Exception e) {
            return null;
        }
    }

    // True when the premium config asks for the content in the bundle to be unlocked first.
    public final boolean isPremiumRequired(Bundle bundle) {
        // A missing config leaves the gate on; only an explicit isEnable of false turns it off for
        // all content.
        Premium prem0 = getPremiumConfig();
        boolean panelEnabled = prem0 == null || prem0.isEnable;
        if (!panelEnabled) {
            return false;
        }

        StreamData sd0 = parseStreamData(bundle);
        // Content marked premium in its own misc block skips the module checks and goes straight
        // to the button checks.
        boolean isMuv = sd0 != null && sd0.misc != null && sd0.misc.premium;

        if (!isMuv) {
            Premium p1 = getPremiumConfig();
            // allop is false both when the config is missing and when isGlobalPremium is set, so
            // in either case all content falls through to the button checks.
            boolean allop = p1 != null && !p1.isGlobalPremium;
            if (allop) {
                StreamData sd1 = parseStreamData(bundle);
                Premium p2 = getPremiumConfig();
                // Module names compare without case, so a module of "mic" matches the MIC flag.
                // Example: module MUB with isGlobalPremiumMub true is gated; if none of the four
                // flags matches, the method returns false.
                boolean mpreOp = sd1 != null && p2 != null
                        && "MUV".equalsIgnoreCase(sd1.module)
                        && p2.isGlobalPremiumMuv;
                if (!mpreOp) {
                    StreamData sd2 = parseStreamData(bundle);
                    Premium p3 = getPremiumConfig();
                    boolean mapreOp = sd2 != null && p3 != null
                            && "MUB".equalsIgnoreCase(sd2.module)
                            && p3.isGlobalPremiumMub;
                    if (!mapreOp) {
                        StreamData sd3 = parseStreamData(bundle);
                        Premium p4 = getPremiumConfig();
                        boolean micOp = sd3 != null && p4 != null
                                && "MIC".equalsIgnoreCase(sd3.module)
                                && p4.isGlobalPremiumMic;
                        if (!micOp) {
                            StreamData sd4 = parseStreamData(bundle);
                            Premium p5 = getPremiumConfig();
                            boolean maOp = sd4 != null && p5 != null
                                    && "MAV".equalsIgnoreCase(sd4.module)
                                    && p5.isGlobalPremiumMav;
                            if (!maOp) {
                                return false;
                            }
                        }

                    }
                }
            }
        }

        // Gating holds when the subscribe button is shown, or is left unconfigured at any level.
        Premium p6 = getPremiumConfig();
        boolean showSubs = p6 == null || p6.buttons == null
                || p6.buttons.subscribe == null
                || p6.buttons.subscribe.isShow;
        if (showSubs) {
            return true;
        }

        // Reached only when the subscribe button is hidden. Gating then needs the reward button
        // shown or unconfigured, and the content not asking to hide the rewarded button; with both
        // buttons hidden it returns false.
        Premium r1 = getPremiumConfig();
        boolean rewardAllowed = r1 == null || r1.buttons == null
                || r1.buttons.reward == null
                || r1.buttons.reward.isShow;
        if (rewardAllowed) {
            StreamData sd5 = parseStreamData(bundle);
            boolean noHideBtn = sd5 == null || sd5.misc == null
                    || !sd5.misc.hideRewardedButton;
            if (noHideBtn) {
                return true;
            }
        }

        return false;
    }


}
