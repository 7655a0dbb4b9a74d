package loader;

import android.os.Bundle;

import com.jalnenex.app.MyApplication;
import com.jalnenex.app.ui.activities.modules.mav.MavPlayerExoActivity;

import app.dispatch.TaskRunnable;
import app.runner.DispatchRunnable;

/**
 * Background task of a player, picked by kind. Kind 5 records the post (the bundle) a
 * MavPlayerExoActivity opened as recent and shows whether it is saved.
 */
public final class LoadTask implements Runnable {
    public final Object target;
    public final int kind;
    public final Object argument;

    public LoadTask(Object target, int kind, Object argument) {
        this.target = target;
        this.kind = kind;
        this.argument = argument;
    }

    @Override
    public void run() {
        MavPlayerExoActivity activity = (MavPlayerExoActivity) target;
        new DispatchRunnable(activity, 8).run();
        try {
            Object saved = ((MyApplication) activity.getApplicationContext()).getRepository().findSavedPost(((Bundle) argument).getString("post_id"));
            activity.runOnUiThread(new TaskRunnable(activity, 0x0B, saved));
        } catch (Exception ignored) {
        }
    }
}
