package tasks;

import android.os.Bundle;

import androidx.activity.b_2;

import com.jalnenex.app.MyApplication;
import com.jalnenex.app.ui.activities.modules.muv.MuvPlayerExoActivity;

import app.dispatch2.TaskRunnable;

/**
 * Background task, picked by kind. Kind 8 records the post (the bundle) a MuvPlayerExoActivity
 * opened as recent and shows whether it is saved.
 */
public final class BackgroundTask implements Runnable {
    public final Object target;
    public final int kind;
    public final Object argument;

    public BackgroundTask(Object target, int kind, Object argument) {
        this.target = target;
        this.kind = kind;
        this.argument = argument;
    }

    @Override
    public void run() {
        MuvPlayerExoActivity activity = (MuvPlayerExoActivity) target;
        new b_2(activity, 11).run();
        try {
            Object favorite = ((MyApplication) activity.getApplicationContext()).getRepository().findFavoriteById(((Bundle) argument).getString("post_id"));
            activity.runOnUiThread(new TaskRunnable(activity, 8, favorite));
        } catch (Exception ignored) {
        }
    }
}
