/*
 * Adds or removes one post in the saved-posts table and keeps the has_saved_mub preference in step
 * with whether any saved row remains. onViewCreated sets actionButton's listener and starts
 * LoadTask on postBundle, which hands SaveSheetStateTask to a fresh single-thread executor.
 * SavePostTask.savePost does the toggle itself. Both tasks hold the fragment through a
 * WeakReference and stop if it is gone, detached or removing.
 */
package app.rallanor;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.SaveSheetStateTask;

import com.jalnenex.app.MyApplication;
import com.jalnenex.app.db.AppDatabase;

import app.ads.rewarded.BaseFragment;
import data.AppContainer;
import app.listeners.ClickDispatcher;
import entity.MubPostEntity;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SavePostFragment extends BaseFragment {

    public static final int ZERO_FLAG = 0;

    // Saves the post, or removes it when it is already saved
    public static final class SavePostTask {
        /**
         * Weak so a pending task does not keep a destroyed fragment alive; get() returns null once
         * it is collected.
         */
        public final WeakReference<SavePostFragment> fragmentRef;
        public final Bundle args;

        public SavePostTask(SavePostFragment fragment, Bundle args) {
            this.fragmentRef = new WeakReference<>(fragment);
            this.args = args;
        }

        public final void savePost() {
            try {
                SavePostFragment fragment = fragmentRef.get();
                // Nothing is written unless the fragment is still reachable, isAdded() is true and isRemoving() is
                // false.
                if (fragment == null || !fragment.isAdded() || fragment.isRemoving()) return;

                // The application context is used for the repository and preferences, so they
                // outlive the fragment; the cast to MyApplication throws if the application is
                // another class, ending the toggle silently.
                Context context = fragment.requireContext().getApplicationContext();
                AppContainer repository = ((MyApplication) context).getRepository();

                String id = args.getString("post_id");
                // A non-null row means the post is already saved, so this call deletes it;
                // otherwise it inserts. Calling savePost twice in a row therefore saves and then
                // unsaves.
                MubPostEntity current = repository.getSavedPost(id);

                AppDatabase db = (AppDatabase) repository.database;

                if (current != null) {
                    // Toggle OFF
                    db.genreDao().deleteById(id);
                } else {
                    // Toggle ON
                    MubPostEntity item = new MubPostEntity();
                    item.postId = id;
                    item.module = args.getString("m_module", "");
                    item.player = args.getString("m_module_player", "");
                    item.title = args.getString("title", "");
                    item.duration = args.getString("duration", "");
                    item.date = args.getString("date", "");
                    // getLong gives 0 when date_millis is absent, and format is the only string
                    // read without a "" default, so it can stay null.
                    item.dateMillis = args.getLong("date_millis");
                    item.content = args.getString("content", "");
                    item.format = args.getString("format");
                    item.poster = args.getString("poster", "");
                    item.thumb = args.getString("thumb", "");
                    item.thumbFull = args.getString("thumbFull", "");
                    item.streamData = args.getString("stream_data", "");
                    item.url = args.getString("b_url", "");
                    item.categories = args.getString("b_categories", "");
                    item.tags = args.getString("b_tags", "");
                    item.badge1 = args.getString("badge1", "");
                    item.badge2 = args.getString("badge2", "");
                    item.badge3 = args.getString("badge3", "");
                    item.timestamp = System.currentTimeMillis();

                    db.genreDao().insert(item);
                }

                // Update SharedPreferences
                List<?> items = db.genreDao().getAll();
                // Read after the insert or delete, so removing the last saved post sets
                // has_saved_mub to false. An exception before this point skips the preference
                // update and is swallowed.
                boolean hasItems = items != null && !items.isEmpty();
                SharedPreferences prefs = androidx.preference.PreferenceManager.getDefaultSharedPreferences(context);
                prefs.edit().putBoolean("has_saved_mub", hasItems).apply();

            } catch (Exception ignored) {}
        }
    }

    public static final class LoadTask {
        public final WeakReference<SavePostFragment> fragmentRef;
        public final Bundle args;

        public LoadTask(SavePostFragment fragment, Bundle args) {
            this.fragmentRef = new WeakReference<>(fragment);
            this.args = args;
        }

        public final void load() {
            try {
                SavePostFragment fragment = fragmentRef.get();
                if (fragment == null || !fragment.isAdded() || fragment.isRemoving()) return;

                // A new executor is made per call; shutdown() right after execute still lets the
                // submitted task run, then the thread ends.
                ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor();

                // load() returns at once; the work is handed to SaveSheetStateTask on backgroundExecutor.
                backgroundExecutor.execute(new SaveSheetStateTask(this, 9, fragment));
                backgroundExecutor.shutdown();

            } catch (Exception ignored) {}
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        actionButton.setOnClickListener(new ClickDispatcher(this, 8));
        // Start task
        new LoadTask(this, postBundle).load();
    }

    public static SavePostFragment newInstance(Bundle args) {
        SavePostFragment fragment = new SavePostFragment();
        fragment.setArguments(args);
        return fragment;
    }

}
