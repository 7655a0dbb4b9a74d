/*
 * Shows a post in the inherited YoutubePlayerActivity with a RelatedPostsFragment2 in
 * content_frame under the tag youtube_mic_iframe_fragment, built from extras. The fragment,
 * toolbar and share link are set up in onCreate only on a fresh start, since a recreated activity
 * gets its fragments back from the fragment manager. Refresh and results for request codes 1500 or
 * 1000 load the video URL again and then rebuild the fragment.
 */
package com.jalnenex.app.ui.activities.modules.mic;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ads.ActivityUtils;
import mic.ui.RelatedPostsFragment2;
import app.player.YoutubePlayerActivity;

public class MicPlayerYoutubeWebActivity extends YoutubePlayerActivity {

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
            shareLink("MicPlayerYoutubeWebActivity");
        }
    }

    public final void showYoutubeIframeFragment() {
        // Any fragment already under this tag is removed first, so calls from refresh and results
        // replace it instead of adding copies.
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag("youtube_mic_iframe_fragment");
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commit();
        }

        FragmentManager childFm = getSupportFragmentManager();
        FragmentTransaction ft = childFm.beginTransaction();
        fragment = new RelatedPostsFragment2();
        fragment.setArguments(extras);
        ft.disallowAddToBackStack();
        ft.add(com.jalnenex.app.R.id.content_frame, fragment, "youtube_mic_iframe_fragment");
        ft.commit();
    }

    @Override
    public final Class<?> getMainActivityClass() {
        return MicPlayerYoutubeWebActivity.class;
    }
}
