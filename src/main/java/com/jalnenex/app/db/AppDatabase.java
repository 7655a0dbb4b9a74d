/*
 * Declares the app's Room database: its entity list, one lazily built instance per process, a
 * routine that seeds the module tables from JSON assets, and the DAO accessors. Callers get the
 * instance through getInstance, which registers DatabaseCallback with the application context and
 * the executor given on the first call. Most accessors are abstract and implemented by Room's
 * generated subclass. Eight return hand-written DAO objects that are built together with the
 * database, each taking it as its constructor argument. populateModules takes an already built
 * database and writes the parsed module lists through the module DAOs inside a single transaction.
 */
package com.jalnenex.app.db;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import callback.DatabaseCallback;

import dao.AlbumDao;
import dao.ArtistDao;
import dao.CommentDao;
import dao.FavoriteDao;
import dao.GenreDao;
import dao.HistoryDao;
import dao.ImageDao;
import dao.MavModuleDao;
import dao.MicModuleDao;
import dao.MubModuleDao;
import dao.MubPostDao;
import dao.MuvModuleDao;
import dao.NotificationDao;
import dao.PlaybackPositionDao;
import dao.RecordDao;
import dao.SavedPostDao;
import dao.SettingsDao;
import dao.SubtitleCacheDao;
import dao.TrackDao;

import feed.FeedCategoryDao;
import feed.FeedEntryDao;
import feed.FeedModuleDao;

import java.util.ArrayList;

import parser.ModuleParser;

import ads.ActivityUtils;
import ads.ThreadPools;

import app.youtube.dao.YoutubeVideoDao;
import app.youtube.dao.YoutubeVideoDaoImpl;

/**
 * Room creates a table for each listed entity. The version is compared with the one stored in an
 * existing file, and exportSchema = false means no schema JSON is written at build time.
 */
