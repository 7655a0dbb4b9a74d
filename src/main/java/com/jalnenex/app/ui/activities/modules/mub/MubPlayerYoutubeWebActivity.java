package com.jalnenex.app.ui.activities.modules.mub;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.BackStackRecord;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import ads.ActivityUtils;
import rallanor.RelatedPostsFragment;
import app.player.YoutubePlayerActivity;
import utils.BundleUtils;

public class MubPlayerYoutubeWebActivity extends YoutubePlayerActivity {

    @Override
    public final void onRetry() {
        loadVideoUrl();
        showYoutubeIframeFragment();
        stopRefreshLater();
    }

    /**
     * Only request codes 1500 and 1000 reload the video and rebuild the fragment. Any other result
     * reaches only the superclass.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1500 || requestCode == 1000) {
            loadVideoUrl();
            showYoutubeIframeFragment();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so it holds before views are inflated.
        ActivityUtils.applyTheme(this);
        super.onCreate(savedInstanceState);
        // First creation only. After recreation the restored fragment is kept rather than added
        // twice.
        if (savedInstanceState == null) {
            showYoutubeIframeFragment();
            setupMubToolbar();
            shareLink("MubPlayerYoutubeWebActivity");
        }
    }

    public final void showYoutubeIframeFragment() {
        FragmentManager fm = H();
        Fragment fragment = fm.E("youtube_mub_iframe_fragment");
        if (fragment != null) {
            BackStackRecord removal = new BackStackRecord(H());
            removal.k(fragment);
            removal.g();
        }

        FragmentManager childFm = H();
        BackStackRecord ft = BundleUtils.beginTransaction(childFm, childFm);
        fragment = new RelatedPostsFragment();

        fragment.h0(extras);
        ft.e();
        // This tag must match the one checked at the start of this method.
        ft.d(com.jalnenex.app.R.id.content_frame, fragment, "youtube_mub_iframe_fragment");
        ft.g();
    }

    @Override
    public final Class<?> getActivityClass() {
        return MubPlayerYoutubeWebActivity.class;
    }
}
