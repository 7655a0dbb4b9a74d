/*
 * Wraps the inherited client built from the given non-video and video views, replaces progress
 * updates with a no-op, and returns false from JavaScript alerts so this client does not claim
 * them.
 */
package app.player;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebView;

import web.AdLoadState;

public final class PlayerChromeClient extends AdLoadState {
    public PlayerChromeClient(View nonVideoView, ViewGroup videoView) {
        super(nonVideoView, videoView);
    }

    @Override
    public final void onProgressChanged(WebView webView, int progress) {
    }

    @Override
    public final boolean onJsAlert(WebView webView, String url, String message, JsResult jsResult) {
        return false;
    }
}
