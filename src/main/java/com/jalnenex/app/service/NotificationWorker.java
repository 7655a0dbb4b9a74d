/*
 * Background WorkManager job that turns a push forwarded by the OneSignal handler into a local
 * notification. doWork reads the input Data. For a Blogger or WordPress module push, it fetches
 * the post behind launchURL, builds a bundle from it, drops blocked or excluded posts and calls
 * showPostNotification. Any other push goes to showFeedEntryNotification. Both display methods
 * first check the app-wide and per-kind notification settings, then load images with Glide and
 * hand the last step to PostImageListener or FeedImageListener. Every exception is swallowed and
 * the job always reports success.
 */
package com.jalnenex.app.service;

import app.storage.NullCheck;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.text.HtmlCompat;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.jalnenex.app.R;
import com.jalnenex.app.api.blogger.BloggerRestClient;
import com.jalnenex.app.api.blogger.model.Item;
import com.jalnenex.app.api.wordpress.WPRestClient;
import com.jalnenex.app.api.wordpress.model.Post;
import com.jalnenex.app.model.modules.mav.SubModuleMav;
import com.jalnenex.app.model.modules.mic.ModuleMic;
import com.jalnenex.app.model.modules.mub.ModuleMub;
import com.jalnenex.app.model.modules.muv.ModuleMuv;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

import java.net.URL;
import java.util.Objects;
import java.util.Set;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import ads.ActivityUtils;
import ads.AppConfigs;
import ads.AppPrefs;
import ads.FeedImageListener;
import ads.ModuleUtils;
import ads.NotificationHelper;
import ads.PostImageListener;

import retrofit2.Response;

@SuppressWarnings({"SpellCheckingInspection", "ConstantConditions"})
public class NotificationWorker extends Worker {

    // Used by the display methods for preferences, resources and NotificationHelper; inside the
    // module branch doWork shadows it with a local application context.
    public final Context context;

    public NotificationWorker(Context context, @NonNull WorkerParameters parameters) {
        super(context, parameters);
        this.context = context;
    }

