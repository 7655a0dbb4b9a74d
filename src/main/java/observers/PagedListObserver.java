package observers;

import androidx.lifecycle.Observer;
import androidx.paging.PagedList;

import app.ui.muv.MuvGridFragment;

/** Hands each paged list of a module list to its adapter; kind 15: the MUV category grid. */
public final class PagedListObserver implements Observer<PagedList> {
    public final Object target;
    public final int kind;

    public PagedListObserver(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onChanged(PagedList list) {
        ((MuvGridFragment) target).adapter.submitList(list);
    }
}
