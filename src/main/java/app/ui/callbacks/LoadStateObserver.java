/*
 * One callback class serving several screens. The kind given at construction decides how target is
 * cast and which branch of onChanged runs. setFullscreen and onVideoCompleted act on their own,
 * whatever the kind field holds. Paged-list kinds pass each new list to the fragment's differ, and
 * entry kinds replace the list an adapter reads and redraw it. Work kinds read only the first
 * WorkInfo and ignore null or empty lists. A kind that onChanged does not handle throws, so the
 * kind must match both the target's type and the source being observed.
 */
package app.ui.callbacks;

import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.widget.u1_2;
import androidx.lifecycle.Observer;
import androidx.paging.PagedList;
import androidx.work.WorkInfo;

import java.util.List;

import ads.HttpHelper;
import app.ads.rewarded.BaseAdFragment;
import app.ads.rewarded.PremiumPromptFragment;
import app.config.SortedItem;
import app.player.BaseActivity;
import app.player.StreamPlayerActivity;
import app.ui.entries.EntryListFragment;
import app.rallanor.MubPostSearchFragment;
import app.ui.entries.EntryListFragment2;
import app.ui.muv.MuvGridFragment;
import app.ui.muv.MuvRelatedFragment;
import app.ui.muv.SavedMuvFragment;
import com.jalnenex.app.R;

/**
 * A list's data or work observer. Kind 3: the entries of EntryListFragment into its adapter, kind 4 those of
 * EntryListFragment2 into its loader; kind 16: the MUV
 * category grid's refresh work (spinner while it runs, the error view with its message when it failed).
 * Kind 2: the web player's page video entering or leaving fullscreen (setFullscreen). Kinds 7, 11, 13,
 * 15, 17: a related, category, saved or search list's paged posts into its adapter. Kinds 5, 8, 9, 10:
 * a related list's load-more or refresh work (loading view while it runs; 8 and 9 the MIC lists'). Kind 6: the rewarded
 * StartApp video played to its end, which grants premium access.
 */
public final class LoadStateObserver implements Observer, web.AdLoadState.Listener, com.startapp.sdk.adsbase.VideoListener {
    /**
     * Cast per kind to the screen being updated; a wrong pairing fails with ClassCastException.
     */
    public final Object target;
    public final int kind;

    public LoadStateObserver(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    /** Fullscreen keeps the screen on, hides the system bars and turns with the device; leaving restores what was saved. */
    @Override
    public void setFullscreen(boolean fullscreen) {
        // The system UI visibility, navigation bar colour and orientation are saved only when
        // entering fullscreen, so leaving restores whatever the last entry stored.
        StreamPlayerActivity activity = (StreamPlayerActivity) target;
        WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
        // Both flags are set or cleared together; the changed attributes take effect only through
        // setAttributes at the end.
        int flags = WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        activity.isFullscreen = fullscreen;
        if (fullscreen) {
            activity.savedSystemUiVisibility = activity.getWindow().getDecorView().getSystemUiVisibility();
            activity.savedNavigationBarColor = activity.getWindow().getNavigationBarColor();
            activity.savedOrientation = activity.getRequestedOrientation();
            attributes.flags |= flags;
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);
            activity.getWindow().setNavigationBarColor(0xFF000000);
            activity.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
            // The banner network name comes from Firebase Remote Config and decides whether a
            // fullscreen-style banner is used.
            String network = com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance().getString("default_banner_ads_fullscreen_module_webview");
            activity.showBannerAd(network, BaseActivity.isFullscreenAd(network));
        } else {
            attributes.flags &= ~flags;
            activity.getWindow().getDecorView().setSystemUiVisibility(activity.savedSystemUiVisibility);
            activity.getWindow().setNavigationBarColor(activity.savedNavigationBarColor);
            activity.setRequestedOrientation(activity.savedOrientation);
            activity.restoreBanner();
        }
        activity.getWindow().setAttributes(attributes);
        // The ad-hide preference follows the fullscreen state: true while fullscreen and false
        // after leaving.
        ads.AppPrefs.setTemporaryHideAd(activity, fullscreen);
    }

