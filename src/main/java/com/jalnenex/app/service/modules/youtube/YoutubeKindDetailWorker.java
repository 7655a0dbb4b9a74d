/*
 * doWork picks one of two jobs by whether the input holds an integer kind_id. The lookup job walks
 * the sub_module_youtube rows of mav_module in index order, asks the YouTube API for channel
 * details, falls back to playlist details when first finds nothing, and writes the result through
 * updateKind. The video job, fetchVideos, pages through a channel or playlist 20 ids at a time and
 * keeps the next page token in AppPrefs under the kind id. It then fetches details for the page's
 * ids in one call and inserts the rows not yet held for that kind.
 */
package com.jalnenex.app.service.modules.youtube;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.gson.Gson;
import com.jalnenex.app.MyApplication;
import com.jalnenex.app.api.youtube.YoutubeInterface;
import com.jalnenex.app.api.youtube.YoutubeRestClient;
import com.jalnenex.app.api.youtube.model.kind.KindItem;
import com.jalnenex.app.api.youtube.model.kind.YoutubeKind;
import com.jalnenex.app.api.youtube.model.playlistitems.Playlist;
import com.jalnenex.app.api.youtube.model.playlistitems.PlaylistItem;
import com.jalnenex.app.api.youtube.model.search.channel.Channel;
import com.jalnenex.app.api.youtube.model.search.channel.ChannelItem;
import com.jalnenex.app.api.youtube.model.videos.Video;
import com.jalnenex.app.db.AppDatabase;

import java.util.ArrayList;

import ads.ActivityUtils;
import ads.AppConfigs;
import ads.AppPrefs;
import app.youtube.model.VideoItem;
import modules.SubModule;
import retrofit2.Call;
import retrofit2.Response;

/**
 * Looks up each YouTube kind of the MAV section (mav_module rows of type sub_module_youtube, the
 * kind id in catId) as a channel, else as a playlist, and stores what it is and its title. A kind
 * found as neither is left as seeded. Given a kind (kind_id, unique_id, is_channel, is_load_more), it
 * stores instead the next page of that channel's or playlist's videos in youtube_video.
 */
public class YoutubeKindDetailWorker extends Worker {
    public YoutubeKindDetailWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        try {
            // The application object must be MyApplication; otherwise the cast throws and the
            // catch returns failure.
            AppDatabase database = ((MyApplication) getApplicationContext()).getRepository().database;
            String apiKey = AppConfigs.getApiAndroidDeveloperKey();
            // Only an Integer-typed kind_id selects the video job; a kind_id stored as another
            // type runs the lookup job instead.
            if (getInputData().hasKeyWithValueOfType("kind_id", Integer.class)) return fetchVideos(database, apiKey, getInputData());
            for (SubModule kind : database.mavModuleDao().getByType("sub_module_youtube")) {
                // first returns null on an HTTP error or an empty items list, so an id that is not
                // a channel falls through to the playlist lookup.
                KindItem item = first(YoutubeRestClient.getYoutubeInterface().getChannelDetails(kind.catId, apiKey));
                if (item == null) item = first(YoutubeRestClient.getYoutubeInterface().getPlaylistDetails(kind.catId, apiKey));
                if (item != null && item.snippet != null) {
                    // isChannel is 1 only when the returned kind is "youtube#channel", so a
                    // playlist match stores 0.
                    database.mavModuleDao().updateKind(kind.moduleId, "youtube#channel".equals(item.kind) ? 1 : 0, item.snippet.title);
                }
            }
            return Result.success();
        } catch (Exception e) {
            // An exception ends the loop, and rows updated before it keep their new values.
            return Result.failure();
        }
    }

    private Result fetchVideos(AppDatabase database, String apiKey, Data input) throws java.io.IOException {
        Context context = getApplicationContext();
        // kind_id is known to be present here, so the 0 default is not used; the value keys both
        // the saved page token and the stored rows.
        int kindId = input.getInt("kind_id", 0);
        String id = input.getString("unique_id");
        // A first load sends no token and starts at the first page; a load-more resumes from the
        // token the previous call saved.
        String token = input.getBoolean("is_load_more", false) ? AppPrefs.getYoutubeNextPageTokenForIndex(context, kindId) : "";
        if (input.getBoolean("is_load_more", false) && TextUtils.isEmpty(token)) return Result.success(); // the last page is in
        String region = ActivityUtils.getRegionCode(context);
        YoutubeInterface api = YoutubeRestClient.getYoutubeInterface();
        ArrayList<String> ids = new ArrayList<>();
        String next;
        if (input.getBoolean("is_channel", true)) {
            // Both overloads ask for 20 results; the one taking a token continues where the
            // previous page ended.
            Channel page = (token.isEmpty() ? api.getChannelVideos(id, apiKey, region, 20) : api.getChannelVideos(id, apiKey, region, token, 20)).execute().body();
            // A null body or item list fails without touching the saved token.
            if (page == null || page.items == null) return Result.failure();
            // Items without an id object are skipped.
            for (ChannelItem item : page.items) if (item.id != null) ids.add(item.id.videoId);
            next = page.nextPageToken;
        } else {
            Playlist page = (token.isEmpty() ? api.getPlaylistVideos(id, apiKey, region, 20) : api.getPlaylistVideos(id, apiKey, region, token, 20)).execute().body();
            if (page == null || page.items == null) return Result.failure();
            for (PlaylistItem item : page.items) if (item.contentDetails != null) ids.add(item.contentDetails.videoId);
            next = page.nextPageToken;
        }
        // A missing next token is saved as "", which the load-more check above reads as no further
        // page.
        AppPrefs.setYoutubeNextPageTokenForIndex(context, next == null ? "" : next, kindId);
        // One details request covers the whole page, with the ids joined by commas, e.g.
        // "a1,b2,c3"; an empty page skips the call and uses an empty Video.
        Video details = ids.isEmpty() ? new Video() : api.getVideoDetails(TextUtils.join(",", ids), apiKey).execute().body();
        if (details == null) return Result.failure();
        ArrayList<VideoItem> rows = new ArrayList<>();
        for (n7.VideoItem found : YoutubeSearchWorker.toVideoItems(details)) {
            // The search row has the same columns; a video the kind already holds is not stored twice.
            VideoItem row = new Gson().fromJson(new Gson().toJson(found), VideoItem.class);
            // The JSON round trip copies the fields whose names match between the two VideoItem
            // classes; kindId is set afterwards so the row belongs to this kind.
            row.kindId = kindId;
            // Only videos with no stored row for this kind and videoId are kept.
            if (database.videoDao().countByKindAndVideoId(kindId, row.videoId) == 0) rows.add(row);
        }
        database.videoDao().insertAll(rows);
        return Result.success();
    }

    /**
     * Runs the call synchronously, and a network error reaches doWork's catch as an IOException.
     */
    private static KindItem first(Call<YoutubeKind> call) throws java.io.IOException {
        Response<YoutubeKind> response = call.execute();
        YoutubeKind kind = response.body();
        // Yields the first item, or null for a non-2xx reply, a missing body or an empty list,
        // e.g. a 404 or a 200 with items [].
        return !response.isSuccessful() || kind == null || kind.items == null || kind.items.isEmpty() ? null : kind.items.get(0);
    }
}
