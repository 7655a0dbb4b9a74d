/*
 * Routes a view click to one of several hosts chosen by kind, casting target to that host's type
 * and calling into it. Most kinds make a single call on the host. Kind 1 forwards to the
 * fragment's own dialog listener and then dismisses, kind 2 shares to a fixed target and closes
 * the dialog, and kind 3 toggles a text view. Kinds 8 and 9 start a save task on a background
 * executor. A kind with no case does nothing, and a target of the wrong type throws
 * ClassCastException when clicked.
 */
package app.listeners;

import android.app.Dialog;
import android.view.View;

import com.jalnenex.app.ui.activities.MyMainActivity;
import com.jalnenex.app.ui.view.ExpandableTextView;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ads.AppPrefs;
import app.ads.BaseListFragment;
import app.ads.MavListFragment;
import app.ads.NativeAdHolder;
import app.ads.RelatedAdsFragment;
import app.ads.rewarded.BaseAdFragment;
import app.player.TrackSelectionDialogFragment;
import app.ui.base.ShareDialogFragment;
import app.ui.muv.SavePostFragment;
import share.ShareTarget;

// Click listener shared by several screens; `kind` selects which host type `target` is
// and what a click does there.
public final class ClickDispatcher implements View.OnClickListener {

    /**
     * Selects the cast and the action: 0 MyMainActivity, 1 TrackSelectionDialogFragment, 2
     * ShareDialogFragment, 3 BaseAdFragment, 4 RelatedAdsFragment, 6 MavListFragment, 8
     * app.rallanor.SavePostFragment, 9 app.ui.muv.SavePostFragment.
     */
    public final int kind;
    /**
     * Held as Object and cast on each click according to kind.
     */
    public final Object target;

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0: {
                MyMainActivity activity = (MyMainActivity) target;
                // Nothing else happens here; the rest of the work is left to AppPrefs.
                AppPrefs.requestPrefToolbarClicked(activity);
                return;
            }
            case 1: {
                TrackSelectionDialogFragment fragment = (TrackSelectionDialogFragment) target;
                // -1 is DialogInterface.BUTTON_POSITIVE, so the stored listener sees a
                // positive-button press before the dialog is dismissed.
                fragment.onClickListener.onClick(fragment.getDialog(), -1);
                fragment.dismiss();
                return;
            }
            case 2: {
                ShareDialogFragment fragment = (ShareDialogFragment) target;
                // valueOf on TWITTER's own name returns TWITTER itself, so the share target is
                // fixed.
                ShareTarget shareTarget = ShareTarget.valueOf(ShareTarget.TWITTER.name());
                fragment.shareTo(fragment.requireActivity(), fragment.shareData, shareTarget);
                Dialog dialog = fragment.getDialog();
                // getDialog returns null when the fragment is not showing as a dialog, and
                // dismissal is skipped in that case.
                if (dialog != null) {
                    dialog.dismiss();
                }
                return;
            }
            case 3: {
                BaseAdFragment fragment = (BaseAdFragment) target;
                ExpandableTextView descriptionView = fragment.descriptionView;
                // The icon angle follows the text state: 180 degrees while expanded and 0 while
                // collapsed.
                if (descriptionView.expanded) {
                    descriptionView.collapse();
                    fragment.expandIcon.setRotation(0.0F);
                } else {
                    descriptionView.expand();
                    fragment.expandIcon.setRotation(180.0F);
                }
                return;
            }
            // Asks the fragment's view model to queue the next load.
            case 4: {
                ((RelatedAdsFragment) target).viewModel.enqueueLoadMore();
                return;
            }
            // Kinds 5 and 7 have no case, so such clicks do nothing.
            case 6:
                ((MavListFragment) target).loadMavPosts();
                return;
            case 8: {
                app.rallanor.SavePostFragment fragment = (app.rallanor.SavePostFragment) target;
                // Each click builds a new task and executor, so repeated clicks can start several
                // saves.
                app.rallanor.SavePostFragment.SavePostTask task =
                        new app.rallanor.SavePostFragment.SavePostTask(fragment, fragment.postBundle);
                try {
                    app.rallanor.SavePostFragment host = task.fragmentRef.get();
                    // Loading starts only while the fragment is still referenced, isAdded() is true and
                    // isRemoving() is false. The task runs on a new single-thread executor, off the main
                    // thread. Any exception during setup is swallowed, so a click can do nothing.
                    if (host != null && host.isAdded() && !host.isRemoving()) {
                        ExecutorService executor = Executors.newSingleThreadExecutor();
                        executor.execute(new androidx.fragment.app.h_2(task, 16, host));
                        // shutdown lets the one queued task finish and then ends the executor's
                        // thread, so no executor outlives its click.
                        executor.shutdown();
                    }
                } catch (Exception ignored) { }
                return;
            }
            case 9: {
                SavePostFragment fragment = (SavePostFragment) target;
                SavePostFragment.SavePostTask task = new SavePostFragment.SavePostTask(fragment, fragment.postBundle);
                try {
                    // Uses the same guard and background start as kind 8, but reads the task's
                    // activityRef instead of fragmentRef.
                    SavePostFragment host = task.activityRef.get();
                    if (host != null && host.isAdded() && !host.isRemoving()) {
                        ExecutorService executor = Executors.newSingleThreadExecutor();
                        executor.execute(new androidx.fragment.app.h_2(task, 17, host));
                        executor.shutdown();
                    }
                } catch (Exception ignored) { }
                return;
            }
        }
    }

    /**
     * Takes target first and kind second, the reverse of the field order.
     */
    public ClickDispatcher(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }
}
