package androidx.fragment.app;

import com.jalnenex.app.MyApplication;
import com.jalnenex.app.R;

import app.ui.muv.SavePostFragment;

/**
 * Background steps of the post sheets, chosen by kind. 10: reads whether the MUV post is saved,
 * then shows the filled or the outline favourite icon; 9: the same for the MUB post; 8: saves or
 * unsaves the MAV post.
 */
public final class z0 implements Runnable {
    public final Object ref;
    public final int kind;
    public final Object target;

    public z0(Object ref, int kind, Object target) {
        this.ref = ref;
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        if (kind == 8) {
            ((app.ads.RelatedPostsFragment.SavePostTask) ref).execute();
            return;
        }
        if (kind == 9) {
            app.rallanor.SavePostFragment mub = (app.rallanor.SavePostFragment) target;
            try {
                boolean saved = ((MyApplication) mub.requireContext().getApplicationContext()).getRepository()
                        .getSavedPost(((app.rallanor.SavePostFragment.LoadTask) ref).args.getString("post_id")) != null;
                mub.requireActivity().runOnUiThread(() -> mub.favoriteIcon.setImageResource(
                        saved ? R.drawable.ic_favorite_24dp : R.drawable.ic_favorite_outline_24dp));
            } catch (Exception ignored) {
            }
            return;
        }
        SavePostFragment sheet = (SavePostFragment) target;
        try {
            String postId = ((SavePostFragment.LoadRelatedTask) ref).args.getString("post_id");
            boolean saved = ((MyApplication) sheet.requireContext().getApplicationContext()).getRepository().findFavoriteById(postId) != null;
            sheet.requireActivity().runOnUiThread(() -> {
                if (sheet.isAdded()) {
                    sheet.favoriteIcon.setImageResource(saved ? R.drawable.ic_favorite_24dp : R.drawable.ic_favorite_outline_24dp);
                }
            });
        } catch (Exception ignored) {
        }
    }
}
