package app.ui.fragments;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.UUID;

/**
 * At the end of the YouTube results: when they come from the web search page, that page is asked
 * to scroll for more (pref web_view_page_down); API results page through the list's boundary callback.
 */
public final class ScrollListener extends RecyclerView.OnScrollListener {
    public final YoutubeSearchFragment fragment;

    public ScrollListener(YoutubeSearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        String page = fragment.webView == null ? null : fragment.webView.getUrl();
        if (!recyclerView.canScrollVertically(1) && newState == RecyclerView.SCROLL_STATE_IDLE
                && page != null && page.startsWith("http")) {
            PreferenceManager.getDefaultSharedPreferences(fragment.requireContext()).edit()
                    .putString("web_view_page_down", UUID.randomUUID().toString()).apply();
        }
    }
}
