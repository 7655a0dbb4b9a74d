/*
 * Responds to focus changes on a search field for one of two hosts, picked by kind: 0 for an
 * AdListFragment, 1 for a MubPostSearchFragment2, and any other value does nothing. Both paths
 * copy the field's current query into the host's searchQuery and hide its no-results view. Only on
 * gaining focus do they start a load, and kind 1 first blanks its web view.
 */
package app.ads;

import android.view.View;

import app.rallanor.MubPostSearchFragment2;

/**
 * One listener serves two targets, chosen by kind. The target must have the type its kind
 * expects, or the cast throws.
 */
public final class FocusChangeHandler implements View.OnFocusChangeListener {
    public final int kind;
    public final Object target;

    @Override
    public final void onFocusChange(View view, boolean z) {
        switch (kind) {
            case 0:
                AdListFragment adListFragment = (AdListFragment) this.target;
                // getClass() throws a NullPointerException here if target is null, before any host
                // field is touched.
                adListFragment.getClass();

                try {
                    // If reading the query fails, the error is dropped and searchQuery keeps its
                    // earlier value.
                    adListFragment.searchQuery = adListFragment.searchView.getQuery().toString();
                } catch (Exception e) {
                }

                adListFragment.emptyView.setVisibility(View.GONE);

                if (z) {
                    adListFragment.adLoader.loadAds();
                    return;
                }
                return;
            case 1:
                MubPostSearchFragment2 mubPostSearchFragment2 = (MubPostSearchFragment2) this.target;
                mubPostSearchFragment2.getClass();

                try {
                    mubPostSearchFragment2.searchQuery = mubPostSearchFragment2.searchView.getQuery().toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                mubPostSearchFragment2.notFoundView.setVisibility(View.GONE);
                if (z) {
                    try {
                        if (mubPostSearchFragment2.webView != null) {
                            // Loading about:blank clears the old page; any failure is ignored so
                            // loadResults still runs.
                            mubPostSearchFragment2.webView.loadUrl("about:blank");
                        }
                    } catch (Exception e) {
                    }
                    mubPostSearchFragment2.viewModel.loadResults();
                }
                return;
            default:
                return;
        }
    }

    public FocusChangeHandler(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }
}
