package app.observers;

import androidx.lifecycle.Observer;
import androidx.paging.PagedList;

import app.ui.muv.IxraRenSearchFragment;

/** A search's paged results into its adapter, then its empty state; kind 18: the MUV search. */
public final class PostListObserver implements Observer<PagedList> {
    public final Object target;
    public final int kind;

    public PostListObserver(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onChanged(PagedList list) {
        IxraRenSearchFragment fragment = (IxraRenSearchFragment) target;
        if (list == null || fragment.adapter == null) return;
        fragment.adapter.differ.submitList(list, fragment::updateEmptyState);
    }
}
