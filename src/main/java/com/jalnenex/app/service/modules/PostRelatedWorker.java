/*
 * Fetches posts related to one post from a Blogger blog or a WordPress site and inserts them as
 * SettingsRecordC rows through the app database's notificationDao. doWork reads its input and
 * matches the saved base URL against the mav, mic, mub and muv base URLs to choose the blog URL,
 * blog id, API key and page size. It takes the Blogger path when the URL and blog id are both set,
 * else the WordPress path. A first load clears stored rows and restarts paging; a load-more
 * continues from the Blogger next-page token or WordPress page number kept in preferences. Each
 * path passes its posts to the matching store method, which filters and batch-inserts them.
 */
package com.jalnenex.app.service.modules;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.jalnenex.app.MyApplication;
import com.jalnenex.app.api.blogger.BloggerRestClient;
import com.jalnenex.app.api.blogger.model.BloggerPost;
import com.jalnenex.app.api.blogger.model.Item;
import com.jalnenex.app.api.wordpress.WPRestClient;
import com.jalnenex.app.api.wordpress.model.Post;
import com.jalnenex.app.db.AppDatabase;
import com.jalnenex.app.model.modules.mav.SubModuleMav;
import com.jalnenex.app.model.modules.mic.ModuleMic;
import com.jalnenex.app.model.modules.mub.ModuleMub;
import com.jalnenex.app.model.modules.muv.ModuleMuv;

import app.model.settings.SettingsRecordC;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

import data.AppContainer;
import ads.AppConfigs;
import ads.AppPrefs;
import ads.ModuleUtils;

/**
 * As a WorkManager Worker, doWork runs on a background thread, so the blocking execute() calls and
 * database writes below are made there.
 */
public class PostRelatedWorker extends Worker {
    public PostRelatedWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * Converts each Blogger Item to a bundle via ModuleUtils and copies its fields into a new
     * SettingsRecordC. An exception on one item is swallowed so the rest still go through, and the
     * kept records are inserted in one insertAll call. Example: 10 items with 2 flagged and 1
     * throwing give 7 rows in a single insert.
     */
    public final void storeBloggerRelatedItems(AppContainer appContainer, List<Item> items) {
        List<SettingsRecordC> recordList = new ArrayList<>();
        for (Item item : items) {
            try {
                //convert items
                Bundle bundle = ModuleUtils.getBloggerItemBundle(getApplicationContext(), item, true);
                // Items that give an empty bundle, or that are marked country-blocked or excluded,
                // produce no row.
                if (!bundle.isEmpty() && !bundle.getBoolean("is_country_blocked", false)
                        && !bundle.getBoolean("is_excluded", false)) {

                    //create record entity
                    SettingsRecordC record = new SettingsRecordC();
                    //common
                    record.postId = item.id;
                    // Module and player fall back to an empty string when missing; the other
                    // string fields stay null when their key is absent.
                    record.module = bundle.getString("m_module", "");
                    record.player = bundle.getString("m_module_player", "");
                    record.title = bundle.getString("title");
                    record.date = bundle.getString("date");
                    // getLong yields 0 when date_millis is missing.
                    record.dateMillis = bundle.getLong("date_millis");
                    record.content = bundle.getString("content");
                    record.format = bundle.getString("format");
                    record.duration = bundle.getString("duration");
                    record.poster = bundle.getString("poster");
                    record.thumb = bundle.getString("thumb");
                    record.thumbFull = bundle.getString("thumbFull");
                    //streams
                    record.streamData = bundle.getString("stream_data");
                    //blogger
                    record.url = bundle.getString("b_url");
                    record.categories = bundle.getString("b_categories");
                    record.tags = bundle.getString("b_tags");
                    //badges
                    record.badge1 = bundle.getString("badge1");
                    record.badge2 = bundle.getString("badge2");
                    record.badge3 = bundle.getString("badge3");
                    //other
                    record.timestamp = System.currentTimeMillis();
                    recordList.add(record);
                }
            } catch (Exception ignored) {
            }
        }

        //store records in db
        if (!recordList.isEmpty()) {
            // Skipping the call on an empty list avoids touching the database when every item was
            // filtered out or failed.
            appContainer.database.notificationDao().insertAll(recordList);
        }
    }

