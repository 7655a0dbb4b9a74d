package app.ui.listeners;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import app.ads.AdListFragment;
import app.ads.rewarded.PremiumPromptFragment;
import app.ads.rewarded.RelatedPostsExoFragment;
import app.ads.rewarded.RelatedPostsListFragment;
import app.listeners.UpdateBaseActivity;
import app.share.ShareTarget;
import app.ui.base.ShareDialogFragment;
import ads.ActivityUtils;

import com.jalnenex.app.R;
import com.jalnenex.app.ui.activities.NoneActivity;

/**
 * The kind chooses both the action and the type the target is cast to. The constructor does not
 * check that the two match.
 */
public final class OptionClickListener implements View.OnClickListener {

    public final Object target;
    public final int kind;

    public OptionClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0 -> {
                androidx.media3.ui.c_2 playerView = ((androidx.media3.ui.c_2.a_2) target).this$0$;
                // Nothing changes when h0_3 is missing or H(29) is false.
                if (playerView.h0_3 == null || !playerView.h0_3.H(29)) {
                    return;
                }
                var parametersBuilder = com.jalnenex.app.R().b();
                playerView.h0_3.r(parametersBuilder.c(1).k(1, false).b());
                String resName = playerView.getResources().getString(R.string.exo_track_selection_auto);
                // After the parameters are applied, slot 1 of f.e shows the auto-selection text
                // and popup k closes.
                playerView.f.e[1] = resName;
                playerView.k.dismiss();
            }
            case 1 -> {
                Activity activity = (UpdateBaseActivity) target;
                // A failure in finishAffinity is ignored so that restartApp still runs.
                try {
                    activity.finishAffinity();
                } catch (Exception ignored) {
                }
                ActivityUtils.restartApp(activity);
            }
            case 2 -> ((NoneActivity) target).onBackPressed();
            case 3 -> {
                ShareDialogFragment f = (ShareDialogFragment) target;

                // valueOf on the constant's own name yields REPORT itself.
                var target = ShareTarget.valueOf(ShareTarget.REPORT.name());
                f.share(f.c0(), f.shareData, target);
                if (f.j0 != null) f.j0.dismiss();

            }
            case 4 -> {
                var viewModel = ((RelatedPostsListFragment) target).viewModel;
                if (viewModel != null) viewModel.refresh();
            }
            case 5 -> {
                var viewModel = ((RelatedPostsExoFragment) target).viewModel;
                if (viewModel != null) viewModel.refresh();
            }
            // Each click only increments the counter; nothing else happens on this path.
            case 6 -> ((PremiumPromptFragment) target).clickCount++;
            case 7 -> {
                var f = (AdListFragment) target;
                // The stored query is resubmitted only when it is non-empty and searchView exists.
                if (!TextUtils.isEmpty(f.query)) {
                    if (f.searchView != null) {
                        f.searchView.r(f.query, true);
                    }
                }
            }
            default -> ((tb.l_2) target).u();
        }
    }
}
