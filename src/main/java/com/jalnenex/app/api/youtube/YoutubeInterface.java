/*
 * Declares, for Retrofit, the YouTube Data API calls the app makes: channel and playlist details,
 * video ids of a channel (newest first), of a playlist or of a free-text search, and full details
 * of videos. Each path is resolved against the base URL set in YoutubeRestClient, and the query
 * string fixed in the annotation is joined with the @Query arguments. The fields parameter trims
 * each response to what the matching Gson model declares. List calls come in pairs, and the second
 * adds pageToken so a caller can pass back the previous response's nextPageToken to fetch the next
 * page.
 */
package com.jalnenex.app.api.youtube;

import com.jalnenex.app.api.youtube.model.kind.YoutubeKind;
import com.jalnenex.app.api.youtube.model.playlistitems.Playlist;
import com.jalnenex.app.api.youtube.model.search.YoutubeSearch;
import com.jalnenex.app.api.youtube.model.search.channel.Channel;
import com.jalnenex.app.api.youtube.model.videos.Video;

import retrofit2.Call;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface YoutubeInterface {
    @GET("channels?fields=items(id,kind,snippet/title)&part=snippet")
    Call<YoutubeKind> getChannelDetails(@Query("id") String channelId, @Query("key") String apiKey);

    @GET("search?type=video&fields=items/id/videoId,nextPageToken&part=snippet&order=date")
    Call<Channel> getChannelVideos(@Query("channelId") String channelId, @Query("key") String apiKey, @Query("regionCode") String regionCode, @Query("maxResults") int limit);

    @GET("search?type=video&fields=items/id/videoId,nextPageToken&part=snippet&order=date")
    Call<Channel> getChannelVideos(@Query("channelId") String channelId, @Query("key") String apiKey, @Query("regionCode") String regionCode, @Query("pageToken") String pageToken, @Query("maxResults") int limit);

    @GET("playlists?fields=items(id,kind,snippet/title)&part=snippet")
    Call<YoutubeKind> getPlaylistDetails(@Query("id") String playlistId, @Query("key") String apiKey);

    /**
     * The video ids come from contentDetails here, not from id as in the search calls, so the
     * Playlist model nests them differently.
     */
    @GET("playlistItems?fields=items/contentDetails/videoId,nextPageToken&part=contentDetails")
    Call<Playlist> getPlaylistVideos(@Query("playlistId") String playlistId, @Query("key") String apiKey, @Query("regionCode") String regionCode, @Query("maxResults") int limit);

    @GET("playlistItems?fields=items/contentDetails/videoId,nextPageToken&part=contentDetails")
    Call<Playlist> getPlaylistVideos(@Query("playlistId") String playlistId, @Query("key") String apiKey, @Query("regionCode") String regionCode, @Query("pageToken") String pageToken, @Query("maxResults") int limit);

    @GET("search?type=video&fields=items/id/videoId,nextPageToken&part=snippet")
    Call<YoutubeSearch> getSearchedVideos(@Query("q") String yqlQuery, @Query("key") String apiKey, @Query("regionCode") String regionCode, @Query("maxResults") int limit);

    @GET("search?type=video&fields=items/id/videoId,nextPageToken&part=snippet")
    Call<YoutubeSearch> getSearchedVideos(@Query("q") String yqlQuery, @Query("key") String apiKey, @Query("regionCode") String regionCode, @Query("pageToken") String pageToken, @Query("maxResults") int limit);

    /**
     * Only the maxres, standard and high thumbnail sizes are requested, so the other sizes are
     * never filled in the Video model.
     */
    @GET(
            "videos?fields=items(id,snippet(publishedAt,channelId,title,channelTitle,liveBroadcastContent,thumbnails(maxres,standard,high)),contentDetails/duration,statistics/viewCount)&part=snippet,contentDetails,statistics"
    )
    Call<Video> getVideoDetails(@Query("id") String videoId, @Query("key") String apiKey);
}
