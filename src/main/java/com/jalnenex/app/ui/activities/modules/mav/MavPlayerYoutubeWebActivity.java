/*
 * Shows an item in YoutubePlayerActivity with a RelatedPostsFragment2 under the tag
 * "mav_youtube_iframe_fragment", built from the inherited extras. It registers no listener for
 * opening other items. Refresh and results for request codes 1500 or 1000 reload the video URL and
 * rebuild the fragment.
 */
package com.jalnenex.app.ui.activities.modules.mav;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.ads.RelatedPostsFragment2;
import app.player.YoutubePlayerActivity;
import ads.ActivityUtils;

public class MavPlayerYoutubeWebActivity extends YoutubePlayerActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        ActivityUtils.applyPlayerTheme(this);
        super.onCreate(savedInstanceState);
        // The fragment, toolbar and share link are set up on first creation only; the
        // FragmentManager restores the tagged fragment after recreation.
        if (savedInstanceState == null) {
            showMavYoutubeIframeFragment();
            setupToolbar();
            shareLink("MavPlayerYoutubeWebActivity");
        }
    }

    @Override
    public final void onRefresh() {
        // The video URL is reloaded before the fragment is rebuilt, then the refresh indicator is
        // stopped.
        loadVideoUrl();
        showMavYoutubeIframeFragment();
        stopRefreshLater();
    }

    /**
     * Removes any fragment under the tag before adding a new one, so at most one copy stays after
     * a rebuild.
     */
    public final void showMavYoutubeIframeFragment() {
        final FragmentManager fm = getSupportFragmentManager();
        final Fragment exists = fm.findFragmentByTag("mav_youtube_iframe_fragment");
        if (exists != null) {
            getSupportFragmentManager().beginTransaction().remove(exists).commit();
        }
        FragmentManager fm2 = getSupportFragmentManager();
        FragmentTransaction trx = fm2.beginTransaction();
        final Fragment detailsFragment = new RelatedPostsFragment2();
        detailsFragment.setArguments(extras);
        trx.disallowAddToBackStack();
        trx.add(com.jalnenex.app.R.id.content_frame, detailsFragment, "mav_youtube_iframe_fragment");
        trx.commit();
    }

    @Override
    public final Class<?> getMainActivityClass() {
        return MavPlayerYoutubeWebActivity.class;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // These two codes trigger the same reload and rebuild as onRefresh.
        if (requestCode == 1500 || requestCode == 1000) {
            loadVideoUrl();
            showMavYoutubeIframeFragment();
        }
    }

}
