/*
 * Looks up the saved-post row for the post_id held in the loader's arguments. If the fragment is
 * still attached, the row is handed to the loader on the main thread through a TaskRunnable of
 * kind 0x10.
 */
package app.tasks;

import com.jalnenex.app.MyApplication;

import app.ads.RelatedPostsFragment;
import app.model.settings.SettingsRecordD;

/** Kind 10: looks up whether the MAV sheet's post is saved and hands the row to its save icon. */
public final class LoadTask implements Runnable {
    public final RelatedPostsFragment.PostsLoader loader;
    public final int kind;
    public final RelatedPostsFragment fragment;

    public LoadTask(RelatedPostsFragment.PostsLoader loader, int kind, RelatedPostsFragment fragment) {
        this.loader = loader;
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Any failure is swallowed and no result is posted, for example requireContext throwing
        // once the fragment is detached.
        try {
            SettingsRecordD saved = ((MyApplication) fragment.requireContext().getApplicationContext()).getRepository()
                    .findSavedPost(loader.args.getString("post_id"));
            // Posting only while the fragment is added and its activity is alive keeps the result
            // from reaching a torn-down screen.
            if (fragment.isAdded() && !fragment.requireActivity().isDestroyed()) {
                fragment.requireActivity().runOnUiThread(new app.dispatch.TaskRunnable(loader, 0x10, saved));
            }
        } catch (Exception ignored) {
        }
    }
}
