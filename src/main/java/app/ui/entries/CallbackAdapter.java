package app.ui.entries;

import androidx.appcompat.widget.z1_2;
import androidx.lifecycle.Observer;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.work.WorkInfo;

import ads.AppPrefs;

import java.util.List;
import java.util.WeakHashMap;
import android.view.ViewParent;
import com.google.android.material.sidesheet.SideSheetBehavior;
import java.lang.ref.Reference;

/**
 * Observes the category refresh work of EntryListFragment2 (target); state is the category id
 * marked refreshed once the work finishes.
 */
public final class CallbackAdapter implements Observer {
    public final Object target;
    public final int state;

    public CallbackAdapter(Object target, int state) {
        this.target = target;
        this.state = state;
    }

    @Override
    public void onChanged(Object o) {
        EntryListFragment2 frag = (EntryListFragment2) target;
        List list = (List) o;
        // A null or empty list is ignored.
        if (list != null && !list.isEmpty()) {
            if (!((WorkInfo) list.get(0)).getState().isFinished()) {
                SwipeRefreshLayout layout = frag.refreshLayout;
                if (layout != null && !layout.isRefreshing()) {
                    layout.postOnAnimationDelayed(new z1_2(frag, 8), 150L);
                }
            } else {
                // Finished work marks the category refreshed, then the list stops refreshing.
                AppPrefs.setCategoryRefreshed(frag.requireContext(), state, true);
                frag.scheduleScroll();
            }
        }
    }
}
