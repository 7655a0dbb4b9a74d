/*
 * update is the one place that decides which of the list, the empty view, the error view and the
 * title view are shown, working from the adapter's item count, the showError flag and the
 * visibility callers last requested. The adapter observer, the three view setters, showContent,
 * showError and setVisibility all call it, so the views stay in step whichever input changes
 * first.
 */
package com.jalnenex.app.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView that shows an empty view when its adapter has no items, an error view while an
 * error is shown, and a title view above a non-empty list.
 */
public class RecyclerEmptyErrorView extends RecyclerView {
    /**
     * Registered on the current adapter so that inserts, removals and full changes re-check
     * emptiness; moves and item changes do not call update.
     */
    private final AdapterDataObserver dataObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            update();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            update();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            update();
        }
    };
    public View emptyView;
    public View errorView;
    public View recommendedTitleView;
    /**
     * The visibility callers asked for, kept apart from the real one that update sets.
     */
    public int currentVisibility;
    public boolean showError;

    public RecyclerEmptyErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Starts from the visibility the view was inflated with.
        currentVisibility = getVisibility();
    }

    public final void showContent() {
        showError = false;
        update();
    }

    public final void showError() {
        showError = true;
        update();
    }

    private void update() {
        boolean visible = currentVisibility == VISIBLE;
        boolean error = errorView != null && showError;
        if (errorView != null) errorView.setVisibility(error && visible ? VISIBLE : GONE);
        // With no adapter the list counts as not empty, and the empty and title views are left as
        // they are.
        boolean empty = getAdapter() != null && getAdapter().getItemCount() == 0;
        if (emptyView != null && getAdapter() != null) emptyView.setVisibility(empty && !error && visible ? VISIBLE : GONE);
        if (recommendedTitleView != null && getAdapter() != null) {
            recommendedTitleView.setVisibility(!empty && !error && visible ? VISIBLE : GONE);
        }
        // With the view visible and no error, 0 items shows only the empty view; with an error and
        // 5 items only the error view shows. super.setVisibility is used so currentVisibility
        // keeps the requested value.
        super.setVisibility(empty || error || !visible ? GONE : VISIBLE);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        Adapter oldAdapter = getAdapter();
        // The old adapter is unregistered so its later changes no longer drive this view.
        if (oldAdapter != null) oldAdapter.unregisterAdapterDataObserver(dataObserver);
        super.setAdapter(adapter);
        if (adapter != null) adapter.registerAdapterDataObserver(dataObserver);
        update();
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        update();
    }

    public void setErrorView(View errorView) {
        this.errorView = errorView;
        update();
    }

    public void setRecommendedTitleView(View recommendedTitleView) {
        this.recommendedTitleView = recommendedTitleView;
        update();
    }

    @Override
    public void setVisibility(int visibility) {
        // Hiding the view here also hides the error view, and the empty and title views once an
        // adapter is set.
        currentVisibility = visibility;
        update();
    }
}
