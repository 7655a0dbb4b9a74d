package loader;

import android.webkit.WebView;

import com.jalnenex.app.ui.activities.modules.ModuleWebViewActivity;

import org.jsoup.Jsoup;

import java.util.concurrent.TimeUnit;

import app.player.BaseActivity;
import app.player.PlayerActivity;

/**
 * Loads a page through Jsoup off the main thread, with the activity's request headers, and shows it
 * in the activity's web view: kind 5 the player's, kind 7 the module page's.
 */
public final class DocumentLoader implements Runnable {
    public final BaseActivity activity;
    public final int kind;
    public final String url;

    public DocumentLoader(BaseActivity activity, int kind, String url) {
        this.activity = activity;
        this.kind = kind;
        this.url = url;
    }

    @Override
    public void run() {
        try {
            String html = Jsoup.connect(url).headers(activity.getRequestHeaders()).ignoreContentType(true)
                    .timeout((int) TimeUnit.SECONDS.toMillis(120)).get().outerHtml();
            WebView view = kind == 5 ? ((PlayerActivity) activity).webView : ((ModuleWebViewActivity) activity).webView;
            if (view != null && !activity.isDestroyed() && !activity.isFinishing()) {
                activity.runOnUiThread(() -> view.loadDataWithBaseURL(url, html, "text/html", "UTF-8", null));
            }
        } catch (Exception ignored) {
        }
    }
}
