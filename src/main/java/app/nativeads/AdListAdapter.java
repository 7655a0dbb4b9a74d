/*
 * Merges a source adapter's rows with ad rows into one list. setSourceAdapter hooks the source's
 * change events, and each change requests any further ads the source length allows. Subclasses
 * hand loaded ads to onAdFetched, and Placement turns list positions into ad slots or source
 * indices. View creation and binding go either to the subclass's ad hooks or to the source adapter
 * at the shifted position, so the source must be set before rows are bound.
 */
package app.nativeads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter showing the source adapter's items with ad rows among them (see Placement). Ads are requested
 * as the list grows, up to the limit; only ads that loaded take a row.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public abstract class AdListAdapter<A> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    // The source adapter's own view types must not use this value, or its rows would be built and
    // bound as ads.
    static final int AD_VIEW_TYPE = -9000;
    public final Placement adPlacement = new Placement();
    public RecyclerView.Adapter sourceAdapter;
    protected final Context context;
    protected final List<A> ads = new ArrayList<>();
    // Counts requestAd calls since the last destroyAds and otherwise only grows, so a shrinking
    // source never takes back a request.
    private int requested;

    protected AdListAdapter(Context context) {
        this.context = context;
    }

    protected abstract void requestAd();

    protected abstract View createAdView(ViewGroup parent);

    protected abstract void bindAd(View view, A ad);

    public void setSourceAdapter(RecyclerView.Adapter adapter) {
        sourceAdapter = adapter;
        // Every kind of change is handled the same way, since any insert or removal can shift
        // which positions hold ads.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                sourceChanged();
            }

            @Override
            public void onItemRangeChanged(int start, int count) {
                sourceChanged();
            }

            @Override
            public void onItemRangeInserted(int start, int count) {
                sourceChanged();
            }

            @Override
            public void onItemRangeRemoved(int start, int count) {
                sourceChanged();
            }

            @Override
            public void onItemRangeMoved(int from, int to, int count) {
                sourceChanged();
            }
        });
        // Runs once at once so ads are requested for the items already present.
        sourceChanged();
    }

    /** Requests the ads the list has room for and redraws. */
    void sourceChanged() {
        // Integer.MAX_VALUE leaves only the limit and the slots the source length allows: with the
        // defaults and 13 items that is min(3, (13-2-1)/10+1) = 2, so two requests go out in
        // total.
        for (int wanted = adPlacement.adCount(Integer.MAX_VALUE, sourceAdapter.getItemCount()); requested < wanted; requested++) {
            requestAd();
        }
        // Full redraw, because ad rows may move among the source rows.
        notifyDataSetChanged();
    }

    protected void onAdFetched(A ad) {
        // Ads fill slots in arrival order, so slot n shows the nth ad to load.
        ads.add(ad);
        notifyDataSetChanged();
    }

    public int getFetchedAdCount() {
        return ads.size();
    }

    /** The ads shown in the list. */
    public int getAdCount() {
        // Slots without a loaded ad stay plain items, so the count is the smallest of fetched ads,
        // limit and slots.
        return sourceAdapter == null ? 0 : adPlacement.adCount(ads.size(), sourceAdapter.getItemCount());
    }

    public void destroyAds() {
        ads.clear();
        requested = 0;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return sourceAdapter == null ? 0 : sourceAdapter.getItemCount() + getAdCount();
    }

    private int toSource(int position) {
        return adPlacement.toSourcePosition(position, ads.size(), sourceAdapter.getItemCount());
    }

    @Override
    public int getItemViewType(int position) {
        // Using getAdCount rather than ads.size keeps slots that have no loaded ad as source rows.
        return adPlacement.isAd(position, getAdCount()) ? AD_VIEW_TYPE : sourceAdapter.getItemViewType(toSource(position));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // An empty anonymous subclass, since ViewHolder is abstract and ad rows need no holder
        // state.
        return viewType != AD_VIEW_TYPE ? sourceAdapter.onCreateViewHolder(parent, viewType)
                : new RecyclerView.ViewHolder(createAdView(parent)) { };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == AD_VIEW_TYPE) {
            // The slot number doubles as the index into ads; isAd already confirmed it is below
            // the shown count.
            bindAd(holder.itemView, ads.get(adPlacement.adIndex(position)));
        } else {
            sourceAdapter.onBindViewHolder(holder, toSource(position));
        }
    }

    /**
     * Where ad rows go: the first at list position firstAdIndex, then one after every interval items, at most
     * adsLimit, each with an item after it.
     */
    public static final class Placement {
        public int firstAdIndex = 2;
        public int interval = 10;
        public int adsLimit = 3;

        int adCount(int fetchedAdCount, int sourceCount) {
            // No ads when the interval is zero or less, or when the source has no item at or after
            // firstAdIndex, since each ad needs an item after it.
            if (interval <= 0 || sourceCount <= firstAdIndex) return 0;
            // Slots come from the source length, one per interval items from firstAdIndex: 25
            // items give (25-2-1)/10+1 = 3.
            return Math.min(Math.min(fetchedAdCount, adsLimit), (sourceCount - firstAdIndex - 1) / interval + 1);
        }

        boolean isAd(int position, int adCount) {
            // Each block holds one ad and interval items, hence the step of interval+1; with the
            // defaults ads sit at 2, 13 and 24.
            return position >= firstAdIndex && (position - firstAdIndex) % (interval + 1) == 0 && adIndex(position) < adCount;
        }

        int adIndex(int position) {
            return (position - firstAdIndex) / (interval + 1);
        }

        /** The list position of the source item at sourceIndex. */
        public int toAdapterPosition(int sourceIndex, int fetchedAdCount) {
            if (interval <= 0 || sourceIndex < firstAdIndex) return sourceIndex;
            // Adds one for each ad above the item: source 12 with two or more ads fetched gives 12
            // + min(3, (12-2)/10+1) = 14.
            return sourceIndex + Math.min(Math.min(fetchedAdCount, adsLimit), (sourceIndex - firstAdIndex) / interval + 1);
        }

        /** The source index of the item at a list position (past any ad rows before it). */
        public int toSourcePosition(int position, int fetchedAdCount, int sourceCount) {
            int shown = adCount(fetchedAdCount, sourceCount);
            // Positions before the first ad need no shift; item positions only arrive here, so
            // firstAdIndex itself comes only when no ad is shown.
            if (shown == 0 || position <= firstAdIndex) return position;
            // Subtracts the ads above the position, capped by those shown: position 14 with two
            // shown gives 14 - min(2, (14-2-1)/11+1) = 12.
            return position - Math.min(shown, (position - firstAdIndex - 1) / (interval + 1) + 1);
        }
    }
}
