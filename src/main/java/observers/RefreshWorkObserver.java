package observers;

import androidx.lifecycle.Observer;
import androidx.paging.PagedList;

import app.ui.muv.RelatedMuvFragment;
import mic.ui.RecentMicFragment;

/** Hands a list's paged posts to its adapter; kind 10: the MIC recent tab, 15: the related MUV posts. */
public final class RefreshWorkObserver implements Observer<PagedList> {
    public final Object target;
    public final int kind;

    public RefreshWorkObserver(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onChanged(PagedList list) {
        if (list == null) return;
        if (kind == 10) ((RecentMicFragment) target).adapter.differ.submitList(list);
        else ((RelatedMuvFragment) target).adapter.differ.submitList(list);
    }
}
