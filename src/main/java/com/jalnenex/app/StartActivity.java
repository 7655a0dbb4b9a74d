/*
 * Shows a loading layout, applies preference defaults, and after a delay posts a runnable built
 * from this activity. The delay is five seconds while the first-run flag is missing or true;
 * otherwise it is the remote splash delay in seconds, clamped at zero. clearAllData resets app
 * state. It writes default values into many AppPrefs entries and clears two token preference
 * files. It then uses the database to reset the paging prefs kept per feed, per category and per
 * module, and deletes stored rows from many tables.
 */
package com.jalnenex.app;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import ads.AppPrefs;

import com.jalnenex.app.db.AppDatabase;

import feeds.Category;
import feeds.Feed;

import modules.MicSubModule;
import modules.MubSubModule;
import modules.MuvSubModule;
import modules.SubModule;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.TimeUnit;

import data.AppContainer;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public class StartActivity extends AppCompatActivity {

    public static final int DEFAULT_VALUE = 0;

    /**
     * The weak reference does not stop the activity from being garbage collected. Once the
     * activity is collected, get() returns null.
     */
    public static final class ActivityHolder {
        // Holds the activity weakly
        public final WeakReference<StartActivity> activityRef;

        public ActivityHolder(StartActivity activity) {
            activityRef = new WeakReference<>(activity);
        }
    }

    /**
     * Expects the Application object itself. Any other Context fails the cast on the first line,
     * and because the catch swallows every Exception, the method then returns with nothing reset.
     * A failure later on leaves the earlier steps applied and skips the rest.
     */
    public static void clearAllData(Context context) {
        // Resetting is best effort; failures are ignored
        try {
            AppContainer repository = ((MyApplication) context).getRepository();
            AppPrefs.setHasPremium(context, false);
            AppPrefs.setNavigationSelectedItem(context, R.id.navigation_home);
            // Reset pop up app rater status
            androidx.preference.PreferenceManager.getDefaultSharedPreferences(context)
                    .edit().putBoolean("is_popup_app_rater", true).apply();
            // Reset pop up update status
            androidx.preference.PreferenceManager.getDefaultSharedPreferences(context)
                    .edit().putBoolean("is_popup_app_new_update_dialog", true).apply();
            AppPrefs.getEntryLayoutType(context);
            AppPrefs.setTemporaryHideAd(context, false);
            // DEFAULT_VALUE is 0, so these three counts restart at zero.
            AppPrefs.setSeasonEpisodeCount(context, DEFAULT_VALUE);
            AppPrefs.setServerCount(context, DEFAULT_VALUE);
            AppPrefs.setDynamicServerCount(context, DEFAULT_VALUE);
            AppPrefs.setModuleApiBaseUrl(context, "");
            // Clears every key in each of these two named preference files instead of setting
            // single entries.
            context.getSharedPreferences("drive_tokenizer", Context.MODE_PRIVATE)
                    .edit().clear().apply();
            context.getSharedPreferences("onedrive_tokenizer", Context.MODE_PRIVATE)
                    .edit().clear().apply();
            // Reset search pagination
            AppPrefs.setBloggerMavSearchNextPageToken(context, "");
            // Blogger paging goes back to an empty next-page token and WordPress paging to page 1.
            // The same pair of defaults is used for every content kind below.
            AppPrefs.setWpMavPageNumberSearch(context, 1);
            AppPrefs.setBloggerMicSearchNextPageToken(context, "");
            AppPrefs.setWpMicPageNumberSearch(context, 1);
            AppPrefs.setBloggerMubSearchNextPageToken(context, "");
            AppPrefs.setWpMubPageNumberSearch(context, 1);
            AppPrefs.setBloggerMuvSearchNextPageToken(context, "");
            AppPrefs.setWpMuvPageNumberSearch(context, 1);
            // Reset related-entry pagination
            AppPrefs.setBloggerMavRelatedNextPageToken(context, "");
            AppPrefs.setWpMavPageNumberRelated(context, 1);
            AppPrefs.setBloggerMicRelatedNextPageToken(context, "");
            AppPrefs.setWpMicPageNumberRelated(context, 1);
            AppPrefs.setBloggerMubRelatedNextPageToken(context, "");
            AppPrefs.setWpMubPageNumberRelated(context, 1);
            AppPrefs.setBloggerMuvRelatedNextPageToken(context, "");
            AppPrefs.setWpMuvPageNumberRelated(context, 1);
            AppPrefs.setBloggerRelatedNextPageToken(context, "");
            AppPrefs.setWordpressPageNumberRelated(context, 1);
            // Clear refreshing state
            AppPrefs.setRecentMavRefreshed(context, false);
            AppPrefs.setSavedMavRefreshed(context, false);
            AppPrefs.setRecentMicRefreshed(context, false);
            AppPrefs.setSavedMicRefreshed(context, false);
            AppPrefs.setRecentMubRefreshed(context, false);
            AppPrefs.setSavedMubRefreshed(context, false);
            AppPrefs.setRecentMuvRefreshed(context, false);
            AppPrefs.setSavedMuvRefreshed(context, false);
            // Reset the youtube kinds flag
            androidx.preference.PreferenceManager.getDefaultSharedPreferences(context)
                    .edit().putBoolean("is_youtube_kinds_updated", false).apply();
            // Reset youtube pagination
            AppPrefs.setYoutubeNextPageToken(context, "");
            AppPrefs.setYoutubeSearching(context, false);

            // The cast assumes the container's database field holds an AppDatabase. Any other type
            // throws and ends the reset at this point.
            AppDatabase database = (AppDatabase) repository.database;
            // Reset feed page state
            List<Feed> feeds = database.feedDao().getAll();
            // A null or empty result skips the loop. Each feed id keys its own refreshed flag and
            // saved list position, which are reset to false and 0.
            if (feeds != null && !feeds.isEmpty()) {
                for (Feed feed : feeds) {
                    int index = feed.id;
                    AppPrefs.setFeedRefreshed(context, index, false);
                    AppPrefs.setCurrentListPositionFeed(context, index, 0);
                }
            }
            // Reset category page state
            List<Category> categories = repository.getCategories();
            if (categories != null && !categories.isEmpty()) {
                for (Category category : categories) {
                    int index = category.id;
                    AppPrefs.setCategoryRefreshed(context, index, false);
                    AppPrefs.setCurrentListPositionCat(context, index, 0);
                }
            }
            // Access the last visited feed
            Feed lastVisitedFeed = database.feedDao().getLastVisited();
            if (lastVisitedFeed != null) {
                int index = lastVisitedFeed.id;
                // Only the last visited feed's pager state is deleted, by its id. A null result
                // deletes nothing.
                database.pagerStateDao().deleteByFeedId(index);
            }
            // Removes every sync row, whichever feed it belongs to.
            database.syncRowDao().deleteAll();

            // Reset pagination of each sub-module
            List<SubModule> modules = database.mavModuleDao().getByType("sub_module_mav");
            // Module prefs are reset from the module rows, which stay in place; only the matching
            // post rows are deleted afterwards. For each module, its id keys the token, the page
            // number and the loading flag.
            if (modules != null && !modules.isEmpty()) {
                for (SubModule module : modules) {
                    int index = module.moduleId;
                    AppPrefs.setBloggerMavNextPageToken(context, "", index);
                    AppPrefs.setWpMavPageNumber(context, index, 1);
                    AppPrefs.setCurrentMavPageLoading(context, index, false);
                }
            }
            // The raw list from the query is passed straight to the matching delete call, so only
            // the rows that query returned are removed.
            List mavItems = database.mavPostDao().getAllPosts();
            if (mavItems != null && !mavItems.isEmpty()) {
                database.mavPostDao().delete(mavItems);
            }
            // The same module DAO is queried again with a different type string to reach the
            // YouTube modules.
            modules = database.mavModuleDao().getByType("sub_module_youtube");
            if (modules != null && !modules.isEmpty()) {
                for (SubModule module : modules) {
                    int index = module.moduleId;
                    AppPrefs.setYoutubeNextPageTokenForIndex(context, "", index);
                    AppPrefs.setYoutubeSearchingForIndex(context, index, false);
                }
            }
            List youtubeItems = database.videoDao().getAll();
            if (youtubeItems != null && !youtubeItems.isEmpty()) {
                database.videoDao().deleteAll(youtubeItems);
            }
            // The Mic, Mub and Muv modules come from their own DAOs' getAll instead of a type
            // filter. Each kind's post table is cleared after its prefs are reset.
            List<MicSubModule> modulesForMic = database.micModuleDao().getAll();
            if (modulesForMic != null && !modulesForMic.isEmpty()) {
                for (MicSubModule m : modulesForMic) {
                    int index = m.moduleId;
                    AppPrefs.setBloggerMicNextPageToken(context, "", index);
                    AppPrefs.setWpMicPageNumber(context, index, 1);
                    AppPrefs.setCurrentMicPageLoading(context, index, false);
                }
            }
            List micItems = database.downloadDao().getPosts();
            if (micItems != null && !micItems.isEmpty()) {
                database.downloadDao().deletePosts(micItems);
            }
            List<MubSubModule> modulesForMub = database.mubModuleDao().getAll();
            if (modulesForMub != null && !modulesForMub.isEmpty()) {
                for (MubSubModule m : modulesForMub) {
                    int index = m.moduleId;
                    AppPrefs.setBloggerMubNextPageToken(context, "", index);
                    AppPrefs.setWpMubPageNumber(context, index, 1);
                    AppPrefs.setCurrentMubPageLoading(context, index, false);
                }
            }
            List mubItems = database.trackDao().getAll();
            if (mubItems != null && !mubItems.isEmpty()) {
                database.trackDao().delete(mubItems);
            }
            List<MuvSubModule> modulesForMuv = database.muvModuleDao().getAll();
            if (modulesForMuv != null && !modulesForMuv.isEmpty()) {
                for (MuvSubModule m : modulesForMuv) {
                    int index = m.moduleId;
                    AppPrefs.setBloggerMuvNextPageToken(context, "", index);
                    AppPrefs.setWpMuvPageNumber(context, index, 1);
                    AppPrefs.setCurrentMuvPageLoading(context, index, false);
                }
            }
            List muvItems = database.ixraRenDao().getAll();
            if (muvItems != null && !muvItems.isEmpty()) {
                database.ixraRenDao().delete(muvItems);
            }
            // Clear the remaining tables
            database.ixraRenSearchDao().deleteAll();
            database.playlistDao().deleteAll();
            database.historyDao().deleteAll();
            database.favoriteDao().deleteAll();
            database.cacheDao().deleteAll();
            database.albumDao().deleteAll();
            database.imageDao().deleteAll();
            database.mubPostDao().deleteAll();
            database.settingsDao().deleteAll();
            database.notificationDao().deleteAll();
            database.artistDao().deleteAll();
        } catch (Exception e) {
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_loading_appicon);
        // Defaults are applied once per install (PreferenceManager keeps its own flag).
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
        // First run waits 5 seconds; later runs use the remote splash delay
        long delay = TimeUnit.SECONDS.toMillis(5L);
        long splashDelay = 0;
        // The key defaults to true, so unless false is stored, the 5-second delay stands. Worked
        // example: with false stored and a remote value of 3, the delay is 3000 ms. A remote value
        // of -2 is clamped to 0, so the runnable is posted with no delay.
        if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_splash_delay_first_run", true)) {
            splashDelay = FirebaseRemoteConfig.getInstance().getLong("app_splash_delay_seconds");
            splashDelay = Math.max(splashDelay, 0);
            delay = TimeUnit.SECONDS.toMillis(splashDelay);
        }
        // new Handler() binds to the looper of the thread running onCreate, so the runnable runs
        // on that thread once the delay has passed.
        new Handler().postDelayed(new androidx.activity.b_2(this, 8), delay);
    }
}
