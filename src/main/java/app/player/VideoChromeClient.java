package app.player;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebView;

import web.AdLoadState;

/**
 * Chrome client for the player WebViews; progress updates are ignored and JS alerts get the
 * default handling.
 */
public final class VideoChromeClient extends AdLoadState {

    public VideoChromeClient(View activityNonVideoView, ViewGroup activityVideoView) {
        super(activityNonVideoView, activityVideoView);
    }

    @Override
    public final void onProgressChanged(WebView view, int progress) {
    }

    @Override
    public final boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        return false;
    }
}
