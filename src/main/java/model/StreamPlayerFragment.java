package model;

import androidx.annotation.NonNull;

/**
 * The columns every module post table shares (the post record the workers write and the lists read).
 */
public abstract class StreamPlayerFragment {
    @NonNull
    public String postId = "";
    public String module;
    public String player;
    public String title;
    public String date;
    public long dateMillis;
    public String content;
    public String format;
    public String duration;
    public String poster;
    public String thumb;
    public String thumbFull;
    public String streamData;
    public String url;
    public String categories;
    public String tags;
    public String badge1;
    public String badge2;
    public String badge3;
    public long timestamp;
}
