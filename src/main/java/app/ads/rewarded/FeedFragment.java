/*
 * Shows one post inside a fragment. onViewCreated reads the URL, title and thumbnail from the
 * arguments, sets the title and sets up the web view: JavaScript, a chrome client that switches
 * between the non-video and video layouts, a download listener and a context menu. It then calls
 * reloadFeed, which renders the "content" HTML at a text zoom taken from the stored font size.
 * prefsListener gets this fragment; it is registered in onViewCreated and removed in
 * onDestroyView. Long presses on images or links build menus whose listeners receive the URL that
 * was hit.
 */
package app.ads.rewarded;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jalnenex.app.R;

import ads.AppPrefs;
import app.listeners.MenuClickListener;
import app.listeners.PrefsChangeListener;
import web.AdLoadState;

/** A module post read in place: title and content page, its images open or share from a long press. */
public class FeedFragment extends Fragment {
    public AdLoadState adLoadState;
    /**
     * savedTitle falls back to an empty string when its argument is absent, while savedUrl and
     * savedThumbUrl stay null.
     */
    public String savedUrl, savedTitle, savedThumbUrl;
    public WebView webView;
    public final PrefsChangeListener prefsListener = new PrefsChangeListener(this, 1);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_post_detail, container, false);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A fragment created without arguments reads from an empty bundle instead, so the lookups
        // below give null or their defaults rather than failing.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        savedUrl = args.getString("b_url");
        savedTitle = args.getString("title", "");
        savedThumbUrl = args.getString("thumbFull");
        ((TextView) view.findViewById(R.id.postTitle)).setText(savedTitle);
        webView = view.findViewById(R.id.postWebView);
        webView.getSettings().setJavaScriptEnabled(true);
        adLoadState = new AdLoadState(view.findViewById(R.id.nonVideoLayout), view.findViewById(R.id.videoLayout));
        webView.setWebChromeClient(adLoadState);
        webView.setDownloadListener(new FileDownloadListener(this));
        registerForContextMenu(webView);
        AppPrefs.registerPreferenceListener(requireContext(), prefsListener);
        reloadFeed();
    }

    /** Loads the post content at the font size chosen in settings (pref entry_detail_font_size 0..4). */
    public final void reloadFeed() {
        Bundle args = getArguments();
        // Returns quietly once onDestroyView has nulled webView or when no arguments were set, so
        // a call that arrives after the view is gone does nothing.
        if (webView == null || args == null) {
            return;
        }
        // Zoom is 60 + 20 × the stored value: "0" gives 60%, "2" gives 100% and "4" gives 140%. A
        // value that is not an integer string makes Integer.parseInt throw.
        webView.getSettings().setTextZoom(60 + 20 * Integer.parseInt(AppPrefs.getEntryDetailFontSize(requireContext())));
        // The page body comes from the "content" argument, not from the network; savedUrl only
        // serves as the base, so relative links and images resolve against it.
        webView.loadDataWithBaseURL(savedUrl, args.getString("content", ""), "text/html", "UTF-8", null);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        WebView.HitTestResult result = webView.getHitTestResult();
        String url = result.getExtra();
        // getExtra is null or empty when the press hit neither an image nor a link, and then no
        // items are added.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // An image hit, plain or inside a link, gets both open and share items; a plain link gets
        // only open, handled by a different listener class.
        if (result.getType() == WebView.HitTestResult.IMAGE_TYPE || result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            menu.add(0, 1, 0, R.string.browse_open_in_browser).setOnMenuItemClickListener(new FileMenuClickListener(this, url));
            menu.add(0, 2, 0, R.string.share).setOnMenuItemClickListener(new MenuClickListener(1, this, url));
        } else if (result.getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE) {
            menu.add(0, 1, 0, R.string.browse_open_in_browser).setOnMenuItemClickListener(new LinkMenuClickListener(this, url));
        }
    }

    @Override
    public void onDestroyView() {
        // The listener is unregistered before the web view is destroyed and nulled, so reloadFeed
        // cannot touch a destroyed view.
        AppPrefs.unregisterPreferenceListener(requireContext(), prefsListener);
        webView.destroy();
        webView = null;
        super.onDestroyView();
    }
}
