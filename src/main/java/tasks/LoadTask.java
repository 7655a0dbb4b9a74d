package tasks;

import androidx.fragment.app.Fragment;

import com.jalnenex.app.MyApplication;

import app.ads.RelatedPostsFragment;
import app.dispatch.TaskRunnable;
import app.ui.entries.EntryDetailFragment;
import app.ui.entries.EntryPagerFragment;

/**
 * A database read off the main thread whose result goes to app.dispatch.TaskRunnable on the host's
 * UI thread: kind 7 the entry of EntryDetailFragment.EntryLoadTask (branch 13), kind 8 the entry
 * ids of EntryPagerFragment.EntryLoader (branch 14), kind 10 the saved MAV post of
 * RelatedPostsFragment.PostsLoader (branch 16, its favourite icon).
 */
public final class LoadTask implements Runnable {
    public final Object target;
    public final int kind;
    public final Fragment host;

    public LoadTask(Object target, int kind, Fragment host) {
        this.target = target;
        this.kind = kind;
        this.host = host;
    }

    @Override
    public void run() {
        try {
            Object result;
            if (kind == 7) {
                result = ((MyApplication) host.requireActivity().getApplicationContext()).getRepository()
                        .getEntry(((EntryDetailFragment.EntryLoadTask) target).entryId);
            } else if (kind == 10) {
                result = ((MyApplication) host.requireActivity().getApplicationContext()).getRepository()
                        .findSavedPost(((RelatedPostsFragment.PostsLoader) target).args.getString("post_id"));
            } else {
                result = ((EntryPagerFragment.EntryLoader) target).loadEntries();
            }
            host.requireActivity().runOnUiThread(new TaskRunnable(target, kind == 7 ? 13 : kind == 10 ? 16 : 14, result));
        } catch (Exception ignored) {
        }
    }
}
