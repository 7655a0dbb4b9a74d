package loader;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnenex.app.R;

import adapters.EntryGridAdapter;
import ads.ActivityUtils;
import app.config.SortedItem;
import app.ui.base.ShareDialogFragment;

/**
 * The rows of EntryListFragment2: EntryGridAdapter's large cells over the list's entries. A tap
 * maps the adapter position (ad rows included) to the entry and opens it through the callback with
 * the list's arguments plus the entry's keys; share opens the share dialog.
 */
public final class EntryLoader extends RecyclerView.Adapter<EntryGridAdapter.Holder> implements EntryGridAdapter.EntryActionListener {
    public interface LoadCallback {
        Bundle requireArguments();

        int toDataPosition(int adapterPos);

        void openEntry(Bundle args);
    }

    public final EntryGridAdapter cells;
    private final Activity activity;
    private final LoadCallback callback;

    public EntryLoader(Activity activity, LoadCallback callback) {
        this.activity = activity;
        this.callback = callback;
        cells = new EntryGridAdapter(activity, R.layout.list_item_entry_large, this);
    }

    /** Rows keep the entries' row ids across updates; must run before the list is attached. */
    public void start() {
        setHasStableIds(true);
    }

    @Override
    public long getItemId(int position) {
        return cells.entries.get(position).sequence;
    }

    @NonNull
    @Override
    public EntryGridAdapter.Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return cells.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull EntryGridAdapter.Holder holder, int position) {
        cells.onBindViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return cells.getItemCount();
    }

    @Override
    public void onItemClick(int position) {
        SortedItem entry = cells.entries.get(callback.toDataPosition(position));
        Bundle args = new Bundle(callback.requireArguments());
        args.putInt("entry_id", entry.sequence);
        args.putString("post_id", entry.postId);
        args.putString("title", entry.description);
        args.putString("thumb_url", entry.imageUrl);
        args.putString("b_url", entry.link);
        args.putBoolean("is_open_in_browser", entry.openInBrowser == 1);
        callback.openEntry(args);
    }

    @Override
    public void onItemShare(int position) {
        SortedItem entry = cells.entries.get(callback.toDataPosition(position));
        ShareDialogFragment dialog = ShareDialogFragment.newInstance(ActivityUtils.createShareBundle(entry.postId, entry.description,
                entry.link, entry.imageUrl, entry.link, activity.getString(R.string.scheme_my_app)));
        dialog.show(((FragmentActivity) activity).getSupportFragmentManager(), dialog.getTag());
    }
}
