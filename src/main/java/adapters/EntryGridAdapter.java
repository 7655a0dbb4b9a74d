/*
 * Shows a list of SortedItem in RecyclerView cells and reports taps on a cell or its share view to
 * the listener by position. Holder looks up the four views once; onCreateViewHolder attaches both
 * click handlers once per holder, and onBindViewHolder only fills text and loads the image. The
 * item count and bound data are read straight from entries, so callers that change it must notify
 * the adapter themselves.
 */
package adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.jalnenex.app.R;

import java.util.ArrayList;
import java.util.List;

import app.config.SortedItem;

/** Feed entry cells (thumbnail, title, feed name, share); a tap opens, the share button shares. */
public final class EntryGridAdapter extends RecyclerView.Adapter<EntryGridAdapter.Holder> {
    public interface EntryActionListener {
        void onItemClick(int position);

        void onItemShare(int position);
    }

    public List<SortedItem> entries = new ArrayList<>();
    private final Activity activity;
    private final int itemLayoutRes;
    private final EntryActionListener listener;

    public EntryGridAdapter(Activity activity, int itemLayoutRes, EntryActionListener listener) {
        this.activity = activity;
        this.itemLayoutRes = itemLayoutRes;
        this.listener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Holder holder = new Holder(LayoutInflater.from(activity).inflate(itemLayoutRes, parent, false));
        // Read at click time, so a recycled holder reports its current row, or NO_POSITION (-1)
        // while unbound.
        holder.itemView.setOnClickListener(v -> listener.onItemClick(holder.getBindingAdapterPosition()));
        holder.share.setOnClickListener(v -> listener.onItemShare(holder.getBindingAdapterPosition()));
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        SortedItem entry = entries.get(position);
        // The title view shows description and the feed-title view shows title.
        holder.title.setText(entry.description);
        holder.feedTitle.setText(entry.title);
        Glide.with(activity).load(entry.imageUrl).into(holder.thumb);
    }

    @Override
    public int getItemCount() {
        return entries.size();
    }

    public static final class Holder extends RecyclerView.ViewHolder {
        final ImageView thumb;
        final TextView title;
        final TextView feedTitle;
        final View share;

        Holder(View view) {
            super(view);
            // Each id must exist in itemLayoutRes; a missing share id leaves share null and
            // setOnClickListener throws.
            thumb = view.findViewById(R.id.entry_thumb);
            title = view.findViewById(R.id.entry_title);
            feedTitle = view.findViewById(R.id.entry_feed_title);
            share = view.findViewById(R.id.entry_share);
        }
    }
}
