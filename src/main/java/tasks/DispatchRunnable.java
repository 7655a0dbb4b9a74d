package tasks;

import com.jalnenex.app.MyApplication;
import com.jalnenex.app.R;

import mic.ui.PostDetailFragment;

/**
 * Background steps of the post sheets, chosen by id. 11: reads whether the MIC post is saved, then
 * shows the filled or the outline favourite icon.
 */
public final class DispatchRunnable implements Runnable {
    private final Object target;
    private final int id;
    private final Object arg;

    public DispatchRunnable(Object target, int id, Object arg) {
        this.target = target;
        this.id = id;
        this.arg = arg;
    }

    @Override
    public void run() {
        PostDetailFragment fragment = (PostDetailFragment) arg;
        try {
            String postId = ((PostDetailFragment.BackgroundTask) target).args.getString("post_id");
            boolean saved = ((MyApplication) fragment.requireContext().getApplicationContext()).getRepository().findFavorite(postId) != null;
            fragment.requireActivity().runOnUiThread(() -> {
                if (fragment.isAdded()) {
                    fragment.favoriteIcon.setImageResource(saved ? R.drawable.ic_favorite_24dp : R.drawable.ic_favorite_outline_24dp);
                }
            });
        } catch (Exception ignored) {
        }
    }
}
