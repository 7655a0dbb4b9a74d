/*
 * Takes a post bundle as its arguments and runs the post's database work through two small task
 * classes. onViewCreated() wires the action button and starts a PostsLoader, which submits a
 * LoadTask to a new single-thread executor. SavePostTask adds or removes the post in the
 * saved-post table and then updates a preference. Both tasks reach the fragment only through a
 * WeakReference and do nothing once it is gone, detached or being removed.
 */
package app.ads;

import android.content.Context;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.View;

import androidx.preference.PreferenceManager;

import app.ads.rewarded.BaseFragment;
import data.AppContainer;
import app.model.settings.SettingsRecordD;
import tasks.LoadTask;
import app.ui.listeners.DialogClickListener;

import com.jalnenex.app.MyApplication;
import com.jalnenex.app.db.AppDatabase;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RelatedPostsFragment extends BaseFragment {
   public static final int defaultIndex = 0;

   /**
    * The bundle is stored as the fragment arguments, so the fragment manager restores it when the
    * fragment is recreated.
    */
   public static RelatedPostsFragment newInstance(Bundle args) {
      RelatedPostsFragment fragment = new RelatedPostsFragment();
      fragment.setArguments(args);
      return fragment;
   }

   @Override
   public final void onViewCreated(View view, Bundle bundle) {
      super.onViewCreated(view, bundle);
      actionButton.setOnClickListener(new DialogClickListener(this, 3));
      new RelatedPostsFragment.PostsLoader(this, postBundle).execute();
   }

   /**
    * A weak link to the fragment keeps a queued load from holding a finished fragment in memory.
    */
   public static final class PostsLoader {
      public final Bundle args;
      public final WeakReference<RelatedPostsFragment> fragmentRef;

      public PostsLoader(RelatedPostsFragment fragment, Bundle args) {
         this.fragmentRef = new WeakReference<RelatedPostsFragment>(fragment);
         this.args = args;
      }

      public final void execute() {
         try {
            RelatedPostsFragment fragment = this.fragmentRef.get();
            // Work starts only while the fragment passes isAdded() and is not flagged isRemoving(). Otherwise
            // nothing happens.
            if (fragment != null && fragment.isAdded() && !fragment.isRemoving()) {
               // A new executor is made for each call. Calling shutdown() right after execute()
               // lets the submitted LoadTask finish, then lets the thread end, and rejects any
               // further submissions.
               ExecutorService executor = Executors.newSingleThreadExecutor();
               executor.execute(new LoadTask(this, 10, fragment));
               executor.shutdown();
            }
         } catch (Exception e) {
         }
      }
   }

   /**
    * Uses the same weak-reference guard as PostsLoader, but execute() does its database and
    * preference work on the thread that calls it.
    */
   public static final class SavePostTask {
      public final Bundle args;
      public final WeakReference<RelatedPostsFragment> fragmentRef;

      public SavePostTask(RelatedPostsFragment fragment, Bundle args) {
         this.fragmentRef = new WeakReference<RelatedPostsFragment>(fragment);
         this.args = args;
      }

      // Toggles the saved state of the post and refreshes the "has_saved_mav" preference.
      public final void execute() {
         Context applicationContext;
         AppContainer container;
         BaseBundle bundle;
         String postId;
         SettingsRecordD savedPost;
         // A failure while resolving the fragment, the repository or the existing saved row ends
         // the task with nothing changed.
         try {
            RelatedPostsFragment fragment = this.fragmentRef.get();
            if (fragment == null || !fragment.isAdded() || fragment.isRemoving()) {
               return;
            }
            applicationContext = fragment.requireContext().getApplicationContext();
            container = ((MyApplication) applicationContext).getRepository();
            bundle = this.args;
            postId = bundle.getString("post_id");
            savedPost = container.findSavedPost(postId);
         } catch (Exception e) {
            return;
         }
         // container.database is typed as Object here and is cast to AppDatabase for each DAO
         // call.
         Object database = container.database;
         try {
            // An existing saved row for post_id means the post is deleted; otherwise a new record
            // is built from the bundle.
            if (savedPost != null) {
               ((AppDatabase) database).savedPostDao().deleteByPostId(postId);
            } else {
               // Every string falls back to "" when its key is missing, except format, which falls
               // back to null. date_millis falls back to 0 through getLong(). timestamp holds the
               // save time in milliseconds since the epoch.
               SettingsRecordD post = new SettingsRecordD();
               post.postId = postId;
               post.module = bundle.getString("m_module", "");
               post.player = bundle.getString("m_module_player", "");
               post.title = bundle.getString("title", "");
               post.duration = bundle.getString("duration", "");
               post.date = bundle.getString("date", "");
               post.dateMillis = bundle.getLong("date_millis");
               post.content = bundle.getString("content", "");
               post.format = bundle.getString("format");
               post.poster = bundle.getString("poster", "");
               post.thumb = bundle.getString("thumb", "");
               post.thumbFull = bundle.getString("thumbFull", "");
               post.streamData = bundle.getString("stream_data", "");
               post.url = bundle.getString("b_url", "");
               post.categories = bundle.getString("b_categories", "");
               post.tags = bundle.getString("b_tags", "");
               post.badge1 = bundle.getString("badge1", "");
               post.badge2 = bundle.getString("badge2", "");
               post.badge3 = bundle.getString("badge3", "");
               post.timestamp = System.currentTimeMillis();
               ((AppDatabase) database).savedPostDao().insert(post);
            }
            // has_saved_mav is recomputed from the whole table rather than flipped, so it is true
            // exactly when at least one saved row remains. Example: deleting the last saved post
            // leaves an empty list and writes false, and apply() stores the value asynchronously.
            List list = ((AppDatabase) database).savedPostDao().getAll();
            boolean hasSaved = list != null && !list.isEmpty();
            PreferenceManager.getDefaultSharedPreferences(applicationContext).edit()
                  .putBoolean("has_saved_mav", hasSaved).apply();
         } catch (Exception e) {
         }
      }
   }
}
