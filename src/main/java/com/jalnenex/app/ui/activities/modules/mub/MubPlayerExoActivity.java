/*
 * Plays a post in the inherited PlayerActivity and shows a RelatedPostsAdFragment in content_frame
 * under the tag post_mub_detail_fragment, built from the current extras. A fresh onCreate adds
 * that fragment and sets up the toolbar and share link; every onCreate then calls
 * runBackgroundTask with extras and wires btnFavorite when it exists. The fragment calls play with
 * another post's Bundle, and this activity switches to it in place. Refresh rebuilds the fragment,
 * and so do results for request codes 1500 or 1000, which also clear playWhenReady.
 */
package com.jalnenex.app.ui.activities.modules.mub;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.a1_2;

import ads.ActivityUtils;
import ads.AppPrefs;
import app.listeners.ClickListener;
import app.rallanor.RelatedPostsAdFragment;
import app.player.PlayerActivity;

public class MubPlayerExoActivity extends PlayerActivity implements RelatedPostsAdFragment.PlayerListener {
    public static final int DEFAULT_VALUE = 0;

    @Override
    public final void play(Bundle iBundle) {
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
        shareLink("MubPlayerExoActivity");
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
            shareLink("MubPlayerExoActivity");
        }

        runBackgroundTask(extras);
        if (btnFavorite != null)
            btnFavorite.setOnClickListener(new ClickListener(this, 2));
    }

    public final void showPostDetailFragment() {
        // An existing fragment under the tag is removed before the new one is added, so the screen
        // shows a fragment that reflects the latest extras.
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag("post_mub_detail_fragment");
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commit();
        }

        FragmentManager childFm = getSupportFragmentManager();
        FragmentTransaction ft = childFm.beginTransaction();
        fragment = new RelatedPostsAdFragment();

        fragment.setArguments(extras);
        ft.disallowAddToBackStack();
        ft.add(com.jalnenex.app.R.id.content_frame, fragment, "post_mub_detail_fragment");
        ft.commit();
    }

    public final void runBackgroundTask(Bundle extras) {
        // Does nothing if executors is null.
        if (executors != null) executors.singleThreadExecutor.execute(new a1_2(this, 11, extras));
    }

    @Override
    public final Class<?> getMainActivityClass() {
        return MubPlayerExoActivity.class;
    }

    @Override
    public final void onRefresh() {
        savePlaybackPosition();
        showPostDetailFragment();
        hideRefreshIndicator();
    }

}
