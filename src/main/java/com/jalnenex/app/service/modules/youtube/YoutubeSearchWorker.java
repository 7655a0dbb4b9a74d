/*
 * Runs one video search as a background job and stores the results in the app database. It asks
 * the search endpoint for either the first page or the next page. The next-page token is kept in
 * AppPrefs, so it carries over between runs. The video ids found are sent in one details request.
 * toVideoItems turns the reply into VideoItem rows, which go to imageDao().insertAll. A first-page
 * run that ends with no rows returns Failure carrying the WebView fallback flag, while a load-more
 * run in the same case succeeds without inserting anything.
 */
package com.jalnenex.app.service.modules.youtube;

import android.content.Context;
import android.text.TextUtils;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.jalnenex.app.MyApplication;
import com.jalnenex.app.api.youtube.YoutubeRestClient;
import com.jalnenex.app.api.youtube.model.search.SearchItem;
import com.jalnenex.app.api.youtube.model.search.YoutubeSearch;
import com.jalnenex.app.api.youtube.model.videos.Item;
import com.jalnenex.app.api.youtube.model.videos.Video;
import com.jalnenex.app.db.AppDatabase;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

import ads.AppPrefs;
import ads.AppConfigs;
import ads.ActivityUtils;
import ads.TimeUtils;

import n7.VideoItem;

import data.AppContainer;

public class YoutubeSearchWorker extends Worker {

    public YoutubeSearchWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public final ListenableWorker.Result doWork() {
        try {
            Context context = getApplicationContext();
            // The application context must be MyApplication. If it is not, the cast throws, and
            // the catch below turns that into a plain Failure.
            AppContainer repository = ((MyApplication) context).getRepository();
            String searchWords = getInputData().getString("search_query");
            boolean isLoadMore = getInputData().getBoolean("is_load_more", false);
            // This is the token stored by the previous run. Here it only decides whether a
            // load-more request has a page to continue from.
            String nextPageToken = AppPrefs.getYoutubeNextPageToken(context);
            List<String> videoIds = new ArrayList<>();
            Response<YoutubeSearch> searchResponse;
            String apiKey = AppConfigs.getApiAndroidDeveloperKey();
            String regionCode = ActivityUtils.getRegionCode(context);
            // Both an empty and a null region code fall back to "US", so the search request always
            // carries a region.
            if (TextUtils.isEmpty(regionCode)) {
                regionCode = "US";
            }
            // A load-more run without a stored page token fetches nothing: the last page is in, or a
            // new search cleared the token. Otherwise continue from the token, or fetch the first
            // page. Both requests ask for 20 results.
            if (isLoadMore && TextUtils.isEmpty(nextPageToken)) return new ListenableWorker.Result.Success();
            if (isLoadMore && !TextUtils.isEmpty(nextPageToken)) {
                searchResponse = YoutubeRestClient.getYoutubeInterface().getSearchedVideos(searchWords, apiKey, regionCode, nextPageToken, 20).execute();
            } else {
                searchResponse = YoutubeRestClient.getYoutubeInterface().getSearchedVideos(searchWords, apiKey, regionCode, 20).execute();
            }
            if (searchResponse.isSuccessful()) {
                YoutubeSearch youtubeSearch = searchResponse.body();
                if (youtubeSearch != null) {
                    String newNextPageToken = youtubeSearch.nextPageToken;
                    // The stored token is read again after the request. The token written below is
                    // compared with this current value, not with the one read at the start.
                    String oldNextPageToken = AppPrefs.getYoutubeNextPageToken(context);
                    // A response without a token clears the stored one: the next load-more finds
                    // the last page in.
                    if (!TextUtils.isEmpty(newNextPageToken)) {
                        // The token is only written when it differs from the stored one, ignoring
                        // case. Getting the same token back causes no write.
                        if (!oldNextPageToken.equalsIgnoreCase(newNextPageToken)) {
                            AppPrefs.setYoutubeNextPageToken(context, newNextPageToken);
                        }
                    } else {
                        AppPrefs.setYoutubeNextPageToken(context, "");
                    }
                    List<SearchItem> searchItems = youtubeSearch.items;
                    if (searchItems != null && !searchItems.isEmpty()) {
                        for (SearchItem searchItem : searchItems) {
                            // Results without an id object or with an empty videoId are skipped.
                            // As a result, videoIds can stay empty even when the search returned
                            // items.
                            if (searchItem.id != null && !TextUtils.isEmpty(searchItem.id.videoId)) {
                                videoIds.add(searchItem.id.videoId);
                            }
                        }
                    }
                }
            }
            if (!videoIds.isEmpty()) {
                // All collected ids go into one comma-separated string. For example, ids a, b and
                // c become "a,b,c" and are fetched with a single details call.
                String ids = TextUtils.join(",", videoIds);
                Response<Video> response = YoutubeRestClient.getYoutubeInterface().getVideoDetails(ids, apiKey).execute();
                if (response.isSuccessful()) {
                    Video video = response.body();
                    if (video != null) {
                        ArrayList<VideoItem> videoItems = toVideoItems(video);
                        // An empty list means every item failed to convert in toVideoItems. On a
                        // load-more run nothing is inserted and the run still ends in Success.
                        if (!videoItems.isEmpty()) {
                            ((AppDatabase) repository.database).imageDao().insertAll(videoItems);
                        } else if (!isLoadMore) {
                            Data output = createWebviewFallbackData();
                            return new ListenableWorker.Result.Failure(output);
                        }
                    } else if (!isLoadMore) {
                        Data output = createWebviewFallbackData();
                        return new ListenableWorker.Result.Failure(output);
                    }
                } else if (!isLoadMore) {
                    Data output = createWebviewFallbackData();
                    return new ListenableWorker.Result.Failure(output);
                }
            } else if (!isLoadMore) {
                Data output = createWebviewFallbackData();
                return new ListenableWorker.Result.Failure(output);
            }
        } catch (Exception e) {
            // Any exception, including network errors from execute(), clears the searching flag.
            // It then returns Failure without the fallback flag, so the caller cannot tell it
            // apart from other failures by that key.
            AppPrefs.setYoutubeSearching(getApplicationContext(), false);
            return new ListenableWorker.Result.Failure();
        }
        // Load-more runs that found nothing, and runs that inserted rows, both reach this point.
        AppPrefs.setYoutubeSearching(getApplicationContext(), false);
        return new ListenableWorker.Result.Success();
    }

