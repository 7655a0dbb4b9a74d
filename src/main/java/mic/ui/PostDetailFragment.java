/*
 * Shows a post's details from an arguments bundle and defines two tasks that hold the fragment
 * through a weak reference. BackgroundTask is started from onViewCreated and hands a
 * DispatchRunnable to a new single-thread executor. SavePostTask toggles whether a post is saved.
 * If a FavoriteTrack already exists for post_id it is deleted, otherwise one is built from the
 * bundle and inserted. Afterwards the has_saved_mic preference is set to whether any saved row
 * remains. The bundle keys match the ones RelatedPostsFragment.bundleFromPost writes.
 */
package mic.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.preference.PreferenceManager;

import com.jalnenex.app.MyApplication;
import com.jalnenex.app.db.AppDatabase;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.ads.rewarded.BaseFragment;
import app.player.ClickDispatcher;
import entity.FavoriteTrack;
import data.AppContainer;
import tasks.DispatchRunnable;

public class PostDetailFragment extends BaseFragment {

    public static final int DEFAULT_MODE = 0;

    /**
     * Attaches the bundle as the fragment's arguments. RelatedPostsFragment.onItemLongClick passes
     * the bundle built by bundleFromPost.
     */
    public static PostDetailFragment newInstance(Bundle arguments) {
        PostDetailFragment fragment = new PostDetailFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        actionButton.setOnClickListener(new ClickDispatcher(this, 2));

        // postBundle is inherited state, and the task keeps this same bundle reference.
        final Bundle bundle = this.postBundle;
        new BackgroundTask(this, bundle).start();
    }

    /**
     * Holds the fragment only through a WeakReference, so a pending task does not keep the
     * fragment reachable.
     */
    public static final class BackgroundTask {
        public final WeakReference<PostDetailFragment> activityRef;
        public final Bundle args;
        public BackgroundTask(PostDetailFragment fragment, Bundle args) {
            this.activityRef = new WeakReference<>(fragment);
            this.args = args;
        }
        public void start() {
            try {
                PostDetailFragment fragment = activityRef.get();
                // Returns before anything is queued if the fragment was collected or fails the isAdded
                // and isRemoving checks.
                if (fragment == null || !fragment.isAdded() || fragment.isRemoving()) return;
                // Each call creates a new executor. Calling shutdown right after execute still
                // lets the queued runnable finish, and the thread ends once it does.
                ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor();
                // DispatchRunnable receives this task, the code 11 and a strong reference to the
                // fragment.
                backgroundExecutor.execute(new DispatchRunnable(this, 11, fragment));
                backgroundExecutor.shutdown();
            } catch (Exception ignored) {}
        }
    }

    /**
     * Does its database work on the thread that calls run, because run does not schedule itself
     * anywhere.
     */
    public static final class SavePostTask {
        public final WeakReference<PostDetailFragment> activityRef;
        public final Bundle args;
        public SavePostTask(PostDetailFragment fragment, Bundle args) {
            this.activityRef = new WeakReference<>(fragment);
            this.args = args;
        }
        public void run() {
            try {
                PostDetailFragment fragment = activityRef.get();
                if (fragment == null || !fragment.isAdded() || fragment.isRemoving()) return;
                // The application context is cast to MyApplication to reach the AppContainer. If
                // the cast fails, the outer catch swallows the exception.
                Context context = fragment.requireContext().getApplicationContext();
                MyApplication app = (MyApplication) context;
                AppContainer container = app.getRepository();
                String postId = args.getString("post_id");
                FavoriteTrack favorite = container.findFavorite(postId);
                // A non-null favorite means the post is already saved, so this run removes it. A
                // null favorite means it gets added. Two runs in a row return the table to its
                // starting state.
                boolean shouldUnsave = favorite != null;
                try {
                    if (shouldUnsave) {
                        ((AppDatabase) container.database).settingDao().deleteById(postId);
                    } else {
                        // Copies fields from the keys bundleFromPost writes. Missing string keys
                        // become "" except format, which stays null. A missing date_millis becomes
                        // 0.
                        FavoriteTrack savedMic = new FavoriteTrack();
                        savedMic.postId = postId;
                        savedMic.module = args.getString("m_module", "");
                        savedMic.player = args.getString("m_module_player", "");
                        savedMic.title = args.getString("title", "");
                        savedMic.duration = args.getString("duration", "");
                        savedMic.date = args.getString("date", "");
                        savedMic.dateMillis = args.getLong("date_millis");
                        savedMic.content = args.getString("content", "");
                        savedMic.format = args.getString("format");
                        savedMic.poster = args.getString("poster", "");
                        savedMic.thumb = args.getString("thumb", "");
                        savedMic.thumbFull = args.getString("thumbFull", "");
                        savedMic.streamData = args.getString("stream_data", "");
                        savedMic.url = args.getString("b_url", "");
                        savedMic.categories = args.getString("b_categories", "");
                        savedMic.tags = args.getString("b_tags", "");
                        savedMic.badge1 = args.getString("badge1", "");
                        savedMic.badge2 = args.getString("badge2", "");
                        savedMic.badge3 = args.getString("badge3", "");
                        // Records when the post was saved, in epoch milliseconds.
                        savedMic.timestamp = System.currentTimeMillis();
                        ((AppDatabase) container.database).settingDao().insert(savedMic);
                    }
                    // Every saved row is read again after the change, so the flag reflects the
                    // whole table. For example, deleting the last favorite sets has_saved_mic to
                    // false, while deleting one of two leaves it true.
                    List<FavoriteTrack> allSaved = ((AppDatabase) container.database).settingDao().getAll();
                    boolean hasSaved = allSaved != null && !allSaved.isEmpty();
                    // apply() writes the preference asynchronously and does not block this thread.
                    PreferenceManager.getDefaultSharedPreferences(context)
                            .edit()
                            .putBoolean("has_saved_mic", hasSaved)
                            .apply();
                } catch (Exception ignored) {
                }
            } catch (Exception ignored) {
            }
        }
    }
}
