package app.observers;

import androidx.lifecycle.Observer;
import androidx.paging.PagedList;

import app.ads.RelatedAdsFragment;

/** Shared list observer; kind 7: the MAV related list's pages go to its adapter. */
public final class RefreshWorkObserver implements Observer<Object> {
    public final Object target;
    public final int kind;

    public RefreshWorkObserver(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onChanged(Object value) {
        RelatedAdsFragment fragment = (RelatedAdsFragment) target;
        if (value != null && fragment.adapter != null) fragment.adapter.differ.submitList((PagedList) value);
    }
}
