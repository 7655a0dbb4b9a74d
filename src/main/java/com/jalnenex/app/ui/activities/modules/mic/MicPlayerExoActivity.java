/*
 * Plays a post in the inherited PlayerActivity and shows a RelatedPostsFragment in content_frame
 * under the tag post_mic_detail_fragment, built from the current extras. onCreate adds that
 * fragment and sets up the toolbar and share link only on a fresh start, then calls
 * runBackgroundTask with extras. When the fragment hands back another post through onPostOpen, the
 * activity reloads playback in place with the new Bundle rather than opening another screen.
 * Refresh rebuilds the fragment, and so do results for request codes 1500 and 1000, which also
 * clear playWhenReady.
 */
package com.jalnenex.app.ui.activities.modules.mic;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.h_2;

import ads.ActivityUtils;
import ads.AppPrefs;
import mic.ui.RelatedPostsFragment;
import app.player.PlayerActivity;
import app.ui.listeners.RetryClickListener;

public class MicPlayerExoActivity extends PlayerActivity implements RelatedPostsFragment.PostOpenListener {
    public static final int DEFAULT_VALUE = 0;

    @Override
    public final void onPostOpen(Bundle iBundle) {
        savePlaybackPosition();
        this.extras = iBundle;

        shareLayout.setVisibility(View.GONE);
        AppPrefs.setHasPremium(this, false);
        readBundle(extras);
        releaseWebView();
        releasePlayer();
        resetPlaybackState();
        loadThumbnail();
        startStreamLoading();
        setupToolbar();
        shareLink("MicPlayerExoActivity");
        showPostDetailFragment();
        runBackgroundTask(extras);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1500 || requestCode == 1000) {
            this.playWhenReady = false;
            showPostDetailFragment();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        ActivityUtils.applyPlayerTheme(this);
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            showPostDetailFragment();
            setupToolbar();
            shareLink("MicPlayerExoActivity");
        }

        runBackgroundTask(extras);

        if (btnFavorite != null)
            btnFavorite.setOnClickListener(new RetryClickListener(this, 2));
    }

    /**
     * Drops any fragment already under the tag before adding a new one, so repeated calls replace
     * the fragment rather than stacking copies, and the new one is built from the latest extras.
     */
    public final void showPostDetailFragment() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag("post_mic_detail_fragment");
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commit();
        }

        FragmentManager childFm = getSupportFragmentManager();
        FragmentTransaction ft = childFm.beginTransaction();
        fragment = new RelatedPostsFragment();
        fragment.setArguments(extras);
        ft.disallowAddToBackStack();
        ft.add(com.jalnenex.app.R.id.content_frame, fragment, "post_mic_detail_fragment");
        ft.commit();
    }

    public final void runBackgroundTask(Bundle extras) {
        // Skipped when executors is null.
        if (executors != null) executors.singleThreadExecutor.execute(new h_2(this, 8, extras));
    }

    @Override
    public final Class<?> getMainActivityClass() {
        return MicPlayerExoActivity.class;
    }

    @Override
    public final void onRefresh() {
        savePlaybackPosition();
        showPostDetailFragment();
        hideRefreshIndicator();
    }
}
