/*
 * Shows paged video objects as rows, with an optional progress row after the last video. The
 * differ holds the items and notifies this adapter of changes. toBundle turns either VideoItem
 * class into the same Bundle keys. DIFF compares those bundles, onBindViewHolder fills a row from
 * one, and the listener receives one when a row is tapped. isChannel and showLoadMore are plain
 * fields, so after changing them the caller runs setup or refresh to redraw every row.
 */
package adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.paging.AsyncPagedListDiffer;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.jalnenex.app.R;

/** Rows of YouTube videos (channel or playlist videos, or search results), paged. */
public final class VideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface VideoAdapterListener {
        void openVideo(Bundle bundle);
    }

    private static final DiffUtil.ItemCallback<Object> DIFF = new DiffUtil.ItemCallback<Object>() {
        @Override
        public boolean areItemsTheSame(@NonNull Object a, @NonNull Object b) {
            // Identity is the videoId key of the two bundles toBundle builds.
            return toBundle(a).getString("videoId", "").equals(toBundle(b).getString("videoId"));
        }

        @Override
        public boolean areContentsTheSame(@NonNull Object a, @NonNull Object b) {
            // Contents are compared through the text form of the two bundles, so a change in any
            // of the nine keys rebinds the row.
            return toBundle(a).toString().equals(toBundle(b).toString());
        }
    };

    public final Context context;
    public final VideoAdapterListener listener;
    public final AsyncPagedListDiffer<Object> differ = new AsyncPagedListDiffer<>(this, DIFF);
    /** Channel lists leave the channel name out of the rows. */
    public boolean isChannel;
    /** Adds a progress row after the last video. */
    public boolean showLoadMore;

    public VideoAdapter(Context context, VideoAdapterListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** Applies the flags set after construction. */
    public void setup() {
        refresh();
    }

    public void refresh() {
        // Redraws every row, which is how changes to isChannel or showLoadMore reach rows already
        // on screen.
        notifyDataSetChanged();
    }

    /** The keys a row hands to the listener, read from either video table's row. */
    public static Bundle toBundle(Object item) {
        Bundle b = new Bundle();
        // An object of any other class leaves the bundle empty, so its row shows blank texts.
        if (item instanceof n7.VideoItem) {
            n7.VideoItem v = (n7.VideoItem) item;
            fill(b, v.videoId, v.title, v.channel, v.channelId, v.date, v.isLive, v.duration, v.views, v.thumbUrl);
        } else if (item instanceof app.youtube.model.VideoItem) {
            app.youtube.model.VideoItem v = (app.youtube.model.VideoItem) item;
            fill(b, v.videoId, v.title, v.channel, v.channelId, v.date, v.isLive, v.duration, v.views, v.thumbUrl);
        }
        return b;
    }

    private static void fill(Bundle b, String videoId, String title, String channel, String channelId, String date,
            int isLive, String duration, String views, String thumbUrl) {
        b.putString("videoId", videoId);
        b.putString("title", title);
        b.putString("channel", channel);
        b.putString("channelId", channelId);
        b.putString("date", date);
        // is_live becomes true only for the value 1. Any other number is false.
        b.putBoolean("is_live", isLive == 1);
        b.putString("duration", duration);
        b.putString("views", views);
        b.putString("thumbUrl", thumbUrl);
    }

    @Override
    public int getItemCount() {
        // The progress row counts only when at least one video exists. With showLoadMore set, 20
        // videos give 21 rows and no videos give 0.
        return differ.getItemCount() + (showLoadMore && differ.getItemCount() > 0 ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Every position past the last video is the progress row, type 1.
        return position < differ.getItemCount() ? 0 : 1;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = viewType == 0
                ? LayoutInflater.from(context).inflate(R.layout.item_video, parent, false)
                : new ProgressBar(context);
        // ViewHolder is abstract, so an empty anonymous subclass wraps either view.
        return new RecyclerView.ViewHolder(view) {};
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The progress row has nothing to bind.
        if (getItemViewType(position) != 0) return;
        // Reading through the differ also lets the paged list load pages around this position.
        Object item = differ.getItem(position);
        View row = holder.itemView;
        // Placeholder rows (not loaded yet) stay blank.
        Bundle b = item == null ? new Bundle() : toBundle(item);
        ((TextView) row.findViewById(R.id.video_title)).setText(b.getString("title"));
        TextView channel = row.findViewById(R.id.video_channel);
        channel.setText(b.getString("channel"));
        channel.setVisibility(isChannel ? View.GONE : View.VISIBLE);
        // With a default, getString returns "" when views is missing or null, so meta never starts
        // as null.
        String meta = b.getString("views", "");
        // Views and date are joined by a dot: "1K views" and "2 days ago" give "1K views · 2 days
        // ago". With no views, the date stands alone.
        if (b.getString("date") != null) meta = meta.isEmpty() ? b.getString("date") : meta + " · " + b.getString("date");
        ((TextView) row.findViewById(R.id.video_meta)).setText(meta);
        ((TextView) row.findViewById(R.id.video_duration)).setText(b.getString("duration"));
        ImageView thumb = row.findViewById(R.id.video_thumb);
        Glide.with(context).load(b.getString("thumbUrl")).into(thumb);
        // The listener gets a fresh bundle of the tapped item. Placeholders get a null listener,
        // which also clears a recycled row's old one.
        row.setOnClickListener(item == null ? null : v -> listener.openVideo(toBundle(item)));
    }
}