    // Shows a post notification from a module bundle; it does nothing for an empty bundle, an
    // unrecognised m_module value, or when any of the three enable checks is false.
    public final void showPostNotification(@NonNull Bundle b, String notificationId) {
        if (!b.isEmpty()) {
            final String module = b.getString("m_module", "");

            // Stays false for a module other than MAV, MIC, MUB or MUV, which suppresses the
            // notification; the match ignores case, so mav also works.
            boolean isNewModulePostNotificationsEnabled = false;
            if ("MAV".equalsIgnoreCase(module)) {
                isNewModulePostNotificationsEnabled = FirebaseRemoteConfig.getInstance().getBoolean("is_enable_mav_module");
            } else if ("MIC".equalsIgnoreCase(module)) {
                isNewModulePostNotificationsEnabled = FirebaseRemoteConfig.getInstance().getBoolean("is_enable_mic_module");
            } else if ("MUB".equalsIgnoreCase(module)) {
                isNewModulePostNotificationsEnabled = FirebaseRemoteConfig.getInstance().getBoolean("is_enable_mub_module");
            } else if ("MUV".equalsIgnoreCase(module)) {
                isNewModulePostNotificationsEnabled = FirebaseRemoteConfig.getInstance().getBoolean("is_enable_muv_module");
            }

            if (AppPrefs.areAppNotificationsEnabled(context) && NullCheck.getBoolean(context, 0, "new_module_post_notifications", true) && isNewModulePostNotificationsEnabled) {
                // The id is stored in the bundle, which is also handed to PostImageListener, and
                // is read back below as notificationIdValue.
                b.putString("notificationId", notificationId);
                final NotificationHelper store = new NotificationHelper(context);

                if (!b.isEmpty()) {
                    // From Android O the priority comes from the channel's importance, so the high
                    // channel is chosen; older versions have no channels and need PRIORITY_HIGH on
                    // the builder.
                    final boolean isOreoOrAbove = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
                    final NotificationCompat.Builder builder;
                    if (isOreoOrAbove)
                        builder = new NotificationCompat.Builder(store.context, "new_posts_channel_high");
                    else {
                        builder = new NotificationCompat.Builder(store.context, "new_posts_channel_default");
                        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
                    }

                    builder.setDefaults(NotificationCompat.DEFAULT_ALL);
                    builder.setSmallIcon(R.drawable.ic_notification);
                    builder.setWhen(System.currentTimeMillis());
                    builder.setColor(store.getNotificationColor());
                    builder.setAutoCancel(true);

                    final String notificationIdValue = b.getString("notificationId", null);
                    final String title = b.getString("title", "");
                    final String content = b.getString("content", "");
                    final String thumbFull = b.getString("thumbFull", "");
                    final String contentTitle;

                    // An empty title falls back to the generic new-post string, but
                    // contentTextTitle below is still built from the raw title.
                    if (!TextUtils.isEmpty(title)) contentTitle = title;
                    else contentTitle = store.getResources().getString(R.string.notification_new_post);

                    // Jsoup.parse followed by text strips HTML tags and decodes entities, leaving
                    // plain text for the notification.
                    final String contentTextTitle = Jsoup.parse(title, "").text();
                    final String contentTextFinal = Jsoup.parse(content, "").text();

                    String contentText;
                    // The plain content text then goes through fromHtml: HtmlCompat in legacy mode
                    // from Nougat on, and the deprecated Html.fromHtml before that.
                    if (ActivityUtils.isNougatOrAbove())
                        contentText = String.valueOf(HtmlCompat.fromHtml(contentTextFinal, HtmlCompat.FROM_HTML_MODE_LEGACY));
                    else //noinspection deprecation
                        contentText = String.valueOf(Html.fromHtml(contentTextFinal));

                    // Without a plain-text title or a thumbnail, the notification is shown at once
                    // with text only; otherwise the rest is handed to PostImageListener, which
                    // Glide calls when the thumbnail load finishes.
                    if (TextUtils.isEmpty(contentTextTitle) || TextUtils.isEmpty(thumbFull)) {
                        builder.setContentTitle(contentTitle);
                        builder.setContentText(contentText);
                        store.showNotification(builder, notificationIdValue);
                    } else {
                        // Loading through the application context ties the request to the app's
                        // lifetime rather than to a short-lived component.
                        final RequestBuilder<Bitmap> request = Glide.with(store.getApplicationContext())
                                .asBitmap()
                                .load(thumbFull);

                        request.into(
                                new PostImageListener(
                                        store,
                                        builder,
                                        contentTextTitle,
                                        contentText,
                                        b,
                                        contentTitle,
                                        notificationIdValue));
                    }
                }
            }
        }
    }

    // Shows a push as it is, using the title, content, largeIcon and bigPicture keys that the
    // OneSignal handler put in the input Data; it is skipped when app notifications or the
    // new_feed_entry_notifications setting are off.
    public final void showFeedEntryNotification(@NonNull Data data) {
        if (AppPrefs.areAppNotificationsEnabled(context) && NullCheck.getBoolean(context, 0, "new_feed_entry_notifications", true)) {
            final NotificationHelper helper = new NotificationHelper(context);
            final String channelId = helper.getString(R.string.notification_channel_fcm_default);
            final NotificationCompat.Builder builder = new NotificationCompat.Builder(helper.context, channelId);
            helper.applyDefaults(builder);
            final String title = data.getString("title");
            final String content = data.getString("content");
            final String largeIcon = data.getString("largeIcon");
            final String bigPicture = data.getString("bigPicture");
            Bitmap largeIconBitmap = null;
            // The large icon is fetched synchronously with submit().get(), which blocks this
            // worker thread; a null, bad or unreachable URL leaves largeIconBitmap null and the
            // icon is left out.
            try {
                final RequestBuilder<Bitmap> request = Glide.with(helper.getApplicationContext())
                        .asBitmap()
                        .load(largeIcon);
                largeIconBitmap = request.submit().get();
            } catch (Exception e) {
            }

            builder.setContentTitle(title);
            // Empty content leaves the text unset; the title is set even when it is null.
            if (!TextUtils.isEmpty(content)) builder.setContentText(content);
            if (largeIconBitmap != null) builder.setLargeIcon(largeIconBitmap);

            // The big picture loads asynchronously, and FeedImageListener receives the builder,
            // icon, texts and data to finish the notification.
            final RequestBuilder<Bitmap> request = Glide.with(helper.getApplicationContext())
                    .asBitmap()
                    .load(bigPicture);

            request.into(
                    new FeedImageListener(helper, builder, largeIconBitmap, content, data, title));
        }
    }

