package androidx.fragment.app;

import com.jalnenex.app.MyApplication;
import com.jalnenex.app.R;

import app.ads.RelatedPostsFragment;
import app.rallanor.SavePostFragment;

/** Background steps of the save sheets, chosen by id: 8 saves or unsaves the MAV post, 9 shows whether the MUB post is saved. */
public final class z0 implements Runnable {
    private final Object target;
    private final int id;
    private final Fragment host;

    public z0(Object target, int id, Fragment host) {
        this.target = target;
        this.id = id;
        this.host = host;
    }

    @Override
    public void run() {
        if (id == 8) {
            ((RelatedPostsFragment.SavePostTask) target).execute();
            return;
        }
        SavePostFragment fragment = (SavePostFragment) host;
        try {
            boolean saved = ((MyApplication) fragment.requireContext().getApplicationContext()).getRepository()
                    .getSavedPost(((SavePostFragment.LoadTask) target).args.getString("post_id")) != null;
            fragment.requireActivity().runOnUiThread(() -> fragment.favoriteIcon.setImageResource(
                    saved ? R.drawable.ic_favorite_24dp : R.drawable.ic_favorite_outline_24dp));
        } catch (Exception ignored) {
        }
    }
}
