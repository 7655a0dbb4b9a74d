package com.jalnenex.app.ui.activities.modules.mub;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.BackStackRecord;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.a1_2;

import ads.ActivityUtils;
import ads.AppPrefs;
import app.listeners.ClickListener;
import app.rallanor.RelatedPostsAdFragment;
import app.player.PlayerActivity;
import utils.BundleUtils;

public class MubPlayerExoActivity extends PlayerActivity implements RelatedPostsAdFragment.PlayerListener {
    public static final int DEFAULT_VALUE = 0;

    /**
     * Loads another post into this same screen. Playback stops before extras is replaced, and
     * extras must be set before the later steps, because showPostDetailFragment reads the field,
     * not the argument.
     */
    @Override
    public final void play(Bundle iBundle) {
        stopCurrentPlayback();
        this.extras = iBundle;

        shareLayout.setVisibility(View.GONE);
        AppPrefs.setHasPremium(this, false);
        restoreState(extras);
        releaseWebView();
        releasePlayer();
        resetPlaybackState();
        loadThumbnail();
        startStreamLoading();
        setupMubToolbar();
        shareLink("MubPlayerExoActivity");
        showPostDetailFragment();
        runBackgroundTask(extras);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only these two request codes rebuild the detail fragment; other results go to the
        // superclass alone.
        if (requestCode == 1500 || requestCode == 1000) {
            this.playWhenReady = false;
            showPostDetailFragment();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        ActivityUtils.applyTheme(this);

        super.onCreate(savedInstanceState);
        // First creation only. A recreated activity gets its fragment back from the framework, so
        // adding it again would duplicate it.
        if (savedInstanceState == null) {
            showPostDetailFragment();
            setupMubToolbar();
            shareLink("MubPlayerExoActivity");
        }

        // Runs on every creation, restores included, unlike the block above.
        runBackgroundTask(extras);
        if (btnFavorite != null)
            btnFavorite.setOnClickListener(new ClickListener(this, 2));
    }

    public final void showPostDetailFragment() {
        FragmentManager fm = H();
        Fragment fragment = fm.E("post_mub_detail_fragment");
        if (fragment != null) {
            BackStackRecord removal = new BackStackRecord(H());
            removal.k(fragment);
            removal.g();
        }

        FragmentManager childFm = H();
        BackStackRecord ft = BundleUtils.beginTransaction(childFm, childFm);
        fragment = new RelatedPostsAdFragment();

        fragment.h0(extras);
        ft.e();
        // This tag must match the one checked at the top, or earlier fragments are never dropped.
        ft.d(com.jalnenex.app.R.id.content_frame, fragment, "post_mub_detail_fragment");
        ft.g();
    }

    public final void runBackgroundTask(Bundle extras) {
        if (executors != null) executors.singleThreadExecutor.execute(new a1_2(this, 11, extras));
    }

    @Override
    public final Class<?> getActivityClass() {
        return MubPlayerExoActivity.class;
    }

    @Override
    public final void onRetry() {
        savePlaybackPosition(true);
        showPostDetailFragment();
        hideRefreshIndicator();
    }

}
