package app.ui.callbacks;

import androidx.lifecycle.Observer;

import java.util.List;

import app.config.SortedItem;
import app.ui.entries.EntryListFragment;

/** A list's data or work observer; kind 3: the entries of EntryListFragment into its adapter. */
public final class LoadStateObserver implements Observer {
    public final Object target;
    public final int kind;

    public LoadStateObserver(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onChanged(Object value) {
        switch (kind) {
            case 3 -> {
                EntryListFragment fragment = (EntryListFragment) target;
                fragment.adapter.entries = (List<SortedItem>) value;
                fragment.recyclerView.getAdapter().notifyDataSetChanged();
            }
            default -> throw new IllegalArgumentException("kind " + kind);
        }
    }
}
