package web;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

/**
 * Chrome client that plays a page's video fullscreen: the video view goes into the video layout while the
 * normal layout is hidden, the listener is told on entering and leaving, and back leaves fullscreen first.
 */
public class AdLoadState extends WebChromeClient {
    public interface Listener {
        void setFullscreen(boolean fullscreen);
    }

    private final View activityNonVideoView;
    private final ViewGroup activityVideoView;
    private View videoView;
    private CustomViewCallback videoViewCallback;
    public Listener callback;

    public AdLoadState(View activityNonVideoView, ViewGroup activityVideoView) {
        this.activityNonVideoView = activityNonVideoView;
        this.activityVideoView = activityVideoView;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback viewCallback) {
        if (videoView != null) {
            viewCallback.onCustomViewHidden();
            return;
        }
        videoView = view;
        videoViewCallback = viewCallback;
        activityNonVideoView.setVisibility(View.INVISIBLE);
        activityVideoView.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        activityVideoView.setVisibility(View.VISIBLE);
        if (callback != null) callback.setFullscreen(true);
    }

    @Override
    public void onHideCustomView() {
        if (videoView == null) return;
        activityVideoView.setVisibility(View.INVISIBLE);
        activityVideoView.removeView(videoView);
        activityNonVideoView.setVisibility(View.VISIBLE);
        videoViewCallback.onCustomViewHidden();
        videoView = null;
        videoViewCallback = null;
        if (callback != null) callback.setFullscreen(false);
    }

    /** True when the press was used to leave fullscreen. */
    public boolean handleBackPressed() {
        if (videoView == null) return false;
        onHideCustomView();
        return true;
    }
}
