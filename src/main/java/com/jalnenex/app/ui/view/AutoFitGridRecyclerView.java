/*
 * Extends RecyclerView with a GridLayoutManager whose column count is recomputed on each measure
 * from the android:columnWidth attribute. It also shows or hides up to four attached views (empty,
 * error, recommended title and load-more) from the adapter's item count and a loading flag. Every
 * setter, showLoading/hideLoading, setVisibility and the adapter observer funnel into the same
 * update methods. Those methods write the list's own visibility through super.setVisibility, so
 * the visibility the caller asked for stays in currentVisibility. Attached views are shown only
 * while that requested visibility is VISIBLE.
 */
package com.jalnenex.app.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class AutoFitGridRecyclerView extends RecyclerView {
    /**
     * Moved from adapter to adapter in setAdapter so that only the current adapter's changes
     * trigger updates.
     */
    public final GridDataObserver dataObserver = new GridDataObserver();
    public GridLayoutManager layoutManager;
    /**
     * Pixel width of one column. It stays -1 when the attribute is absent, which leaves the span
     * count at 1.
     */
    public int columnWidth = -1;
    public View emptyView;
    public View recommendedTitleView;
    public View errorView;
    public View loadMoreButtonView;
    /**
     * The visibility last requested through setVisibility. The update methods call
     * super.setVisibility directly, so they never overwrite this value or re-enter the override.
     */
    public int currentVisibility;
    /**
     * While true and an error view is set, the error view shows and both the empty view and the
     * list are hidden.
     */
    public boolean loading;

    public AutoFitGridRecyclerView(final Context context, AttributeSet attrs) {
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

            // Starts with one span; onMeasure raises it once a width is known.
            layoutManager = new GridLayoutManager(context, 1);
            setLayoutManager(layoutManager);
        } catch (Exception e) {

        }
        // Seeds the requested visibility from the XML value, because setVisibility may never be
        // called.
        currentVisibility = getVisibility();
    }

    public final void hideLoading() {
        loading = false;
        updateErrorView();
        updateEmptyView();
        updateRecommendedTitle();
        updateLoadMoreButton();
    }

    public final void showLoading() {
        loading = true;
        updateErrorView();
        updateEmptyView();
        updateRecommendedTitle();
        updateLoadMoreButton();
    }

    /**
     * Runs only when both an empty view and an adapter exist. Without an empty view, the list's
     * own visibility is set by the recommended-title and load-more updates instead.
     */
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

    @Override
    public final void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);

        try {
            if (columnWidth > 0) {
                // Integer division rounds down. A width of 1080 with a 300 px column gives 3
                // spans, while a width of 250 gives 0, which is raised to 1.
                int spanCount = Math.max(1, getMeasuredWidth() / columnWidth);
                layoutManager.setSpanCount(spanCount);
            }
        } catch (Exception e) {

        }
    }

    public final void updateErrorView() {
        if (errorView != null) {
            // The error view depends only on loading and the requested visibility, not on the item
            // count.
            errorView.setVisibility((errorView != null) && loading && (currentVisibility == VISIBLE) ?
                    VISIBLE : GONE);
        }
    }

    public final void updateLoadMoreButton() {
        if ((loadMoreButtonView != null) && (getAdapter() != null)) {
            int adapterItemCount = getAdapter().getItemCount();
            // Shown only when getItemCount() returns 10 to 30 inclusive. Counts of 9 or 31 hide it.
            boolean buttonVisible = (adapterItemCount >= 10) && (adapterItemCount <= 30);
            loadMoreButtonView.setVisibility(buttonVisible && (currentVisibility == VISIBLE) ?
                    VISIBLE : GONE);
            // Every caller runs this after updateEmptyView, so the list's own visibility is left to
            // the value updateEmptyView chose whenever an empty view is set.
            if (emptyView == null) {
                super.setVisibility(currentVisibility == VISIBLE ? VISIBLE : GONE);
            }
        }
    }

    public final void updateRecommendedTitle() {
        if ((recommendedTitleView != null) && (getAdapter() != null)) {
            // The title shows whenever the adapter has at least one item, for example 1 item shows
            // it and 0 items hides it.
            boolean recommendedTitleVisible = getAdapter().getItemCount() > 0;
            recommendedTitleView.setVisibility(recommendedTitleVisible && (currentVisibility == VISIBLE) ?
                    VISIBLE : GONE);
            if (emptyView == null) {
                super.setVisibility(currentVisibility == VISIBLE ? VISIBLE : GONE);
            }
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
        updateLoadMoreButton();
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
        updateLoadMoreButton();
    }

    public void setLoadMoreButtonView(View loadMoreButtonView) {
        this.loadMoreButtonView = loadMoreButtonView;
        updateLoadMoreButton();
    }

    public void setRecommendedTitleView(View recommendedTitleView) {
        this.recommendedTitleView = recommendedTitleView;
        updateRecommendedTitle();
    }

    /**
     * The requested value is stored after super.setVisibility, and the updates may then hide the
     * list again. For example, VISIBLE with an empty view set and 0 items ends with the list GONE
     * and the empty view VISIBLE.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        currentVisibility = visibility;
        updateErrorView();
        updateEmptyView();
        updateRecommendedTitle();
        updateLoadMoreButton();
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    /**
     * Only the callbacks that can change getItemCount are overridden; range changes and moves keep
     * the count, so the attached views stay as they are.
     */
    final class GridDataObserver extends RecyclerView.AdapterDataObserver {
        GridDataObserver() {
        }

        @Override
        public final void onChanged() {
            updateEmptyView();
            updateRecommendedTitle();
            updateLoadMoreButton();
        }

        @Override
        public final void onItemRangeInserted(int itemPos, int itemCount) {
            updateEmptyView();
            updateRecommendedTitle();
            updateLoadMoreButton();
        }

        @Override
        public final void onItemRangeRemoved(int itemPos, int itemCount) {
            updateEmptyView();
            updateRecommendedTitle();
            updateLoadMoreButton();
        }
    }
}
