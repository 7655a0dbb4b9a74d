package tasks;

import android.content.Context;
import android.os.Bundle;

import androidx.activity.b_2;

import com.jalnenex.app.MyApplication;
import com.jalnenex.app.StartActivity;
import com.jalnenex.app.ui.activities.modules.muv.MuvPlayerExoActivity;

import app.dispatch2.TaskRunnable;

/**
 * A posted background step chosen by kind: 2 resets cached rows and paging state when the main
 * screen exits (target: the application context); 8 records the post (the bundle) a
 * MuvPlayerExoActivity opened as recent and shows whether it is saved.
 */
public final class BackgroundTask implements Runnable {
    public final Object target;
    public final int kind;
    public final Object argument;

    public BackgroundTask(Object target, int kind) {
        this(target, kind, null);
    }

    public BackgroundTask(Object target, int kind, Object argument) {
        this.target = target;
        this.kind = kind;
        this.argument = argument;
    }

    @Override
    public void run() {
        switch (kind) {
            case 2 -> StartActivity.clearAllData((Context) target);
            case 8 -> {
                MuvPlayerExoActivity activity = (MuvPlayerExoActivity) target;
                new b_2(activity, 11).run();
                try {
                    Object favorite = ((MyApplication) activity.getApplicationContext()).getRepository().findFavoriteById(((Bundle) argument).getString("post_id"));
                    activity.runOnUiThread(new TaskRunnable(activity, 8, favorite));
                } catch (Exception ignored) {
                }
            }
            default -> throw new IllegalArgumentException("kind " + kind);
        }
    }
}
