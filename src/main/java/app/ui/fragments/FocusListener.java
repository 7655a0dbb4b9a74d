package app.ui.fragments;

import android.view.View;

/** The YouTube search field: keeps the typed query; on focus the hidden search page is blanked. */
public final class FocusListener implements View.OnFocusChangeListener {
    public final YoutubeSearchFragment fragment;

    public FocusListener(YoutubeSearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (fragment.getSearchView() != null) {
            fragment.setSearchQuery(fragment.getSearchView().getQuery().toString());
        }
        if (hasFocus && fragment.webView != null) {
            fragment.webView.loadUrl("about:blank");
        }
    }
}
