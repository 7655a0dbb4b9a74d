/*
 * Shows a post in YoutubePlayerActivity with a RelatedPostsExoFragment under the tag
 * "youtube_wp_post_iframe_fragment", fed by the inherited extras. It implements no play-request
 * listener, so it has no path to switch posts. Refresh and results for request codes 1500 or 1000
 * reload the video URL and rebuild the fragment.
 */
package com.jalnenex.app.ui.activities.modules;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.player.YoutubePlayerActivity;
import app.ads.rewarded.RelatedPostsExoFragment;
import ads.ActivityUtils;

public class PostPlayerYoutubeWebActivity extends YoutubePlayerActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        ActivityUtils.applyPlayerTheme(this);
        super.onCreate(savedInstanceState);
        // First creation only; after recreation the tagged fragment comes back from saved state.
        if (savedInstanceState == null) {
            showYoutubeIframeFragment();
            super.shareLink("PostPlayerYoutubeWebActivity");
        }
    }

    @Override
    public final void onRefresh() {
        loadVideoUrl();
        showYoutubeIframeFragment();
        // The refresh indicator is stopped after both the reload and the rebuild have been
        // started.
        stopRefreshLater();
    }

    /**
     * Any fragment under the tag is removed first, so a rebuild replaces it instead of adding a
     * second one.
     */
    public final void showYoutubeIframeFragment() {
        final FragmentManager fm = getSupportFragmentManager();
        final Fragment exists = fm.findFragmentByTag("youtube_wp_post_iframe_fragment");
        if (exists != null) {
            getSupportFragmentManager().beginTransaction().remove(exists).commit();
        }
        final FragmentManager fm2 = getSupportFragmentManager();
        final FragmentTransaction trx = fm2.beginTransaction();
        final Fragment detailsFragment = new RelatedPostsExoFragment();
        detailsFragment.setArguments(extras);
        trx.disallowAddToBackStack();
        trx.add(com.jalnenex.app.R.id.content_frame, detailsFragment, "youtube_wp_post_iframe_fragment");
        trx.commit();
    }

    @Override
    public final Class<?> getMainActivityClass() {
        return PostPlayerYoutubeWebActivity.class;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // These two codes trigger the same reload-and-rebuild as onRefresh, without stopping a
        // refresh indicator.
        if (requestCode == 1500 || requestCode == 1000) {
            loadVideoUrl();
            showYoutubeIframeFragment();
        }
    }
}