@Database(entities = {
        feeds.Feed.class, feeds.Category.class, app.config.SortedItem.class,
        modules.SubModule.class, modules.MicSubModule.class, modules.MubSubModule.class, modules.MuvSubModule.class,
        app.model.settings.SettingsRecordA.class, app.model.settings.SettingsRecordB.class, app.model.settings.SettingsRecordC.class,
        app.model.settings.SettingsRecordD.class, app.model.settings.SettingsRecordE.class,
        model.MicEntry.class, model.PostSearchEntity.class, entity.FavoriteTrack.class, history.HistoryRecord.class, entities.MicPost.class,
        entity.MubPostRecord.class, entity.MubPostItem.class, entity.MubPost.class, entity.MubPostEntity.class, entity.MubPostArchive.class,
        app.ixraren.model.IxraRen.class, app.ixraren.model.IxraRenSearch.class, model.FavoriteVideo.class, records.RecordItem.class,
        app.youtube.model.VideoItem.class, n7.VideoItem.class,
        feeds.PagerState.class, feeds.SyncRow.class,
        entity.PlaybackPosition.class, entity.SubtitleCache.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {

    // It is volatile so that a thread seeing it non-null also sees the fully built database, which
    // makes the unlocked first check in getInstance valid.
    public static volatile AppDatabase instance;

    // Uses double-checked locking: only the first call, under the class lock, builds the database.
    // Later calls return the cached instance and ignore both arguments, so the executor passed
    // first is the one DatabaseCallback keeps.
    public static AppDatabase getInstance(Context context, ThreadPools executor) {
        if (instance == null) {
            synchronized (AppDatabase.class) {
                if (instance == null) {
                    // The application context is used so that the process-wide instance does not
                    // keep an Activity or other short-lived context alive.
                    Context localContext = context.getApplicationContext();
                    // The file name resolves under the app's database directory; changing it makes
                    // Room open a new, empty file.
                    RoomDatabase.Builder<AppDatabase> builder = Room.databaseBuilder(
                            localContext,
                            AppDatabase.class, "my_app_v2.db");

                    // When the stored version differs from the declared one and no migration is
                    // registered, Room drops and recreates the tables instead of failing. For
                    // example, raising version from 1 to 2 without migrations empties every table
                    // on existing installs.
                    builder.fallbackToDestructiveMigration();

                    // Room calls the callback's overridden hooks later, when the file is created
                    // or opened, not during build().
                    DatabaseCallback initializer = new DatabaseCallback(localContext, executor);
                    builder.addCallback(initializer);

                    // build() does not open the file; Room opens it on the first DAO query or
                    // transaction.
                    instance = builder.build();
                }
            }
        }
        return instance;
    }

    // Seeds the module tables from the bundled JSON files in one transaction
    public static void populateModules(Context context, AppDatabase database) {
        try {
            // All five assets are loaded and parsed before the transaction begins. If any load or
            // parse throws, the outer catch ends the method silently and nothing is written.
            ArrayList feeds = ModuleParser.parseFeedModules(context, database, ActivityUtils.loadJsonFile(context, "module_feeds.json"));
            ArrayList mavModules = ModuleParser.parseMavModules(context, database, ActivityUtils.loadJsonFile(context, "module_mav.json"));
            ArrayList micModules = ModuleParser.parseMicModules(context, ActivityUtils.loadJsonFile(context, "module_mic.json"));
            ArrayList mubModules = ModuleParser.parseMubModules(context, ActivityUtils.loadJsonFile(context, "module_mub.json"));
            ArrayList muvModules = ModuleParser.parseMuvModules(context, ActivityUtils.loadJsonFile(context, "module_muv.json"));
            // One transaction spans the five inserts, so they are committed together when
            // endTransaction runs.
            database.beginTransaction();

            try {
                // Each insert has its own catch, so a failure in one is swallowed and the rest
                // still run. For example, if the MAV insert throws, the feed, MIC, MUB and MUV
                // inserts are still attempted.
                try {
                    database.feedDao().insertModules(feeds);
                } catch (Exception ignored) {
                }
                try {
                    database.mavModuleDao().insertModules(mavModules);
                } catch (Exception ignored) {
                }
                try {
                    database.micModuleDao().insertModules(micModules);
                } catch (Exception ignored) {
                }
                try {
                    database.mubModuleDao().insertModules(mubModules);
                } catch (Exception ignored) {
                }
                try {
                    database.muvModuleDao().insertModules(muvModules);
                } catch (Exception ignored) {
                }

                // This is reached even when some inserts failed, because their exceptions were
                // caught above. Without this call, endTransaction would roll back every insert.
                database.setTransactionSuccessful();
            } finally {
                // It runs in finally so the transaction is always closed: it commits if marked
                // successful and rolls back if an exception escaped before that point.
                database.endTransaction();
            }
        } catch (Exception ignore) {
        }
    }

    // DAOs whose implementation is hand-written in the tree; they hold only this database.
    private final app.posts.cache.PostDaoImpl mavPostDao = new app.posts.cache.PostDaoImpl(this);
    // Like the field above, each of these is created once per database object with this as its
    // argument.
    private final app.posts.cache.PostSearchDaoImpl playlistDao = new app.posts.cache.PostSearchDaoImpl(this);
    private final app.data.micpost.DatabaseHolder downloadDao = new app.data.micpost.DatabaseHolder(this);
    private final app.data.micpost.PostSearchDaoImpl cacheDao = new app.data.micpost.PostSearchDaoImpl(this);
    private final app.data.micpost.SavedPostDaoImpl settingDao = new app.data.micpost.SavedPostDaoImpl(this);
    private final app.ixraren.PostDatabaseHolder ixraRenDao = new app.ixraren.PostDatabaseHolder(this);
    private final app.ixraren.SearchDatabaseHolder ixraRenSearchDao = new app.ixraren.SearchDatabaseHolder(this);
    private final YoutubeVideoDaoImpl videoDao = new YoutubeVideoDaoImpl(this);

    // Room generates the body of each abstract accessor in its subclass of this class.
    public abstract FeedModuleDao feedDao();

    public abstract FeedCategoryDao feedCategoryDao();

    public abstract FeedEntryDao logDao();

    public abstract feed.PagerStateDao pagerStateDao();

    public abstract feed.SyncRowDao syncRowDao();

    public abstract MavModuleDao mavModuleDao();

    public abstract MicModuleDao micModuleDao();

    public abstract MubModuleDao mubModuleDao();

    public abstract MuvModuleDao muvModuleDao();

    /** mav_post: MAV category posts. */
    public app.posts.cache.PostDao mavPostDao() {
        // Returns the object created with the database, so every call gives the same DAO instance;
        // the other accessors that return a field behave the same way.
        return mavPostDao;
    }

    /** mav_post_search: MAV search results. */
    public app.posts.cache.PostSearchDao playlistDao() {
        return playlistDao;
    }

    /** mav_post_recent: recently opened MAV posts. */
    public abstract SettingsDao settingsDao();

    /** mav_post_related: posts related to the MAV post being played. */
    public abstract NotificationDao notificationDao();

    /** mav_post_saved: saved MAV posts. */
    public abstract SavedPostDao savedPostDao();

    /** mic_post: MIC category posts. */
    public app.data.micpost.PostDao downloadDao() {
        return downloadDao;
    }

    /** mic_post_search: MIC search results. */
    public app.data.micpost.PostSearchDao cacheDao() {
        return cacheDao;
    }

    /** mic_post_saved: saved MIC posts. */
    public app.data.micpost.SavedPostDao settingDao() {
        return settingDao;
    }

    /** mic_post_recent: recently opened MIC posts. */
    public abstract HistoryDao historyDao();

    /** mic_post_related: posts related to the MIC post being played. */
    public abstract FavoriteDao favoriteDao();

    /** mub_post: MUB category posts. */
    public abstract TrackDao trackDao();

    /** mub_post_search: MUB search results. */
    public abstract MubPostDao mubPostDao();

    /** mub_post_related: posts related to the MUB post being played. */
    public abstract AlbumDao albumDao();

    /** mub_post_saved: saved MUB posts. */
    public abstract GenreDao genreDao();

    /** mub_post_recent: recently opened MUB posts. */
    public abstract ArtistDao artistDao();

    /** muv_post: MUV category posts. */
    public app.ixraren.PostDao ixraRenDao() {
        return ixraRenDao;
    }

    /** muv_post_search: MUV search results. */
    public app.ixraren.PostSearchDao ixraRenSearchDao() {
        return ixraRenSearchDao;
    }

    /** muv_post_saved: saved MUV posts. */
    public abstract CommentDao commentDao();

    /** muv_post_recent: recently opened MUV posts. */
    public abstract RecordDao recordDao();

    /** youtube_video: videos of the YouTube channel and playlist tabs. */
    public YoutubeVideoDao videoDao() {
        // This is the same YoutubeVideoDaoImpl built at construction, exposed through its
        // YoutubeVideoDao type.
        return videoDao;
    }

    /** youtube_search: YouTube search results. */
    public abstract ImageDao imageDao();

    /** playback_position: where the player stopped in each post. */
    public abstract PlaybackPositionDao playbackPositionDao();

    /** subtitle_cache: fetched subtitle lists. */
    public abstract SubtitleCacheDao subtitleCacheDao();

}
