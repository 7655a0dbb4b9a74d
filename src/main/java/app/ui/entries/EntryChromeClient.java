/*
 * A chrome client that keeps the fullscreen handling of AdLoadState, built from the activity's
 * normal and video views, but ignores page-load progress.
 */
package app.ui.entries;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import web.AdLoadState;

public final class EntryChromeClient extends AdLoadState {
    public EntryChromeClient(final View activityNonVideoView, final ViewGroup activityVideoView) {
        super(activityNonVideoView, activityVideoView);
    }

    @Override
    public void onProgressChanged(final WebView w, final int p) { }
}
