package com.jalnenex.app.service.feed;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.jalnenex.app.R;
import com.jalnenex.app.db.AppDatabase;
import com.jalnenex.app.model.feed.BruteFeed;
import com.jalnenex.app.model.feed.BruteForce;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import ads.AppPrefs;
import ads.HttpHelper;
import ads.NotificationHelper;
import ads.ThreadPools;
import ads.TimeUtils;
import app.config.EntrySummary;
import app.config.Preferences;
import app.config.SortedItem;
import app.feed.sync.FeedSyncTask;
import app.storage.NullCheck;
import data.AppContainer;
import feeds.Feed;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Background feed sync (periodic from AppLifecycleObserver, once from a push): for every feed with
 * a scraping rule (remote config feed_brute_force_json), reads its RSS and runs FeedSyncTask,
 * which stores the newest entries and has the new ones notified.
 */
public class FeedPeriodicSyncWorker extends Worker {
    public final Context context;

    public FeedPeriodicSyncWorker(@NonNull Context context, @NonNull WorkerParameters parameters) {
        super(context, parameters);
        this.context = context;
    }

    public static void enqueue(Context context) {
        WorkManager.getInstance(context).enqueue(OneTimeWorkRequest.from(FeedPeriodicSyncWorker.class));
    }

    static AppContainer getContainer(Context context) {
        if (AppContainer.instance == null) {
            AppContainer.instance = new AppContainer(AppDatabase.getInstance(context, new ThreadPools()));
        }
        return AppContainer.instance;
    }

    /** FeedSyncTask's arguments from the rule whose url the feed's url starts with; null without one. */
    static Bundle getArgs(String feedUrl) {
        BruteForce force = new Gson().fromJson(FirebaseRemoteConfig.getInstance().getString("feed_brute_force_json"), BruteForce.class);
        if (force == null || !force.isEnabled || force.bruteFeeds == null) return null;
        for (BruteFeed rule : force.bruteFeeds) {
            if (rule.url != null && feedUrl.startsWith(rule.url)) {
                Bundle args = new Bundle();
                args.putInt("num_entries", force.numEntries);
                args.putString("url_protocol", rule.urlProtocol);
                args.putStringArrayList("url_remove", rule.urlRemove);
                args.putString("css_query", rule.cssQuery);
                args.putString("remove_css_query", rule.remove);
                return args;
            }
        }
        return null;
    }

    /** The feed as the entries' Preferences: its id in pageSize, its name in title. */
    static Preferences getConfig(Feed feed) {
        Preferences config = new Preferences();
        config.pageSize = feed.id;
        config.title = feed.name;
        return config;
    }

    /** RSS items as entries: title in description, publish time (seconds) in sortMode. */
    static ArrayList<SortedItem> parseEntries(String rss) {
        ArrayList<SortedItem> entries = new ArrayList<>();
        for (Element item : Jsoup.parse(rss, "", Parser.xmlParser()).select("item")) {
            SortedItem entry = new SortedItem();
            entry.description = item.select("title").text();
            entry.link = item.select("link").text();
            entry.author = item.select("dc|creator").text();
            entry.category = item.select("category").text();
            entry.source = item.select("pubDate").text();
            entry.sortMode = (int) (TimeUtils.parsePublishedAt(entry.source, true) / 1000);
            entry.imageUrl = item.select("enclosure").attr("url");
            entries.add(entry);
        }
        return entries;
    }

    public Response fetchResponse(OkHttpClient client, String url) throws IOException {
        return client.newCall(new Request.Builder().url(url).build()).execute();
    }

    /** Stores the entries whose link is not stored yet and returns those links. */
    public static ArrayList<String> saveStreams(AppContainer container, List<EntrySummary> entries) {
        ArrayList<String> links = new ArrayList<>();
        for (EntrySummary entry : entries) links.add(entry.link);
        if (links.isEmpty()) return links;
        for (EntrySummary stored : container.database.logDao().findByLinks(links)) links.remove(stored.link);
        ArrayList<SortedItem> fresh = new ArrayList<>();
        for (EntrySummary entry : entries) {
            if (links.contains(entry.link)) fresh.add((SortedItem) entry);
        }
        container.database.logDao().insertAll(fresh);
        return links;
    }

    /** One notification per new entry, opening its link, when feed entry notifications are on. */
    public void notifyNewFeeds(List<EntrySummary> entries, boolean isSilent) {
        if (!AppPrefs.areAppNotificationsEnabled(context) || !NullCheck.getBoolean(context, 0, "new_feed_entry_notifications", true)) return;
        NotificationHelper helper = new NotificationHelper(context);
        for (EntrySummary entry : entries) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, helper.getString(R.string.notification_channel_fcm_default));
            helper.applyDefaults(builder);
            builder.setContentTitle(entry.title).setContentText(entry.description).setSilent(isSilent);
            helper.addCtaAction(builder, helper.getString(R.string.notification_action_open), entry.link, entry.link);
            helper.showNotification(builder, entry.link);
        }
    }

    @NonNull
    @Override
    public Result doWork() {
        AppContainer container = getContainer(context);
        for (Feed feed : container.database.feedDao().getAll()) {
            Bundle args = getArgs(feed.url);
            if (args == null) continue;
            try (Response response = fetchResponse(HttpHelper.createClientFromBundle(null), feed.url)) {
                if (response.isSuccessful()) {
                    new FeedSyncTask(this, parseEntries(response.body().string()), args, container, getConfig(feed)).run();
                }
            } catch (Exception ignored) {
            }
        }
        return Result.success();
    }
}
