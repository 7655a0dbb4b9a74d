package androidx.fragment.app;

import android.os.Bundle;

import java.util.List;

import app.ads.MavTabsFragment;
import app.player.RefreshTask;
import com.jalnenex.app.ui.activities.modules.mub.MubPlayerExoActivity;
import app.ads.TabRefreshTask;
import com.jalnenex.app.MyApplication;
import mic.ui.MicTabsFragment;
import mic.ui.MicTabsLoader;

/**
 * Background task of a fragment, picked by kind. Kind 12 checks whether MAV recent posts exist and
 * lets TabRefreshTask add the Recent tab on the UI thread. Kind 13 reads the MIC categories and
 * whether recent posts exist, then builds the MIC tabs on the UI thread. Kind 11 records the post
 * (target) a MubPlayerExoActivity (ref) opened as recent and shows whether it is saved.
 */
public final class a1_2 implements Runnable {
    public final Object ref;
    public final int kind;
    public final Object target;

    public a1_2(Object ref, int kind, Object target) {
        this.ref = ref;
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        if (kind == 11) {
            MubPlayerExoActivity activity = (MubPlayerExoActivity) ref;
            new RefreshTask(activity, 0).run();
            try {
                Object saved = ((MyApplication) activity.getApplicationContext()).getRepository().getSavedPost(((Bundle) target).getString("post_id"));
                activity.runOnUiThread(new app.dispatch.TaskRunnable(activity, 0x0C, saved));
            } catch (Exception ignored) {
            }
            return;
        }
        if (kind == 13) {
            MicTabsFragment mic = (MicTabsFragment) target;
            try {
                List modules = ((MyApplication) mic.requireContext().getApplicationContext()).getRepository().database.micModuleDao().getAll();
                boolean hasRecent = MicTabsFragment.hasCachedPosts(mic);
                if (!mic.requireActivity().isDestroyed() && mic.isAdded()) {
                    mic.requireActivity().runOnUiThread(new MicTabsLoader((MicTabsFragment.JsonLoadHolder) ref, modules, hasRecent));
                }
            } catch (Exception ignored) {
            }
            return;
        }
        MavTabsFragment fragment = (MavTabsFragment) target;
        try {
            boolean hasRecent = MavTabsFragment.hasSavedItems(fragment);
            if (!fragment.requireActivity().isDestroyed() && fragment.isAdded()) {
                fragment.requireActivity().runOnUiThread(
                        new TabRefreshTask((MavTabsFragment.ViewRefHolder) ref, hasRecent));
            }
        } catch (Exception ignored) {
        }
    }
}
