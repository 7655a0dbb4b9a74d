package web;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

/**
 * Chrome client that shows a page's fullscreen video in the video layout in place of the page, and
 * tells its listener when the video enters or leaves fullscreen.
 */
public class AdLoadState extends WebChromeClient {
    public interface Listener {
        void setFullscreen(boolean fullscreen);
    }

    public Listener callback;
    private final View nonVideoView;
    private final ViewGroup videoView;
    private View customView;
    private CustomViewCallback customViewCallback;

    public AdLoadState(View nonVideoView, ViewGroup videoView) {
        this.nonVideoView = nonVideoView;
        this.videoView = videoView;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback viewCallback) {
        if (customView != null) {
            viewCallback.onCustomViewHidden();
            return;
        }
        customView = view;
        customViewCallback = viewCallback;
        nonVideoView.setVisibility(View.INVISIBLE);
        videoView.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        videoView.setVisibility(View.VISIBLE);
        if (callback != null) callback.setFullscreen(true);
    }

    @Override
    public void onHideCustomView() {
        if (customView == null) return;
        videoView.setVisibility(View.INVISIBLE);
        videoView.removeView(customView);
        nonVideoView.setVisibility(View.VISIBLE);
        customViewCallback.onCustomViewHidden();
        customView = null;
        customViewCallback = null;
        if (callback != null) callback.setFullscreen(false);
    }

    /** Leaves fullscreen video; true when a video was fullscreen (the back press is used up). */
    public boolean handleBackPressed() {
        if (customView == null) return false;
        onHideCustomView();
        return true;
    }
}
