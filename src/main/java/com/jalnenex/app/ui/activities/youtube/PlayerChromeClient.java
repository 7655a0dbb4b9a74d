/*
 * Chrome client on AdLoadState over the non-video and video layouts that returns false from
 * onJsAlert, leaving alerts to the WebView default, and ignores progress updates.
 */
package com.jalnenex.app.ui.activities.youtube;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebView;

import web.AdLoadState;

public final class PlayerChromeClient extends AdLoadState {
    public PlayerChromeClient(View nonVideoLayout,
            ViewGroup videoLayout) {
        super(nonVideoLayout, videoLayout);
    }

    @Override
    public final boolean onJsAlert(WebView view, String url, String message,
            JsResult result) {
        return false;
    }

    @Override
    public final void onProgressChanged(WebView view, int newProgress) {
    }
}
