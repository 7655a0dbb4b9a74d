package app.ui.entries;

import android.view.View;
import android.view.ViewParent;

import androidx.appcompat.widget.z1_2;
import androidx.lifecycle.Observer;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import accessibility.ViewCommand;

import ads.AppPrefs;

import app.ui.viewmodel.LoadPostsTask;
import app.view.coroutines.PropertyAnimator;
import app.view.coroutines.ViewUtils;

import com.google.android.material.sidesheet.SideSheetBehavior;

import java.lang.ref.Reference;
import java.util.List;
import java.util.WeakHashMap;

import work.FeedListItem;

/**
 * Serves two roles. As a ViewCommand, target is a SideSheetBehavior and state is a sheet state. As
 * an Observer, target is a FeedListFragment and state is passed to prefs as a feed id.
 */
public final class CallbackAdapter implements Observer, ViewCommand {
    public final Object target;
    public final int state;

    public CallbackAdapter(Object target, int state) {
        this.target = target;
        this.state = state;
    }

    @Override
    public boolean perform(View v) {
        SideSheetBehavior behavior = (SideSheetBehavior) target;
        int newState = state;
        // Dragging and settling are produced only by the behavior itself, so requesting them
        // throws.
        if (newState == SideSheetBehavior.STATE_DRAGGING || newState == SideSheetBehavior.STATE_SETTLING) {
            throw new IllegalArgumentException(
                    "STATE_" +
                            (newState == SideSheetBehavior.STATE_DRAGGING ? "DRAGGING" : "SETTLING")
                            + " should not be set externally.");
        }
        Reference viewRef = behavior.o;
        if (viewRef != null && viewRef.get() != null) {
            View child = (View) behavior.o.get();
            Runnable r = new LoadPostsTask(newState, 1, behavior);
            ViewParent parent = child.getParent();
            // The state change is posted so it runs after the pending layout. Otherwise it runs at
            // once.
            boolean postLater;
            // defer while a layout pass is pending on an attached, laid-out view
            if (parent != null && parent.isLayoutRequested()) {
                WeakHashMap<View, PropertyAnimator> animators = ViewUtils.animatorMap;
                postLater = ViewUtils.LayoutChecks.isLaidOut(child);
            } else {
                postLater = false;
            }
            if (postLater) {
                child.post(r);
            } else {
                r.run();
            }
        } else {
            behavior.s(newState);
        }
        return true;
    }

    @Override
    public void onChanged(Object o) {
        FeedListFragment frag = (FeedListFragment) target;
        List list = (List) o;
        int unusedIndex = FeedListFragment.UNUSED_INDEX;
        // A null or empty list is ignored.
        if (list != null && !list.isEmpty()) {
            if (!((FeedListItem) list.get(0)).item.isAd()) {
                SwipeRefreshLayout layout = frag.refreshLayout;
                if (layout != null && !layout.c) {
                    layout.postOnAnimationDelayed(new z1_2(frag, 8), 150L);
                }
            } else {
                // When the first item is an ad, the feed is marked refreshed and entries reload.
                AppPrefs.setFeedRefreshed(frag.e0(), state, true);
                frag.reloadEntries();
            }
        }
    }
}
