/*
 * On every focus change of the search field, copies its current query into the fragment and hides
 * the not-found view. On gaining focus, it also blanks the fragment's WebView and asks the view
 * model to show suggestions.
 */
package app.ui.muv;

import android.view.View;
import android.webkit.WebView;

public class SearchFocusListener implements View.OnFocusChangeListener {
    public final IxraRenSearchFragment fragment;

    public SearchFocusListener(IxraRenSearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        try {
            fragment.searchQuery = fragment.searchView.getQuery().toString();
        } catch (Exception ignored) { }
        fragment.notFoundView.setVisibility(View.GONE);

        if (hasFocus) {
            try {
                WebView webView = fragment.webView;
                if (webView != null) {
                    // Loading about:blank drops whatever page the WebView held.
                    webView.loadUrl("about:blank");
                }
            } catch (Exception ignored) { }
            fragment.viewModel.showSuggestions();
        }
    }
}
