/*
 * Shows a fragment for one post whose bundle comes from RelatedMuvFragment.toBundle. onViewCreated
 * wires actionButton to a ClickDispatcher and starts LoadRelatedTask, which hands a
 * SaveSheetStateTask to a one-off background thread. SavePostTask toggles the post in the
 * database: it deletes the row when findFavoriteById finds it, otherwise builds a FavoriteVideo
 * from the bundle and inserts it, then records whether any saved rows remain under has_saved_muv.
 * Both tasks hold the fragment weakly and skip their work once it is gone, not added or being
 * removed.
 */
package app.ui.muv;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.SaveSheetStateTask;

import app.ads.rewarded.BaseFragment;
import app.listeners.ClickDispatcher;

import com.jalnenex.app.MyApplication;
import com.jalnenex.app.db.AppDatabase;

import model.FavoriteVideo;

import data.AppContainer;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SavePostFragment extends BaseFragment {

    public static final int DEFAULT_TYPE = 0;

    /**
     * The bundle becomes the fragment arguments, so it is kept when the fragment is recreated.
     */
    public static SavePostFragment newInstance(Bundle bundle) {
        SavePostFragment fragment = new SavePostFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public final void onViewCreated(View view, Bundle viewCreated) {
        super.onViewCreated(view, viewCreated);
        actionButton.setOnClickListener(new ClickDispatcher(this, 9));
        // execute() returns at once; the real work runs on its own thread.
        new LoadRelatedTask(this, postBundle).execute();
    }

    public static final class LoadRelatedTask {
        /**
         * Weak so a queued task does not keep a closed fragment in memory.
         */
        public final WeakReference<SavePostFragment> activityRef;
        public final Bundle args;

        public LoadRelatedTask(SavePostFragment activity, Bundle args) {
            activityRef = new WeakReference<>(activity);
            this.args = args;
        }

        public final void execute() {
            try {
                final SavePostFragment fragment = activityRef.get();
                // Does nothing when the fragment is gone, when isAdded() is false or when isRemoving() is set.
                if (fragment == null || !fragment.isAdded() || fragment.isRemoving()) return;
                // Background work here
                ExecutorService executor = Executors.newSingleThreadExecutor();
                // A fresh single-thread executor per call; shutdown() right after still lets the
                // submitted task finish and then ends the thread.
                executor.execute(new SaveSheetStateTask(this, 10, fragment));
                executor.shutdown();

            } catch (Exception err) {
            }
        }
    }

    /**
     * run() does its lookups and writes on whichever thread calls it, and every failure inside is
     * caught and dropped.
     */
    public static final class SavePostTask {
        public final WeakReference<SavePostFragment> activityRef;
        public final Bundle args;

        public SavePostTask(SavePostFragment activity, Bundle args) {
            activityRef = new WeakReference<>(activity);
            this.args = args;
        }

        // Toggles the saved state of the post and refreshes the "has saved" flag
        public final void run() {
            try {
                final SavePostFragment fragment = activityRef.get();
                // Same guard as LoadRelatedTask: no work unless the fragment is still referenced,
                // isAdded() is true and isRemoving() is false.
                if (fragment == null || !fragment.isAdded() || fragment.isRemoving()) return;

                final Context applicationContext = fragment.requireContext().getApplicationContext();

                // The application object must be MyApplication; otherwise the cast throws and the
                // outer catch ends the run without changes.
                final AppContainer currentRepo = ((MyApplication)applicationContext).getRepository();
                final Bundle local = args;
                String pId = local.getString("post_id");
                // The lookup decides the toggle: a found row is deleted by id, a missing one is
                // inserted. pId is null if the bundle lacks post_id.
                FavoriteVideo fv = currentRepo.findFavoriteById(pId);
                final AppDatabase database = (AppDatabase) currentRepo.database;

                            try{
                                if(fv != null){
                                    database.commentDao().deleteById(pId);
                                }else{
                                    FavoriteVideo  nv = new FavoriteVideo();
                                    nv.postId = pId;

                                    nv.module = local.getString("m_module", "");
                                    nv.player = local.getString("m_module_player", "");
                                    nv.title = local.getString("title", "");
                                    nv.duration = local.getString("duration", "");
                                    nv.date = local.getString("date", "");
                                    // getLong gives 0 when date_millis is absent.
                                    nv.dateMillis = local.getLong("date_millis");
                                    nv.content = local.getString("content", "");
                                    // Unlike the other strings, format has no "" default, so it
                                    // stays null when absent.
                                    nv.format = local.getString("format");
                                    nv.poster = local.getString("poster", "");
                                    nv.thumb = local.getString("thumb", "");
                                    nv.thumbFull = local.getString("thumbFull", "");
                                    nv.streamData = local.getString("stream_data", "");

                                    nv.url = local.getString("b_url", "");
                                    nv.categories = local.getString("b_categories", "");
                                    nv.badge1 = local.getString("badge1", "");
                                    nv.badge2 = local.getString("badge2", "");
                                    nv.badge3 = local.getString("badge3", "");
                                    nv.tags = local.getString("b_tags", "");

                                    // Save time in epoch milliseconds.
                                    nv.timestamp = System.currentTimeMillis();

                                    database.commentDao().insert(nv);
                                }

                                // The flag comes from the whole list after the change: deleting
                                // the last saved post leaves it empty, so has_saved_muv becomes
                                // false.
                                List<FavoriteVideo> cached = database.commentDao().getAll();
                                boolean hasFavorite = cached != null && !cached.isEmpty();
                                SharedPreferences sharedPreferences = androidx.preference.PreferenceManager.getDefaultSharedPreferences(applicationContext);
                                // apply() writes the preference asynchronously.
                                sharedPreferences.edit().putBoolean("has_saved_muv", hasFavorite).apply();

                            }catch (Exception ex){

                            }

            }catch (Exception err){
            }
        }

    }

}