    // Output data telling the caller to run the search through a WebView instead.
    public static Data createWebviewFallbackData() {
        return new Data.Builder().putBoolean("is_search_with_webview", true).build();
    }

    /**
     * Builds one VideoItem for each details item. An item whose conversion throws, for example one
     * with a null snippet, is dropped by the catch at the end of the loop, so the list can be
     * shorter than video.items. A null or empty items list gives an empty list.
     */
    public static ArrayList<VideoItem> toVideoItems(Video video) {
        ArrayList<VideoItem> videoItems = new ArrayList<>();
        // One formatter is shared by all items. Its pattern groups digits in threes with commas.
        DecimalFormat decimalFormat = new DecimalFormat("#,###,###,###,###");
        List<Item> feedItems = video.items;
        if (feedItems != null && !feedItems.isEmpty()) {
            for (Item feedItem : feedItems) {
                try {
                    VideoItem videoItem = new VideoItem();
                    String publishedAt = feedItem.snippet.publishedAt;
                    String liveBroadcastContent = feedItem.snippet.liveBroadcastContent;
                    long publishedMillis = TimeUtils.parsePublishedAt(publishedAt, true);
                    boolean isLivePosition = false;
                    // The match on "live" ignores case. Any other value, or a missing one, marks
                    // the item as not live.
                    if (!TextUtils.isEmpty(liveBroadcastContent) && liveBroadcastContent.equalsIgnoreCase("live")) {
                        isLivePosition = true;
                    }
                    String channelTitle = "";
                    String channelId = "";
                    // The channel title is taken only when a channel id exists, so channel and
                    // channelId are either both filled or both empty.
                    if (!TextUtils.isEmpty(feedItem.snippet.channelId)) {
                        channelTitle = feedItem.snippet.channelTitle;
                        channelId = feedItem.snippet.channelId;
                    }
                    String duration = "";
                    if (feedItem.contentDetails != null) {
                        duration = TimeUtils.formatDuration(feedItem.contentDetails.duration);
                        if (!TextUtils.isEmpty(duration)) {
                            // Drop a leading zero from the first time component
                            String[] durationParts = TextUtils.split(duration, "\\:");
                            // Only the first character is removed. For example, "05:30" becomes
                            // "5:30" and "00:45" becomes "0:45".
                            if (durationParts != null && durationParts.length > 0 && durationParts[0].startsWith("0")) {
                                duration = duration.substring(1);
                            }
                        }
                    }
                    // A live item shows "LIVE" in place of any duration computed above.
                    if (isLivePosition) {
                        duration = "LIVE";
                    }
                    String viewCount = "";
                    if (feedItem.statistics != null) {
                        viewCount = feedItem.statistics.viewCount;
                        if (!TextUtils.isEmpty(viewCount)) {
                            try {
                                // If formatting throws, the raw viewCount string is kept. A
                                // missing viewCount in statistics stays null rather than "".
                                viewCount = ActivityUtils.formatNumber(decimalFormat, viewCount);
                            } catch (Exception ignored) {}
                        }
                    }
                    String imageUrl = "";
                    // Thumbnails are tried in order: maxres, then standard, then high. If none of
                    // them exists, thumbUrl stays "".
                    if (feedItem.snippet.thumbnails != null) {
                        if (feedItem.snippet.thumbnails.maxres != null) {
                            imageUrl = feedItem.snippet.thumbnails.maxres.url;
                        } else if (feedItem.snippet.thumbnails.standard != null) {
                            imageUrl = feedItem.snippet.thumbnails.standard.url;
                        } else if (feedItem.snippet.thumbnails.high != null) {
                            imageUrl = feedItem.snippet.thumbnails.high.url;
                        }
                    }
                    videoItem.videoId = feedItem.id;
                    videoItem.title = feedItem.snippet.title;
                    videoItem.channel = channelTitle;
                    videoItem.channelId = channelId;
                    videoItem.date = publishedAt;
                    videoItem.dateMillis = publishedMillis;
                    // The live state is stored as an int, 1 for live and 0 otherwise.
                    videoItem.isLive = isLivePosition ? 1 : 0;
                    videoItem.duration = duration;
                    videoItem.views = viewCount;
                    videoItem.thumbUrl = imageUrl;
                    videoItems.add(videoItem);
                } catch (Exception ignored) {}
            }
        }
        return videoItems;
    }
}
