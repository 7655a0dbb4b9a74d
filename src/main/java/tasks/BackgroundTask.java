package tasks;

import android.content.Context;
import android.os.Bundle;

import com.jalnenex.app.MyApplication;
import com.jalnenex.app.ui.activities.modules.muv.MuvPlayerExoActivity;

import app.player.RecentHistoryTask;
import model.FavoriteVideo;

/**
 * Background task picked by kind: 2 the housekeeping on exit (expired recently viewed rows); 8 looks
 * up whether the MUV player's post is saved and hands the row to its favourite icon.
 */
public final class BackgroundTask implements Runnable {
    public final Object target;
    public final int kind;
    public final Bundle post;

    public BackgroundTask(Context context, int kind) {
        this(context, kind, null);
    }

    public BackgroundTask(Object target, int kind, Bundle post) {
        this.target = target;
        this.kind = kind;
        this.post = post;
    }

    @Override
    public void run() {
        if (kind == 2) {
            RecentHistoryTask.clearExpired((Context) target);
            return;
        }
        MuvPlayerExoActivity activity = (MuvPlayerExoActivity) target;
        try {
            FavoriteVideo saved = ((MyApplication) activity.getApplicationContext()).getRepository()
                    .findFavoriteById(post.getString("post_id"));
            if (!activity.isDestroyed() && !activity.isFinishing()) {
                activity.runOnUiThread(new app.dispatch2.TaskRunnable(activity, 8, saved));
            }
        } catch (Exception ignored) {
        }
    }
}
