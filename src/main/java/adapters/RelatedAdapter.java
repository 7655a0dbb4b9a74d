/*
 * Shows SortedItem entries from one of two sources: the plain items list when it holds anything,
 * otherwise the paged differ. The differ is built with this adapter, so its own updates notify the
 * adapter. getItem and getItemCount choose the source by the same items.isEmpty test, so they
 * always agree. Filling items hides whatever the differ holds, and clearing items brings the
 * differ's entries back.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.paging.AsyncPagedListDiffer;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.jalnenex.app.R;

import java.util.ArrayList;
import java.util.List;

import app.config.SortedItem;

/**
 * Feed entry rows (thumbnail, title, feed name): the related entries under an entry (items) or
 * the paged search results (differ), in EntryGridAdapter's cells; a tap hands the entry to the
 * listener.
 */
public final class RelatedAdapter extends RecyclerView.Adapter<EntryGridAdapter.Holder> {
    public interface ItemListener {
        void onItemClick(SortedItem entry);
    }

    /**
     * Takes precedence over the differ whenever it is non-empty. Replacing it does not notify the
     * adapter by itself.
     */
    public List<SortedItem> items = new ArrayList<>();
    public final AsyncPagedListDiffer<SortedItem> differ = new AsyncPagedListDiffer<>(this, new DiffUtil.ItemCallback<SortedItem>() {
        @Override
        public boolean areItemsTheSame(@NonNull SortedItem a, @NonNull SortedItem b) {
            // An entry's identity is its sequence number alone.
            return a.sequence == b.sequence;
        }

        @Override
        public boolean areContentsTheSame(@NonNull SortedItem a, @NonNull SortedItem b) {
            // A change in bookmarkState alone is enough to make the differ rebind the row.
            return a.sequence == b.sequence && a.bookmarkState == b.bookmarkState;
        }
    });
    private final Context context;
    private final ItemListener listener;

    public RelatedAdapter(Context context, ItemListener listener) {
        this.context = context;
        this.listener = listener;
    }

    private SortedItem getItem(int position) {
        return items.isEmpty() ? differ.getItem(position) : items.get(position);
    }

    @NonNull
    @Override
    public EntryGridAdapter.Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Reuses EntryGridAdapter's holder with the related-entry layout, so that layout must
        // provide the thumb, title and feedTitle views the holder looks up.
        EntryGridAdapter.Holder holder = new EntryGridAdapter.Holder(LayoutInflater.from(context).inflate(R.layout.list_item_entry_related, parent, false));
        // The listener is set once per holder and reads the position at tap time, so it follows
        // whichever entry the recycled holder shows at that moment.
        holder.itemView.setOnClickListener(v -> listener.onItemClick(getItem(holder.getBindingAdapterPosition())));
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull EntryGridAdapter.Holder holder, int position) {
        SortedItem entry = getItem(position);
        // The title view shows the entry's description, and the feed-name view shows its title.
        holder.title.setText(entry.description);
        holder.feedTitle.setText(entry.title);
        Glide.with(context).load(entry.imageUrl).into(holder.thumb);
    }

    @Override
    public int getItemCount() {
        return items.isEmpty() ? differ.getItemCount() : items.size();
    }
}
