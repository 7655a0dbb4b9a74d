/*
 * One listener class serves several screens: the constructor's kind picks which cast and call
 * onClick makes on target. The target must therefore be of the type that kind expects, or the cast
 * throws ClassCastException. Kinds 2 and 3 toggle a saved post on the player's single-thread
 * executor and post a TaskRunnable to the UI thread. Kinds 1, 6 and 8 act directly.
 */
package app.ui.listeners;

import android.view.View;

import com.jalnenex.app.MyApplication;
import com.jalnenex.app.db.AppDatabase;
import com.jalnenex.app.ui.activities.modules.mic.MicPlayerExoActivity;
import com.jalnenex.app.ui.activities.modules.muv.MuvPlayerExoActivity;

import app.ads.RelatedPostsFragment2;
import app.dispatch2.TaskRunnable;
import entity.FavoriteTrack;
import model.FavoriteVideo;
import app.player.TrackSelectionDialogFragment;
import mic.ui.MicPostListFragment;

/** Click dispatch: the kind picks the target's action (2 and 3 save or unsave the post the MIC / MUV player shows). */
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
                AppDatabase db = ((MyApplication) a.getApplicationContext()).getRepository().database;
                // toggleSaved is evaluated inside the lambda, so its DAO lookups, inserts and
                // deletes run on the executor thread; only the TaskRunnable with kind 7 runs on
                // the UI thread. With no executors nothing happens.
                if (a.executors != null) a.executors.singleThreadExecutor.execute(() -> a.runOnUiThread(new TaskRunnable(a, 7,
                        a.toggleSaved("mic", db.settingDao()::findByPostId, new FavoriteTrack(), db.settingDao()::insert, db.settingDao()::deleteById, db.settingDao()::getAll))));
            }
            case 3 -> {
                MuvPlayerExoActivity a = (MuvPlayerExoActivity) target;
                AppDatabase db = ((MyApplication) a.getApplicationContext()).getRepository().database;
                // Same steps as kind 2, but with the comment DAO, a FavoriteVideo and TaskRunnable
                // kind 8.
                if (a.executors != null) a.executors.singleThreadExecutor.execute(() -> a.runOnUiThread(new TaskRunnable(a, 8,
                        a.toggleSaved("muv", db.commentDao()::findByPostId, new FavoriteVideo(), db.commentDao()::insert, db.commentDao()::deleteById, db.commentDao()::getAll))));
            }
            case 6 -> ((RelatedPostsFragment2) target).viewModel.enqueueLoadMore();
            case 8 -> ((MicPostListFragment) target).loadPosts();
            // Kinds 4, 5, 7 and any other value do nothing.
            default -> {
            }
        }
    }
}
