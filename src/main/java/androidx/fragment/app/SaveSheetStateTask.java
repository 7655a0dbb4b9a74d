package androidx.fragment.app;

import com.jalnenex.app.MyApplication;

import app.ads.RelatedPostsFragment;
import app.ads.rewarded.BaseFragment;
import data.AppContainer;

/**
 * Background step of a post's save sheet, picked by kind: 8 toggles the MAV post's saved state and
 * reloads the sheet; 9 (MUB) and 10 (MUV) look up whether the post is saved and show it on the
 * save button.
 */
public final class SaveSheetStateTask implements Runnable {
    public final Object task;
    public final int kind;
    public final BaseFragment fragment;

    public SaveSheetStateTask(Object task, int kind, BaseFragment fragment) {
        this.task = task;
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (kind == 8) {
            RelatedPostsFragment.SavePostTask save = (RelatedPostsFragment.SavePostTask) task;
            save.execute();
            new RelatedPostsFragment.PostsLoader((RelatedPostsFragment) fragment, save.args).execute();
            return;
        }
        try {
            AppContainer container = ((MyApplication) fragment.requireContext().getApplicationContext()).getRepository();
            String postId = fragment.postBundle.getString("post_id");
            boolean saved = kind == 9 ? container.getSavedPost(postId) != null : container.findFavoriteById(postId) != null;
            if (fragment.isAdded() && !fragment.requireActivity().isDestroyed()) {
                fragment.requireActivity().runOnUiThread(() -> {
                    if (fragment.isAdded()) fragment.showSaved(saved); // dropped once the sheet is gone
                });
            }
        } catch (Exception ignored) {
        }
    }
}
