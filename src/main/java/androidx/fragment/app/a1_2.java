package androidx.fragment.app;

import android.os.Bundle;

import java.util.List;

import app.ads.MavTabsFragment;
import app.ads.TabRefreshTask;
import com.jalnenex.app.MyApplication;
import mic.ui.MicTabsFragment;
import mic.ui.MicTabsLoader;
import com.jalnenex.app.ui.activities.modules.mub.MubPlayerExoActivity;
import entity.MubPostEntity;

/**
 * Background task of a screen, picked by kind. Kind 11 looks up whether the MUB player's post is
 * saved and hands the row to its favourite icon. Kind 12 checks whether MAV recent posts exist and
 * lets TabRefreshTask add the Recent tab on the UI thread. Kind 13 reads the MIC categories and
 * whether recent posts exist, then builds the MIC tabs on the UI thread.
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
            try {
                MubPostEntity saved = ((MyApplication) activity.getApplicationContext()).getRepository()
                        .getSavedPost(((Bundle) target).getString("post_id"));
                if (!activity.isDestroyed() && !activity.isFinishing()) {
                    activity.runOnUiThread(new app.dispatch.TaskRunnable(activity, 0x0C, saved));
                }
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
