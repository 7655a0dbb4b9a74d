/*
 * Runnable with two jobs chosen by mode, both acting on a BaseActivity. Mode 0 copies the
 * activity's extras into a MubPostArchive row, inserts it through the application repository's
 * database and then calls onPostSaved. Any other mode writes a fresh random string to the
 * refresh_native_ad preference, but only while the activity is alive, in the foreground, not
 * paused and not hiding ads. The preference listeners react to that write by loading a new native
 * ad.
 */
package app.player;

import android.os.BaseBundle;

import androidx.preference.PreferenceManager;

import com.jalnenex.app.AppLifecycleObserver;
import com.jalnenex.app.MyApplication;
import com.jalnenex.app.db.AppDatabase;

import data.AppContainer;
import entity.MubPostArchive;

import java.util.UUID;

public final class RefreshTask implements Runnable {
    public final BaseActivity host;
    public final int mode;

    public RefreshTask(BaseActivity baseActivity, int mode) {
        this.mode = mode;
        this.host = baseActivity;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        BaseActivity baseActivity = this.host;
        switch (mode) {
            case 0:
                baseActivity.getClass();
                try {
                    // Any failure on the save path, such as null extras or a context that is not
                    // MyApplication, is swallowed by the catch, and onPostSaved is then skipped.
                    AppContainer repository = ((MyApplication) baseActivity.getApplicationContext()).getRepository();
                    BaseBundle bundle = baseActivity.extras;
                    // post_id and format have no default, so they are null when absent; the other
                    // strings default to an empty string and date_millis defaults to 0.
                    String postId = bundle.getString("post_id");
                    MubPostArchive postEntity = new MubPostArchive();
                    postEntity.postId = postId;
                    postEntity.module = bundle.getString("m_module", "");
                    postEntity.player = bundle.getString("m_module_player", "");
                    postEntity.title = bundle.getString("title", "");
                    postEntity.duration = bundle.getString("duration", "");
                    postEntity.date = bundle.getString("date", "");
                    postEntity.dateMillis = bundle.getLong("date_millis");
                    postEntity.content = bundle.getString("content", "");
                    postEntity.format = bundle.getString("format");
                    postEntity.poster = bundle.getString("poster", "");
                    postEntity.thumb = bundle.getString("thumb", "");
                    postEntity.thumbFull = bundle.getString("thumbFull", "");
                    postEntity.streamData = bundle.getString("stream_data", "");
                    postEntity.url = bundle.getString("b_url", "");
                    postEntity.categories = bundle.getString("b_categories", "");
                    postEntity.tags = bundle.getString("b_tags", "");
                    postEntity.badge1 = bundle.getString("badge1", "");
                    postEntity.badge2 = bundle.getString("badge2", "");
                    postEntity.badge3 = bundle.getString("badge3", "");
                    // timestamp records when the row was written, which is separate from the
                    // post's own date fields.
                    postEntity.timestamp = System.currentTimeMillis();
                    AppDatabase appDatabase = (AppDatabase) repository.database;
                    appDatabase.artistDao().insert(postEntity);
                    baseActivity.onPostSaved();
                    return;
                } catch (Exception unused) {
                    return;
                }
            default:
                // All four conditions and the two below must hold; otherwise the refresh is
                // dropped, not retried.
                if (!baseActivity.isDestroyed() && !baseActivity.isFinishing() && AppLifecycleObserver.isInForeground) {
                    if (!baseActivity.isPaused && !baseActivity.isAdHidden) {
                        // A random UUID makes each write a new value, so listeners on
                        // refresh_native_ad are notified every time instead of seeing an unchanged
                        // preference.
                        PreferenceManager.getDefaultSharedPreferences(baseActivity).edit().putString("refresh_native_ad", UUID.randomUUID().toString()).apply();
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
