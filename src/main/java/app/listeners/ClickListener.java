/*
 * A click listener that branches on kind. Kinds 1 and 2 take the MAV or MUB player and, on its
 * single-thread executor, call toggleSaved with the matching DAO's lookup, insert, delete and list
 * methods and a blank entity. The result then goes to the UI thread in a TaskRunnable tagged 0x0B
 * or 0x0C. Kind 5 submits the stored search again, and any other kind does nothing.
 */
package app.listeners;

import android.view.View;

import com.jalnenex.app.db.AppDatabase;
import com.jalnenex.app.MyApplication;
import com.jalnenex.app.ui.activities.modules.mav.MavPlayerExoActivity;
import com.jalnenex.app.ui.activities.modules.mub.MubPlayerExoActivity;

import app.dispatch.TaskRunnable;
import app.model.settings.SettingsRecordD;
import entity.MubPostEntity;

/** Click dispatch: kinds 1 and 2 save or unsave the post the MAV / MUB player shows, then show its state; 5 searches the MUB query again. */
public final class ClickListener implements View.OnClickListener {
    public final Object target;
    public final int kind;

    public ClickListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 1 -> {
                MavPlayerExoActivity a = (MavPlayerExoActivity) target;
                // The application context is cast to MyApplication to reach the shared database.
                AppDatabase db = ((MyApplication) a.getApplicationContext()).getRepository().database;
                // toggleSaved runs on the executor thread, because the argument is evaluated
                // inside the lambda, and only the TaskRunnable runs on the UI thread. When
                // executors is null the click is ignored.
                if (a.executors != null) a.executors.singleThreadExecutor.execute(() -> a.runOnUiThread(new TaskRunnable(a, 0x0B,
                        a.toggleSaved("mav", db.savedPostDao()::findByPostId, new SettingsRecordD(), db.savedPostDao()::insert, db.savedPostDao()::deleteByPostId, db.savedPostDao()::getAll))));
            }
            case 2 -> {
                MubPlayerExoActivity a = (MubPlayerExoActivity) target;
                AppDatabase db = ((MyApplication) a.getApplicationContext()).getRepository().database;
                // The MUB branch uses genreDao and its deleteById, where the MAV branch uses
                // savedPostDao and deleteByPostId.
                if (a.executors != null) a.executors.singleThreadExecutor.execute(() -> a.runOnUiThread(new TaskRunnable(a, 0x0C,
                        a.toggleSaved("mub", db.genreDao()::findByPostId, new MubPostEntity(), db.genreDao()::insert, db.genreDao()::deleteById, db.genreDao()::getAll))));
            }
            case 5 -> {
                app.rallanor.MubPostSearchFragment2 f = (app.rallanor.MubPostSearchFragment2) target;
                // setQuery with submit true fires the SearchView's submit callback; nothing
                // happens without a search view or a non-empty stored query.
                if (f.searchView != null && !android.text.TextUtils.isEmpty(f.searchQuery)) f.searchView.setQuery(f.searchQuery, true);
            }
            default -> {
            }
        }
    }
}
