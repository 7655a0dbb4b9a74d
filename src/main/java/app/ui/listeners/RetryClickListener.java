package app.ui.listeners;

import android.view.View;

import com.jalnenex.app.ui.activities.modules.mic.MicPlayerExoActivity;
import com.jalnenex.app.ui.activities.modules.muv.MuvPlayerExoActivity;

import app.ads.RelatedPostsFragment2;
import app.player.TrackSelectionDialogFragment;
import mic.ui.MicPostListFragment;

/** Click dispatch: the kind picks the target's action (2, 3: the MIC and MUV player's save sheet). */
public final class RetryClickListener implements View.OnClickListener {
    public final Object target;
    public final int kind;

    public RetryClickListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 1 -> ((TrackSelectionDialogFragment) target).dismiss();
            case 2 -> {
                MicPlayerExoActivity a = (MicPlayerExoActivity) target;
                mic.ui.PostDetailFragment.newInstance(a.extras).show(a.getSupportFragmentManager(), "mic_save_post");
            }
            case 3 -> {
                MuvPlayerExoActivity a = (MuvPlayerExoActivity) target;
                app.ui.muv.SavePostFragment.newInstance(a.extras).show(a.getSupportFragmentManager(), "muv_save_post");
            }
            case 6 -> ((RelatedPostsFragment2) target).viewModel.enqueueRefresh();
            case 8 -> ((MicPostListFragment) target).loadPosts();
            default -> {
            }
        }
    }
}
