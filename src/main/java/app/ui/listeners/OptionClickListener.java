/*
 * Dispatches clicks by kind to the target's own type: kind 1 closes and restarts the app, 2 goes
 * back, 3 shares a report and closes the dialog, 4 and 5 refresh a related-posts list, 6 counts a
 * tap, and 7 re-applies a stored search. Other kinds do nothing.
 */
package app.ui.listeners;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import app.ads.AdListFragment;
import app.ads.rewarded.PremiumPromptFragment;
import app.ads.rewarded.RelatedPostsExoFragment;
import app.ads.rewarded.RelatedPostsFragment;
import app.listeners.UpdateBaseActivity;
import share.ShareTarget;
import app.ui.base.ShareDialogFragment;
import ads.ActivityUtils;

import com.jalnenex.app.R;
import com.jalnenex.app.ui.activities.NoneActivity;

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
            case 1 -> {
                Activity activity = (UpdateBaseActivity) target;
                // A failure from finishAffinity is ignored, so restartApp still runs with the same
                // activity.
                try {
                    activity.finishAffinity();
                } catch (Exception ignored) {
                }
                ActivityUtils.restartApp(activity);
            }
            case 2 -> ((NoneActivity) target).onBackPressed();
            case 3 -> {
                ShareDialogFragment f = (ShareDialogFragment) target;

                // The local target shadows the field from here to the end of this case.
                var target = ShareTarget.valueOf(ShareTarget.REPORT.name());
                f.shareTo(f.requireActivity(), f.shareData, target);
                if (f.getDialog() != null) f.getDialog().dismiss();

            }
            case 4 -> {
                var viewModel = ((RelatedPostsFragment) target).viewModel;
                if (viewModel != null) viewModel.refresh();
            }
            case 5 -> {
                var viewModel = ((RelatedPostsExoFragment) target).viewModel;
                if (viewModel != null) viewModel.refresh();
            }
            // Only the counter on PremiumPromptFragment changes; nothing else in this handler
            // reacts to it.
            case 6 -> ((PremiumPromptFragment) target).tapCount++;
            case 7 -> {
                var f = (AdListFragment) target;
                // Nothing happens when the stored query is empty or the search view is not yet
                // set.
                if (!TextUtils.isEmpty(f.searchQuery)) {
                    if (f.searchView != null) {
                        f.searchView.setQuery(f.searchQuery, true);
                    }
                }
            }
            default -> {
            }
        }
    }
}
