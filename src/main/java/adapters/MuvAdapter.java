/*
 * Binds a paged list of IxraRen posts to grid cells. The paging machinery uses DIFF to decide
 * which cells change, and onBindViewHolder fills each cell from its post. A tap turns the post
 * into a Bundle through MuvGridFragment.postToBundle and hands it to the listener's onPostClick.
 * Whether titles show is read only by setup, so setup has to run before cells are bound; until
 * then showTitle is false and every title is hidden.
 */
package adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.paging.PagedListAdapter;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import ads.AppPrefs;
import app.ixraren.model.IxraRen;
import app.ui.muv.MuvGridFragment;
import com.jalnenex.app.R;

/** The MUV category grid: poster and title of each post; a tap opens it through the listener. */
public final class MuvAdapter extends PagedListAdapter<IxraRen, MuvAdapter.Holder> {
    /**
     * Implementers must supply openPost. They may override onPostClick to delay the opening, for
     * example until an interstitial has closed.
     */
    public interface Listener {
        void openPost(Bundle bundle);

        /** A tap on a post; it opens at once unless the listener waits for an interstitial. */
        default void onPostClick(Bundle bundle) {
            openPost(bundle);
        }
    }

    private static final DiffUtil.ItemCallback<IxraRen> DIFF = new DiffUtil.ItemCallback<IxraRen>() {
        @Override
        public boolean areItemsTheSame(@NonNull IxraRen a, @NonNull IxraRen b) {
            // Posts with the same postId count as one cell, so a reload that keeps the id updates
            // or moves the cell instead of replacing it.
            return a.postId.equals(b.postId);
        }

        @Override
        public boolean areContentsTheSame(@NonNull IxraRen a, @NonNull IxraRen b) {
            // Under the same id, only a changed timestamp makes the cell rebind. Other field
            // changes go unnoticed.
            return a.timestamp == b.timestamp && a.postId.equals(b.postId);
        }
    };

    public final Context context;
    public final Listener listener;
    public boolean showTitle;

    public MuvAdapter(Context context, Listener listener) {
        super(DIFF);
        this.context = context;
        this.listener = listener;
    }

    /** Reads the show-title setting the cells follow. */
    public void setup() {
        // Nothing is rebound here, so a changed setting reaches a cell only when that cell is next
        // bound.
        showTitle = AppPrefs.isShowMuvTitle(context);
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.list_item_muv, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        IxraRen post = getItem(position);
        holder.title.setText(post == null ? "" : post.title);
        // GONE rather than INVISIBLE, so a hidden title takes no space in the cell.
        holder.title.setVisibility(showTitle ? View.VISIBLE : View.GONE);
        // The poster is preferred over thumb. A placeholder (null post) loads null, so a recycled
        // cell does not keep the image of the post it showed before.
        Glide.with(context).load(post == null ? null : post.poster != null ? post.poster : post.thumb).into(holder.thumb);
        // Placeholders get a null listener, which also removes the listener a recycled cell
        // carried from an earlier post.
        holder.itemView.setOnClickListener(post == null ? null : v -> listener.onPostClick(MuvGridFragment.postToBundle(post)));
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
