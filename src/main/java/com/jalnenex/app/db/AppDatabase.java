package com.jalnenex.app.db;

import android.content.Context;

import androidx.room.RoomDatabase;

import callback.DatabaseCallback;

import com.onesignal.e3_2;

import dao.DownloadDao;
import dao.FavoriteDao;
import dao.MavModuleDao;
import dao.MicModuleDao;
import dao.MubModuleDao;
import dao.MuvModuleDao;
import dao.NotificationDao;

import feed.FeedBookmarkDao;
import feed.FeedCategoryDao;
import feed.FeedModuleDao;
import feed.FeedPostDao;

import java.util.ArrayList;

import parser.ModuleParser;

import player.PlayerQueueDao;

import user.UserDao;
import user.UserSettingsDao;

import ads.ActivityUtils;
import ads.ThreadPools;

public abstract class AppDatabase extends RoomDatabase {

    public static AppDatabase instance;

    /**
     * Returns the one shared database, building it on the first call. Only the application context
     * is kept, so the database never holds on to an activity.
     */
    public static AppDatabase getInstance(Context context, ThreadPools executor) {
        if (instance == null) {
            // The second null check inside the lock stops two threads that both saw null from each
            // building a database.
            synchronized (AppDatabase.class) {
                if (instance == null) {
                    Context localContext = context.getApplicationContext();
                    RoomDatabase.Builder builder = e3_2.g(
                            localContext,
                            "my_app_v2.db", AppDatabase.class);

                    builder.l = false;

                    builder.m = true;

                    // The callback gets the same executor that was passed to getInstance, and it
                    // is added before build() so the built database includes it.
                    DatabaseCallback initializer = new DatabaseCallback(localContext, executor);
                    builder.d.add(initializer);

                    instance = (AppDatabase) builder.build();
                }
            }
        }
        return instance;
    }

    // Seeds the module tables from the bundled JSON files in one transaction
    public static void populateModules(Context context, AppDatabase database) {
        try {
            // All five files are loaded and parsed before the transaction opens, so a load or
            // parse failure leaves the tables untouched and no transaction is begun.
            ArrayList feeds = ModuleParser.parseFeedModules(context, database, ActivityUtils.loadJsonFile(context, "module_feeds.json"));
            ArrayList mavModules = ModuleParser.parseMavModules(context, database, ActivityUtils.loadJsonFile(context, "module_mav.json"));
            ArrayList micModules = ModuleParser.parseMicModules(context, ActivityUtils.loadJsonFile(context, "module_mic.json"));
            ArrayList mubModules = ModuleParser.parseMubModules(context, ActivityUtils.loadJsonFile(context, "module_mub.json"));
            ArrayList muvModules = ModuleParser.parseMuvModules(context, ActivityUtils.loadJsonFile(context, "module_muv.json"));
            database.beginTransaction();

            try {
                // Each insert has its own catch, so one failing module set does not stop the
                // others; the transaction is still marked successful and the remaining inserts are
                // committed.
                try {
                    database.feedModuleDao().insertModules(feeds);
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

                database.setTransactionSuccessful();
            } finally {
                // Kept in finally so the transaction is always closed, even when an exception
                // escapes before it is marked successful.
                database.endTransaction();
            }
        } catch (Exception ignore) {
        }
    }

    public abstract mav.TagDao mavTagDao();

    public abstract mav.BookmarkDao mavBookmarkDao();

    public abstract mav.SearchHistoryDao mavSearchHistoryDao();

    public abstract MicModuleDao micModuleDao();

    public abstract mic.PostDao micPostDao();

    public abstract mic.CategoryDao micCategoryDao();

    public abstract mic.TagDao micTagDao();

    public abstract mic.BookmarkDao micBookmarkDao();

    public abstract mic.SearchHistoryDao micSearchHistoryDao();

    public abstract MubModuleDao mubModuleDao();

    public abstract mub.PostDao mubPostDao();

    public abstract mub.CategoryDao mubCategoryDao();

    public abstract mub.TagDao mubTagDao();

    public abstract mub.BookmarkDao mubBookmarkDao();

    public abstract mub.SearchHistoryDao mubSearchHistoryDao();

    public abstract MuvModuleDao muvModuleDao();

    public abstract muv.PostDao ixraRenDao();

    public abstract muv.CategoryDao muvCategoryDao();

    public abstract muv.TagDao muvTagDao();

    public abstract muv.BookmarkDao muvBookmarkDao();

    public abstract muv.SearchHistoryDao muvSearchHistoryDao();

    public abstract NotificationDao notificationDao();

    public abstract FavoriteDao favoriteDao();

    public abstract DownloadDao downloadDao();

    public abstract UserDao userDao();

    public abstract UserSettingsDao userSettingsDao();

    public abstract FeedPostDao feedPostDao();

    public abstract PlayerQueueDao playerQueueDao();

    public abstract FeedCategoryDao feedCategoryDao();

    public abstract FeedBookmarkDao feedBookmarkDao();

    public abstract FeedModuleDao feedModuleDao();

    public abstract MavModuleDao mavModuleDao();

    public abstract mav.PostDao mavPostDao();

    public abstract mav.CategoryDao mavCategoryDao();

}
