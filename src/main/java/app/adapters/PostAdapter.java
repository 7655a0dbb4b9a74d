/*
 * Shows a paged list of posts in a RecyclerView, each row a thumbnail and a title. The
 * AsyncPagedListDiffer holds the list and diffs new pages using DIFF, and the adapter reads its
 * items and count from it. Row taps and long presses reach the listener as adapter positions, and
 * the owner looks the item up in the differ.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.paging.AsyncPagedListDiffer;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.jalnenex.app.R;

import model.StreamPlayerFragment;

/** Module posts (any post table) as thumbnail and title; a tap or long press reports the adapter position. */
public class PostAdapter extends RecyclerView.Adapter<PostAdapter.Holder> {
    public interface OnItemClickListener {
        void onItemClick(int position);

        default void onItemLongClick(int position) {
        }
    }

    private static final DiffUtil.ItemCallback<StreamPlayerFragment> DIFF = new DiffUtil.ItemCallback<>() {
        @Override
        public boolean areItemsTheSame(@NonNull StreamPlayerFragment a, @NonNull StreamPlayerFragment b) {
            return a.postId.equals(b.postId);
        }

        @Override
        public boolean areContentsTheSame(@NonNull StreamPlayerFragment a, @NonNull StreamPlayerFragment b) {
            // Content counts as unchanged when the timestamp and postId agree, so a changed title
            // with the same timestamp does not rebind the row.
            return a.timestamp == b.timestamp && a.postId.equals(b.postId);
        }
    };

    public final AsyncPagedListDiffer<StreamPlayerFragment> differ = new AsyncPagedListDiffer(this, DIFF);
    private final Context context;
    private final OnItemClickListener listener;

    public PostAdapter(Context context, OnItemClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Holder holder = new Holder(LayoutInflater.from(context).inflate(R.layout.item_module_post, parent, false));
        // The position is read at click time, not at bind time, so it stays correct after items
        // move; it can be NO_POSITION (-1) while the row is being removed.
        holder.itemView.setOnClickListener(v -> listener.onItemClick(holder.getAbsoluteAdapterPosition()));
        holder.itemView.setOnLongClickListener(v -> {
            listener.onItemLongClick(holder.getAbsoluteAdapterPosition());
            // Returning true consumes the long press, so no click follows it.
            return true;
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        // getItem returns null for placeholders not yet loaded; the row then shows an empty title
        // and Glide is given a null model.
        StreamPlayerFragment post = differ.getItem(position);
        holder.title.setText(post != null ? post.title : "");
        Glide.with(context).load(post != null ? post.thumb : null).into(holder.thumb);
    }

    @Override
    public int getItemCount() {
        return differ.getItemCount();
    }

    public static final class Holder extends RecyclerView.ViewHolder {
        final ImageView thumb;
        final TextView title;

        Holder(View view) {
            super(view);
            thumb = view.findViewById(R.id.post_thumb);
            title = view.findViewById(R.id.post_title);
        }
    }
}