    /**
     * Uses the same conversion and filtering as the Blogger method, but for WordPress posts; the
     * numeric post id is stored as a string so both sources fill postId the same way.
     */
    public final void storeWpRelatedPosts(AppContainer appContainer, List<Post> items) {
        List<SettingsRecordC> recordList = new ArrayList<>();
        for (Post post : items) {
            try {
                //convert items
                Bundle bundle = ModuleUtils.getWordpressItemBundle(getApplicationContext(), post, true);
                if (!bundle.isEmpty() && !bundle.getBoolean("is_country_blocked", false)
                        && !bundle.getBoolean("is_excluded", false)) {

                    //create record entity
                    SettingsRecordC record = new SettingsRecordC();
                    //common
                    record.postId = String.valueOf(post.id);
                    record.module = bundle.getString("m_module", "");
                    record.player = bundle.getString("m_module_player", "");
                    record.title = bundle.getString("title");
                    record.date = bundle.getString("date");
                    record.dateMillis = bundle.getLong("date_millis");
                    record.content = bundle.getString("content");
                    record.format = bundle.getString("format");
                    record.duration = bundle.getString("duration");
                    record.poster = bundle.getString("poster");
                    record.thumb = bundle.getString("thumb");
                    record.thumbFull = bundle.getString("thumbFull");
                    //streams
                    record.streamData = bundle.getString("stream_data");
                    //blogger
                    record.url = bundle.getString("b_url");
                    // The WordPress bundle is read with the same keys as the Blogger one,
                    // including the b_ keys; any key it lacks leaves that field null.
                    record.categories = bundle.getString("b_categories");
                    record.tags = bundle.getString("b_tags");
                    //badges
                    record.badge1 = bundle.getString("badge1");
                    record.badge2 = bundle.getString("badge2");
                    record.badge3 = bundle.getString("badge3");
                    //other
                    record.timestamp = System.currentTimeMillis();
                    recordList.add(record);
                }
            } catch (Exception ignored) {
            }
        }

        //store records in db
        if (!recordList.isEmpty()) {
            appContainer.database.notificationDao().insertAll(recordList);
        }
    }