    @NonNull
    @Override
    public final Result doWork() {
        try {
            // Called before either display method, since showPostNotification reads its per-module
            // flags from FirebaseRemoteConfig.
            AppConfigs.initRemoteConfig(context);

            final Data data = getInputData();
            // A push without this flag, including a CTA-only one, goes straight to
            // showFeedEntryNotification.
            final boolean isModuleNotification = data.getBoolean("is_module_notification", false);
            if (isModuleNotification) {
                final Context context = getApplicationContext();
                final boolean isModuleBlogger = data.getBoolean("is_module_blogger", false);
                // Although the variable is named for post notifications, it is read from
                // is_module_wordpress, so true selects the WordPress branch; Blogger is checked
                // first when both flags are set.
                final boolean isModulePostNotification = data.getBoolean("is_module_wordpress", false);
                final String launchUrl = data.getString("launchURL");
                final URL url = new URL(launchUrl);
                final String host = url.getHost();
                Bundle b = null;
                if (isModuleBlogger) {
                    final String path = url.getPath();
                    final String apiUrl;
                    final String key;
                    final String blogId;
                    // The first base URL that contains the host selects the API URL, key and blog
                    // id, in MAV, MIC, MUB, MUV order; a missing module object gives an empty blog
                    // id, and no match leaves all three empty.
                    if (AppPrefs.getBloggerMavApiBaseUrl(context).contains(host)) {
                        apiUrl = AppPrefs.getBloggerMavApiBaseUrl(context);
                        key = AppConfigs.getMavBloggerKey();
                        final SubModuleMav subModuleMav = ModuleUtils.getSubModuleMav(context);
                        blogId = (subModuleMav != null) ? subModuleMav.googleBlogId : "";
                    } else if (AppPrefs.getBloggerMicApiBaseUrl(context).contains(host)) {
                        apiUrl = AppPrefs.getBloggerMicApiBaseUrl(context);
                        key = AppConfigs.getMicBloggerKey();
                        final ModuleMic moduleMic = ModuleUtils.getModuleMic(context);
                        blogId = (moduleMic != null) ? moduleMic.googleBlogId : "";
                    } else if (AppPrefs.getBloggerMubApiBaseUrl(context).contains(host)) {
                        apiUrl = AppPrefs.getBloggerMubApiBaseUrl(context);
                        key = AppConfigs.getMubBloggerKey();
                        final ModuleMub moduleMub = ModuleUtils.getModuleMub(context);
                        blogId = (moduleMub != null) ? moduleMub.googleBlogId : "";
                    } else if (AppPrefs.getBloggerMuvApiBaseUrl(context).contains(host)) {
                        apiUrl = AppPrefs.getBloggerMuvApiBaseUrl(context);
                        key = AppConfigs.getMuvBloggerKey();
                        final ModuleMuv moduleMuv = ModuleUtils.getModuleMuv(context);
                        blogId = (moduleMuv != null) ? moduleMuv.googleBlogId : "";
                    } else {
                        apiUrl = "";
                        key = "";
                        blogId = "";
                    }

                    // The chosen base URL is saved before the Blogger request is built.
                    AppPrefs.setModuleApiBaseUrl(context, apiUrl);
                    // execute runs the call synchronously on this thread; an IO failure throws to
                    // the outer catch, so no notification is shown.
                    final Response<Item> response = BloggerRestClient.getBloggerInterface()
                            .getPostByPath(blogId, path, key).execute();
                    // A failed response, a null body or an error while building the bundle leaves
                    // b null.
                    try {
                        if (response.isSuccessful()) {
                            final Item item = response.body();
                            if (item != null) {
                                b = ModuleUtils.getBloggerItemBundle(getApplicationContext(), item, true);
                            }
                        }
                    } catch (Exception e) {
                    }
                    try {
                        // is country blocked or post is excluded
                        if (b != null && !b.isEmpty() &&
                                (b.getBoolean("is_country_blocked", false) ||
                                        b.getBoolean("is_excluded", false))) {
                            b = null;
                        }
                    } catch (Exception e) {
                    }

                    // With no usable bundle, the Blogger branch shows nothing; unlike the
                    // WordPress branch, it has no feed-entry fallback.
                    if (b != null && !b.isEmpty()) {
                        showPostNotification(b, data.getString("notificationId"));
                    }
                } else if (isModulePostNotification) {
                    // Jsoup downloads and parses the post page itself to find its WordPress post
                    // id.
                    Objects.requireNonNull(launchUrl);
                    final Document document = Jsoup.connect(launchUrl).get();
                    final String shortLink = document.select("link[rel=shortlink]").attr("href");
                    String postId = null;
                    // For a shortlink ending in /?p=123, splitting on = gives the part before and
                    // the part after, so postId becomes 123; only the second piece is used.
                    if (!TextUtils.isEmpty(shortLink) && shortLink.contains("/?p=")) {
                        final String[] p = TextUtils.split(shortLink, "=");
                        if (!TextUtils.isEmpty(p[1])) postId = p[1];
                    }

                    // As a fallback, a body class such as postid-123 yields 123; the loop keeps
                    // scanning, so if several such classes exist, the last one in the set's
                    // iteration order wins.
                    if (TextUtils.isEmpty(postId)) {
                        final Set<String> classes = document.body().classNames();
                        if (!classes.isEmpty()) {
                            for (String className : classes) {
                                if (className.startsWith("postid-")) {
                                    final String id = className.replace("postid-", "");
                                    if (!TextUtils.isEmpty(id)) postId = id;
                                }
                            }
                        }
                    }

                    // Without a post id, the push falls back to showFeedEntryNotification;
                    // otherwise the API base URL is picked by the same host test and MAV, MIC,
                    // MUB, MUV order as the Blogger branch, and is empty when none matches.
                    if (!TextUtils.isEmpty(postId)) {
                        final String apiUrl;
                        if (AppPrefs.getWpMavApiBaseUrl(context).contains(host)) apiUrl = AppPrefs.getWpMavApiBaseUrl(context);
                        else if (AppPrefs.getWpMicApiBaseUrl(context).contains(host)) apiUrl = AppPrefs.getWpMicApiBaseUrl(context);
                        else if (AppPrefs.getWpMubApiBaseUrl(context).contains(host)) apiUrl = AppPrefs.getWpMubApiBaseUrl(context);
                        else if (AppPrefs.getWpMuvApiBaseUrl(context).contains(host)) apiUrl = AppPrefs.getWpMuvApiBaseUrl(context);
                        else apiUrl = "";

                        AppPrefs.setModuleApiBaseUrl(context, apiUrl);
                        // The client is reset between saving the new base URL and requesting the
                        // interface, keeping that order.
                        WPRestClient.reset();
                        // As with Blogger, execute blocks the thread, and an IO failure ends in
                        // the outer catch with nothing shown.
                        final Response<Post> response = WPRestClient.getWpInterface(context).getPostById(postId).execute();
                        try {
                            if (response.isSuccessful()) {
                                final Post item = response.body();
                                if (item != null) {
                                    b = ModuleUtils.getWordpressItemBundle(getApplicationContext(), item, true);
                                }
                            }
                        } catch (Exception e) {
                        }

                        try {
                            // is country blocked or post is excluded
                            if (b != null && !b.isEmpty() &&
                                    (b.getBoolean("is_country_blocked", false) ||
                                            b.getBoolean("is_excluded", false))) {
                                b = null;
                            }
                        } catch (Exception e) {
                        }

                        if (b != null && !b.isEmpty()) {
                            showPostNotification(b, data.getString("notificationId"));
                        }
                    } else showFeedEntryNotification(data);
                } else showFeedEntryNotification(data);
            } else showFeedEntryNotification(data);
        } catch (Exception e) {
        }

        // Success is returned even after a swallowed exception, so WorkManager never retries a
        // failed fetch or display.
        return new Result.Success();
    }
}
