/*
 * Contract for youtube_video access: batch insert, update and delete, a full read, per-kind paging
 * factories for playlist and channel tabs, and lookups by kind and video id.
 */
package app.youtube.dao;

import app.youtube.model.VideoItem;

import java.util.ArrayList;
import java.util.List;

public interface YoutubeVideoDao {
    long[] insertAll(ArrayList videos);

    int updateAll(List<VideoItem> videos);

    int deleteAll(List videos);

    ArrayList getAll();

    PlaylistDataSourceFactory playlistVideos(int kindId);

    VideoDataSourceFactory channelVideos(int kindId);

    VideoItem findByKindAndVideoId(int kindId, String videoId);

    void deleteByKind(int kindId);

    int countByKindAndVideoId(int kindId, String videoId);
}
