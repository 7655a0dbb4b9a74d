package loader;

import android.os.Bundle;

import com.jalnenex.app.MyApplication;
import com.jalnenex.app.ui.activities.modules.mav.MavPlayerExoActivity;

import app.model.settings.SettingsRecordD;

/** Kind 5: looks up whether the MAV player's post is saved and hands the row to its favourite icon. */
public final class LoadTask implements Runnable {
    public final MavPlayerExoActivity activity;
    public final int kind;
    public final Bundle post;

    public LoadTask(MavPlayerExoActivity activity, int kind, Bundle post) {
        this.activity = activity;
        this.kind = kind;
        this.post = post;
    }

    @Override
    public void run() {
        try {
            SettingsRecordD saved = ((MyApplication) activity.getApplicationContext()).getRepository()
                    .findSavedPost(post.getString("post_id"));
            if (!activity.isDestroyed() && !activity.isFinishing()) {
                activity.runOnUiThread(new app.dispatch.TaskRunnable(activity, 0x0B, saved));
            }
        } catch (Exception ignored) {
        }
    }
}