    @Override
    public void onVideoCompleted() {
        PremiumPromptFragment fragment = (PremiumPromptFragment) target;
        // Premium is granted only while the prompt is attached and not being removed, so a video
        // that ends after the prompt closed grants nothing.
        if (fragment.isAdded() && !fragment.isRemoving()) ads.AppPrefs.setHasPremium(fragment.requireContext(), true);
    }

    @Override
    public void onChanged(Object value) {
        switch (kind) {
            // Kinds 7, 11 and 13 pass the value on as it is, null included.
            case 7 -> ((app.ads.rewarded.RelatedPostsFragment) target).adapter.differ.submitList((PagedList) value);
            case 11 -> ((app.rallanor.MavListFragment) target).adapter.differ.submitList((PagedList) value);
            case 13 -> ((app.rallanor.MubPostSearchFragment) target).adapter.differ.submitList((PagedList) value);
            case 5, 10 -> {
                List<WorkInfo> infos = (List<WorkInfo>) value;
                // Only the first WorkInfo's state counts; isFinished is true for succeeded, failed
                // and cancelled work alike.
                if (infos == null || infos.isEmpty()) return;
                if (infos.get(0).getState().isFinished()) ((BaseAdFragment) target).hideLoading();
                else ((BaseAdFragment) target).showLoading();
            }
            case 3 -> {
                EntryListFragment fragment = (EntryListFragment) target;
                // The adapter's list is replaced whole and fully redrawn, with no diffing.
                fragment.adapter.entries = (List<SortedItem>) value;
                fragment.adapter.notifyDataSetChanged(); // an ad wrapper hears it through its source adapter
            }
            case 4 -> {
                EntryListFragment2 fragment = (EntryListFragment2) target;
                fragment.loader.cells.entries = (List<SortedItem>) value;
                // The list belongs to the loader's cells, so the recycler's own adapter is the one
                // notified.
                fragment.entryList.getAdapter().notifyDataSetChanged();
            }
            case 16 -> {
                List<WorkInfo> infos = (List<WorkInfo>) value;
                if (infos == null || infos.isEmpty()) return;
                MuvGridFragment fragment = (MuvGridFragment) target;
                WorkInfo info = infos.get(0);
                // While the work runs, the swipe spinner shows and the list's loading view is
                // hidden.
                if (!info.getState().isFinished()) {
                    fragment.swipeRefresh.setRefreshing(true);
                    fragment.recyclerView.hideLoading();
                } else {
                    // Once the work has finished, a u1_2 of kind 16 is posted on the swipe layout
                    // 250 ms later.
                    fragment.swipeRefresh.postOnAnimationDelayed(new u1_2(fragment, 16), 250L);
                    if (info.getOutputData().getBoolean("is_has_failed", false)) {
                        // A failed refresh shows the loading view with an error text: the generic
                        // error when online, the no-network message when not.
                        fragment.recyclerView.showLoading();
                        ((TextView) fragment.errorView.findViewById(R.id.error_msg)).setText(HttpHelper.isInternetConnected(fragment.requireContext())
                                ? R.string.error : R.string.error_msg_not_network_connection);
                    } else {
                        fragment.recyclerView.hideLoading();
                    }
                }
            }
            case 8, 9 -> {
                List<WorkInfo> infos = (List<WorkInfo>) value;
                if (infos == null || infos.isEmpty()) return;
                BaseAdFragment fragment = (BaseAdFragment) target;
                if (infos.get(0).getState().isFinished()) fragment.hideLoading();
                else fragment.showLoading();
            }
            case 15 -> {
                // Kinds 15 and 17 skip null values, leaving the current list in place.
                if (value != null) ((MuvRelatedFragment) target).relatedAdapter.differ.submitList((PagedList) value);
            }
            case 17 -> {
                if (value != null) ((SavedMuvFragment) target).adapter.differ.submitList((PagedList) value);
            }
            // Kinds 2 and 6 have no case here, so an object of those kinds registered as an
            // observer would throw.
            default -> throw new IllegalArgumentException("kind " + kind);
        }
    }
}
