package app.ui.listeners;

import android.view.View;

import app.ads.RelatedPostsFragment2;
import app.player.TrackSelectionDialogFragment;
import mic.ui.MicPostListFragment;

/** Click dispatch: the kind picks the target's action. */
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
            case 6 -> ((RelatedPostsFragment2) target).viewModel.enqueueLoadMore();
            case 8 -> ((MicPostListFragment) target).loadPosts();
            default -> {
            }
        }
    }
}
