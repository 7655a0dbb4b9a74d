package androidx.fragment.app;

import com.jalnenex.app.MyApplication;
import com.jalnenex.app.R;

import app.ui.muv.SavePostFragment;

/**
 * Background steps of the post sheets, chosen by kind. 10: reads whether the MUV post is saved,
 * then shows the filled or the outline favourite icon.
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
