/*
 * Extends RecyclerView with a vertical StaggeredGridLayoutManager whose span count is recomputed
 * on each measure from the android:columnWidth attribute. It shows or hides an empty view, an
 * error view and a recommended title from the adapter's item count and a loading flag. Setters,
 * hideLoading, setVisibility and the adapter observer all call the same update methods. Those
 * methods write the list's own visibility through super.setVisibility, so currentVisibility keeps
 * the caller's requested value.
 */
package com.jalnenex.app.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class AutoFitStagGridRecyclerView extends RecyclerView {
    public final StagGridDataObserver dataObserver = new StagGridDataObserver();
    public StaggeredGridLayoutManager layoutManager;
    /**
     * Pixel width of one column, or -1 when the attribute is absent; in that case onMeasure leaves
     * the single span in place.
     */
    public int columnWidth = -1;
    public View emptyView;
    public View recommendedTitleView;
    public View errorView;
    /**
     * Holds the visibility last requested through setVisibility. The update methods use
     * super.setVisibility so that this value survives their changes and the override is not
     * re-entered.
     */
    public int currentVisibility;
    public boolean loading;

    public AutoFitStagGridRecyclerView(final Context context, AttributeSet attrs) {
        super(context, attrs);

        try {
            if (attrs != null) {
                int[] attrsArray = {
                        android.R.attr.columnWidth
                };
                TypedArray array = context.obtainStyledAttributes(attrs, attrsArray);
                columnWidth = array.getDimensionPixelSize(0, -1);
                array.recycle();
            }

            // One vertical span until the first measure supplies a width.
            layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
            setLayoutManager(layoutManager);
        } catch (Exception e) {

        }
        currentVisibility = getVisibility();
    }

    /**
     * Clearing loading hides the error view and lets the empty view or the list show again,
     * depending on the item count.
     */
    public final void hideLoading() {
        loading = false;
        updateErrorView();
        updateEmptyView();
        updateRecommendedTitle();
    }

    public final void updateEmptyView() {
        if ((emptyView != null) && (getAdapter() != null)) {
            boolean emptyViewVisible = getAdapter().getItemCount() == 0;
            // A shown error view takes the place of the empty view; the list itself hides while empty
            boolean errorShown = (errorView != null) && loading;
            emptyView.setVisibility(emptyViewVisible && !errorShown && (currentVisibility == VISIBLE) ?
                    VISIBLE : GONE);
            super.setVisibility(emptyViewVisible || errorShown || (currentVisibility != VISIBLE) ?
                    GONE : VISIBLE);
        }
    }

    public final void updateErrorView() {
        if (errorView != null) {
            errorView.setVisibility((errorView != null) && loading && (currentVisibility == VISIBLE) ?
                    VISIBLE : GONE);
        }
    }

    @Override
    public final void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);

        try {
            if (columnWidth > 0) {
                // For example, a measured width of 720 with a 200 px column gives 3 spans. Any
                // width smaller than one column still gives 1.
                int spanCount = Math.max(1, getMeasuredWidth() / columnWidth);
                layoutManager.setSpanCount(spanCount);
            }
        } catch (Exception e) {

        }
    }

    public final void updateRecommendedTitle() {
        if ((recommendedTitleView != null) && (getAdapter() != null)) {
            boolean recommendedTitleVisible = getAdapter().getItemCount() > 0;
            recommendedTitleView.setVisibility(recommendedTitleVisible && (currentVisibility == VISIBLE) ?
                    VISIBLE : GONE);
            // Runs after updateEmptyView in every caller, so the list's own visibility follows
            // the same rule as there.
            boolean listHidden = (emptyView != null)
                    && (!recommendedTitleVisible || ((errorView != null) && loading));
            // With an empty view set and 0 items, the list is GONE. With items present and not
            // loading, it follows the requested visibility. Without an empty view, only the
            // requested visibility counts.
            super.setVisibility(listHidden || (currentVisibility != VISIBLE) ? GONE : VISIBLE);
        }
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        final RecyclerView.Adapter oldAdapter = getAdapter();
        if (oldAdapter != null) {
            oldAdapter.unregisterAdapterDataObserver(dataObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(dataObserver);
        }
        updateEmptyView();
        updateRecommendedTitle();
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        updateEmptyView();
    }

    public void setErrorView(View errorView) {
        this.errorView = errorView;
        updateErrorView();
        updateEmptyView();
        updateRecommendedTitle();
    }

    public void setRecommendedTitleView(View recommendedTitleView) {
        this.recommendedTitleView = recommendedTitleView;
        updateRecommendedTitle();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        this.currentVisibility = visibility;
        updateErrorView();
        updateEmptyView();
        updateRecommendedTitle();
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    /**
     * Handles only the notifications that can change the item count; range changes and moves leave
     * every view as it was.
     */
    final class StagGridDataObserver extends RecyclerView.AdapterDataObserver {
        StagGridDataObserver() {
        }

        @Override
        public final void onChanged() {
            updateEmptyView();
            updateRecommendedTitle();
        }

        @Override
        public final void onItemRangeInserted(int itemPos, int itemCount) {
            updateEmptyView();
            updateRecommendedTitle();
        }

        @Override
        public final void onItemRangeRemoved(int itemPos, int itemCount) {
            updateEmptyView();
            updateRecommendedTitle();
        }
    }
}
