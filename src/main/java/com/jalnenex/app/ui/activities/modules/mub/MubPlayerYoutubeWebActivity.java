/*
 * Shows a post in the inherited YoutubePlayerActivity with a RelatedPostsFragment from
 * app.rallanor in content_frame under the tag youtube_mub_iframe_fragment, using extras as its
 * arguments. onCreate adds it, along with the toolbar and share link, only when savedInstanceState
 * is null, since the fragment manager restores it after recreation. Refresh and results for
 * request codes 1500 or 1000 reload the video URL first and then rebuild the fragment.
 */
package com.jalnenex.app.ui.activities.modules.mub;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ads.ActivityUtils;
import app.rallanor.RelatedPostsFragment;
import app.player.YoutubePlayerActivity;

public class MubPlayerYoutubeWebActivity extends YoutubePlayerActivity {

    @Override
    public final void onRefresh() {
        loadVideoUrl();
        showYoutubeIframeFragment();
        stopRefreshLater();
    }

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
        ActivityUtils.applyPlayerTheme(this);
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            showYoutubeIframeFragment();
            setupToolbar();
            shareLink("MubPlayerYoutubeWebActivity");
        }
    }

    public final void showYoutubeIframeFragment() {
        // Any prior fragment with this tag is removed first, so calls from refresh and results
        // replace it rather than stacking copies.
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag("youtube_mub_iframe_fragment");
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commit();
        }

        FragmentManager childFm = getSupportFragmentManager();
        FragmentTransaction ft = childFm.beginTransaction();
        fragment = new RelatedPostsFragment();

        fragment.setArguments(extras);
        ft.disallowAddToBackStack();
        ft.add(com.jalnenex.app.R.id.content_frame, fragment, "youtube_mub_iframe_fragment");
        ft.commit();
    }

    @Override
    public final Class<?> getMainActivityClass() {
        return MubPlayerYoutubeWebActivity.class;
    }
}
