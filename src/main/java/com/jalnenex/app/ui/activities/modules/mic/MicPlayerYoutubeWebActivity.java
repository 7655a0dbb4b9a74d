package com.jalnenex.app.ui.activities.modules.mic;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.BackStackRecord;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import ads.ActivityUtils;
import mic.MicYoutubeIframeFragment;
import app.player.YoutubePlayerActivity;
import utils.BundleUtils;

public class MicPlayerYoutubeWebActivity extends YoutubePlayerActivity {

    @Override
    public final void onRetry() {
        loadVideoUrl();
        showYoutubeIframeFragment();
        stopRefreshLater();
    }

    /**
     * Only request codes 1500 and 1000 reload the video and rebuild the fragment. Other results
     * reach only the superclass.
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
        // The theme is applied before super.onCreate so it takes effect before views are inflated.
        ActivityUtils.applyTheme(this);
        super.onCreate(savedInstanceState);
        // First creation only. On recreation the restored fragment is kept rather than duplicated.
        if (savedInstanceState == null) {
            showYoutubeIframeFragment();
            setupToolbar();
            shareLink("MicPlayerYoutubeWebActivity");
        }
    }

    public final void showYoutubeIframeFragment() {
        FragmentManager fm = H();
        Fragment fragment = fm.E("youtube_mic_iframe_fragment");
        if (fragment != null) {
            BackStackRecord removal = new BackStackRecord(H());
            removal.k(fragment);
            removal.g();
        }

        FragmentManager childFm = H();
        BackStackRecord ft = BundleUtils.beginTransaction(childFm, childFm);
        fragment = new MicYoutubeIframeFragment();
        fragment.h0(extras);
        ft.e();
        // The tag must stay identical to the one checked at the top of this method.
        ft.d(com.jalnenex.app.R.id.content_frame, fragment, "youtube_mic_iframe_fragment");
        ft.g();
    }

    @Override
    public final Class<?> getActivityClass() {
        return MicPlayerYoutubeWebActivity.class;
    }
}
