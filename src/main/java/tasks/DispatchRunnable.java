package tasks;

import com.jalnenex.app.MyApplication;

import mic.ui.PostDetailFragment;

/** Kind 11: looks up whether the MIC sheet's post is saved and shows it on the save button. */
public final class DispatchRunnable implements Runnable {
    public final PostDetailFragment.BackgroundTask task;
    public final int kind;
    public final PostDetailFragment fragment;

    public DispatchRunnable(PostDetailFragment.BackgroundTask task, int kind, PostDetailFragment fragment) {
        this.task = task;
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public void run() {
        try {
            boolean saved = ((MyApplication) fragment.requireContext().getApplicationContext()).getRepository()
                    .findFavorite(task.args.getString("post_id")) != null;
            if (fragment.isAdded() && !fragment.requireActivity().isDestroyed()) {
                fragment.requireActivity().runOnUiThread(() -> fragment.showSaved(saved));
            }
        } catch (Exception ignored) {
        }
    }
}