    /**
     * Returns Success with no output once posts are stored. It returns Failure carrying
     * is_has_failed=true on an HTTP error, an empty page, a missing Blogger token or any
     * exception.
     */
    @NonNull
    @Override
    public final Result doWork() {
        Context context = getApplicationContext();

        // One failure Data object is built up front and reused by every Failure return.
        Data result = new Data.Builder()
                .put("is_has_failed", true)
                .build();

        try {
            // Needs the application context to be MyApplication; otherwise the cast throws and the
            // outer catch returns Failure.
            MyApplication application = (MyApplication) context;
            AppContainer appContainer = application.getRepository();

            //input data
            String postId = getInputData().getString("post_id");
            // categories and tags are null when the caller omits them; tags only decide which
            // WordPress request is used.
            String categories = getInputData().getString("is_post_categories");
            String tags = getInputData().getString("is_post_tags");
            boolean isLoadMore = getInputData().getBoolean("is_load_more", false);

            //current saved base url & module
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            String savedBaseUrl = sp.getString("module_api_base_url", "");

            // The page size starts at 10 and the module blocks below can only raise it.
            int postPerPage = 10;

            //default or module pagination limit
            String bApiUrl = AppPrefs.getBloggerMavApiBaseUrl(context);
            String wpApiUrl = AppPrefs.getWpMavApiBaseUrl(context);

            String url = "";
            String googleBlogId = "";
            String apiKey = "";

            // Each of the four blocks checks whether the saved base URL equals that module's
            // Blogger or WordPress base URL. If more than one matches, the later block overwrites
            // the URL, blog id and API key, while postPerPage keeps the largest value seen.
            // Example: mav with relatedPerPage 20 and mic with 12 both matching give mic's URL
            // with 20 posts per page.
            if (savedBaseUrl.equals(bApiUrl) || savedBaseUrl.equals(wpApiUrl)) {
                SubModuleMav data = ModuleUtils.getSubModuleMav(context);
                if (data != null) {
                    url = data.url;
                    googleBlogId = data.googleBlogId;
                    apiKey = AppConfigs.getBloggerMavApiKey();
                    // The mav size counts only when it is at least 10; the later blocks compare
                    // against the current postPerPage instead.
                    if (data.relatedPerPage >= 10) {
                        postPerPage = data.relatedPerPage;
                    }
                }
            }

            bApiUrl = AppPrefs.getBloggerMicApiBaseUrl(context);
            wpApiUrl = AppPrefs.getWpMicApiBaseUrl(context);
            if (savedBaseUrl.equals(bApiUrl) || savedBaseUrl.equals(wpApiUrl)) {
                ModuleMic data = ModuleUtils.getModuleMic(context);
                if (data != null) {
                    url = data.url;
                    googleBlogId = data.googleBlogId;
                    apiKey = AppConfigs.getBloggerMicApiKey();
                    if (data.relatedPerPage >= postPerPage) {
                        postPerPage = data.relatedPerPage;
                    }
                }
            }

            bApiUrl = AppPrefs.getBloggerMubApiBaseUrl(context);
            wpApiUrl = AppPrefs.getWpMubApiBaseUrl(context);
            if (savedBaseUrl.equals(bApiUrl) || savedBaseUrl.equals(wpApiUrl)) {
                ModuleMub data = ModuleUtils.getModuleMub(context);
                if (data != null) {
                    url = data.url;
                    googleBlogId = data.googleBlogId;
                    apiKey = AppConfigs.getBloggerMubApiKey();
                    if (data.relatedPerPage >= postPerPage) {
                        postPerPage = data.relatedPerPage;
                    }
                }
            }

            bApiUrl = AppPrefs.getBloggerMuvApiBaseUrl(context);
            wpApiUrl = AppPrefs.getWpMuvApiBaseUrl(context);
            if (savedBaseUrl.equals(bApiUrl) || savedBaseUrl.equals(wpApiUrl)) {
                ModuleMuv data = ModuleUtils.getModuleMuv(context);
                if (data != null) {
                    url = data.url;
                    googleBlogId = data.googleBlogId;
                    apiKey = AppConfigs.getBloggerMuvApiKey();
                    if (data.relatedPerPage >= postPerPage) {
                        postPerPage = data.relatedPerPage;
                    }
                }
            }

            // Blank or whitespace-only values count as missing, so when no module matches, the
            // request goes down the WordPress path. A null url or googleBlogId makes trim() throw,
            // which ends in Failure through the outer catch.
            final boolean hasBloggerInfo = !TextUtils.isEmpty(url.trim()) && !TextUtils.isEmpty(googleBlogId.trim());

            if (hasBloggerInfo) {
                // Load-more needs a token saved by an earlier call; a first load instead clears
                // stored rows and fetches the first page.
                if (isLoadMore) {
                    //next page token of blogger
                    final String nextPageToken = sp.getString("blogger_next_page_token_related", "");

                    // An empty token means there was no earlier page or no further page, so the
                    // worker fails without making a request.
                    if (!TextUtils.isEmpty(nextPageToken)) {
                        Response<BloggerPost> response = BloggerRestClient.getBloggerInterface()
                                .getPostsByCategories(googleBlogId, categories, "published",
                                        nextPageToken, postPerPage, apiKey)
                                .execute();

                        // A null or non-2xx response ends in Failure and leaves the saved token
                        // unchanged.
                        if (response == null || !response.isSuccessful()) {
                            return new Result.Failure(result);
                        }

                        BloggerPost post = response.body();
                        // A page with no items also fails before the token is touched, so the same
                        // token is tried again on the next load-more.
                        if (post == null || post.items == null || post.items.isEmpty()) {
                            return new Result.Failure(result);
                        }

                        //save next page token if has next page & not same from saved
                        final String mNextPageToken = post.nextPageToken;
                        String saved = sp.getString("blogger_next_page_token_related", "");
                        // A new token replaces the saved one unless it matches ignoring case, and
                        // a response without a token clears it through AppPrefs. The token is
                        // recorded before the items are stored.
                        if (!TextUtils.isEmpty(mNextPageToken)) {
                            if (!saved.equalsIgnoreCase(mNextPageToken)) {
                                AppPrefs.setBloggerRelatedNextPageToken(context, mNextPageToken);
                            }
                        } else {
                            //if next page not available reset next page token
                            AppPrefs.setBloggerRelatedNextPageToken(context, "");
                        }

                        // Only items that pass the store filter become rows; a page whose items
                        // are all filtered out still returns Success.
                        storeBloggerRelatedItems(appContainer, post.items);
                    } else {
                        //no next page to load
                        return new Result.Failure(result);
                    }
                } else {
                    //clear previously stored related posts
                    appContainer.database.notificationDao().deleteAll();

                    // Rows are deleted before the request, so a failed first load leaves no
                    // related rows stored. This first-page call takes no page token.
                    Response<BloggerPost> response = BloggerRestClient.getBloggerInterface()
                            .getPostsByCategories(googleBlogId, categories, "published", postPerPage, apiKey)
                            .execute();

                    if (response == null || !response.isSuccessful()) {
                        return new Result.Failure(result);
                    }

                    BloggerPost post = response.body();
                    if (post == null || post.items == null || post.items.isEmpty()) {
                        return new Result.Failure(result);
                    }

                    //save next page token if has next page & not same from saved
                    final String mNextPageToken = post.nextPageToken;
                    String saved = sp.getString("blogger_next_page_token_related", "");
                    if (!TextUtils.isEmpty(mNextPageToken)) {
                        if (!saved.equalsIgnoreCase(mNextPageToken)) {
                            AppPrefs.setBloggerRelatedNextPageToken(context, mNextPageToken);
                        }
                    } else {
                        //if next page not available reset next page token
                        AppPrefs.setBloggerRelatedNextPageToken(context, "");
                    }

                    storeBloggerRelatedItems(appContainer, post.items);
                }
            } else {
                //wp page number
                int pageNumber = 1;
                // Load-more asks for the page after the last stored one. A first load always asks
                // for page 1 and resets the saved page number to 1.
                if (isLoadMore) {
                    //saved page number
                    int savedPageNumber = sp.getInt("wordpress_page_number_related", 1);
                    //increment page number
                    pageNumber = savedPageNumber + 1;
                } else {
                    //clear previously stored related posts
                    appContainer.database.notificationDao().deleteAll();
                    AppPrefs.setWordpressPageNumberRelated(context, 1);
                }

                //reset the wordpress rest client
                WPRestClient.reset();

                // With non-empty tags the tag-filtered request is used, otherwise the
                // category-only one; both pass the post id, categories, the "date" order key, the
                // page number and the page size.
                Response<List<Post>> response;
                if (!TextUtils.isEmpty(tags)) {
                    response = WPRestClient.getWpInterface(context)
                            .getRelatedWpPostsByTags(tags, postId, categories,
                                    "date", pageNumber, postPerPage)
                            .execute();
                } else {
                    response = WPRestClient.getWpInterface(context)
                            .getRelatedWpPosts(postId, categories,
                                    "date", pageNumber, postPerPage)
                            .execute();
                }

                // A non-2xx response fails before the page number is saved, so a retry asks for
                // the same page.
                if (!response.isSuccessful()) {
                    return new Result.Failure(result);
                }

                List<Post> posts = response.body();
                // An empty page also leaves the saved page number alone. Example: with 3 saved, a
                // load-more asks for page 4, gets nothing, and the saved value stays 3.
                if (posts == null || posts.isEmpty()) {
                    return new Result.Failure(result);
                }

                //save the page number if has posts
                if (isLoadMore) {
                    // Only a load-more needs saving here, since a first load already set the page
                    // to 1 before the request.
                    AppPrefs.setWordpressPageNumberRelated(context, pageNumber);
                }

                // Posts are filtered and stored like the Blogger items; posts filtered out still
                // count toward the saved page.
                storeWpRelatedPosts(appContainer, posts);
            }

            //success
            return new Result.Success();
        } catch (Exception exception) {
            // Cast, network, parsing and database errors all end here and are reported with the
            // is_has_failed output.
            return new Result.Failure(result);
        }
    }
}
