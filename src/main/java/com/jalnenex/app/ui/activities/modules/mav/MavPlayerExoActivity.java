/*
 * Plays an item in PlayerActivity with a RelatedAdsFragment under the tag
 * "mav_post_detail_fragment". Each time an item is shown it hands a LoadTask with code 5 for the
 * current extras to the executor. Opening another item from the fragment reuses the activity: it
 * replaces extras, releases the old player and web view, restarts loading, redoes the toolbar and
 * share link, rebuilds the fragment and queues the task again. The favorite button gets a
 * ClickListener with code 1.
 */
package com.jalnenex.app.ui.activities.modules.mav;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.listeners.ClickListener;
import loader.LoadTask;
import app.ads.RelatedAdsFragment;
import app.player.PlayerActivity;
import ads.ActivityUtils;
import ads.AppPrefs;
import ads.ThreadPools;

public class MavPlayerExoActivity extends PlayerActivity implements RelatedAdsFragment.PostOpenListener {

    public static final int defaultCode = 0;

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        ActivityUtils.applyPlayerTheme(this);
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            showMavPlayerFragment();
            setupToolbar();
            shareLink("MavPlayerExoActivity");
        }

        // This runs on every creation, including recreation, unlike the setup above. It is skipped
        // when executors is null.
        Bundle bundle = extras;
        ThreadPools executors = this.executors;
        if (executors != null) {
            final LoadTask task = new LoadTask(this, 5, bundle);
            executors.singleThreadExecutor.execute(task);
        }

        // The listener is attached only when the button view exists.
        if (btnFavorite != null) {
            btnFavorite.setOnClickListener(new ClickListener(this, 1));
        }
    }

    @Override
    public final void openPostDetail(Bundle mavItemBundle) {
        // The position is saved while extras still describes the old item.
        savePlaybackPosition();
        extras = mavItemBundle; // overwrite
        shareLayout.setVisibility(View.GONE);
        AppPrefs.setHasPremium(this,false);
        // readBundle gets the same object that was just stored in extras.
        readBundle(mavItemBundle);
        releaseWebView();
        releasePlayer();
        resetPlaybackState();
        loadThumbnail();
        startStreamLoading();
        // Unlike PostPlayerExoActivity, the toolbar is set up again for the new item.
        setupToolbar();
        shareLink("MavPlayerExoActivity");
        showMavPlayerFragment();

        // Queues a LoadTask for the new extras, the same way onCreate does for the first item.
        Bundle bundle = extras;
        ThreadPools executors = this.executors;
        if (executors != null) {
            final LoadTask task = new LoadTask(this, 5, bundle);
            executors.singleThreadExecutor.execute(task);
        }
    }

    @Override
    public final Class<?> getMainActivityClass() {
        return MavPlayerExoActivity.class;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1500 || requestCode == 1000) {
            // For these two codes playback is set not to start by itself, and the fragment is
            // rebuilt.
            playWhenReady = false;
            showMavPlayerFragment();
        }
    }

    @Override
    public final void onRefresh() {
        // Refresh rebuilds the fragment from the current extras and hides the indicator right
        // after scheduling.
        scheduleRefresh(true);
        this.showMavPlayerFragment();
        hideRefreshIndicator();
    }

    /**
     * Removes any fragment under the tag, then adds a new RelatedAdsFragment with the current
     * extras.
     */
    public final void showMavPlayerFragment() {
        final FragmentManager fm = getSupportFragmentManager();
        final Fragment exists = fm.findFragmentByTag("mav_post_detail_fragment");
        if (exists != null) {
            getSupportFragmentManager().beginTransaction().remove(exists).commit();
        }
        final FragmentManager fm2 = getSupportFragmentManager();
        final FragmentTransaction trx = fm2.beginTransaction();
        final Fragment detailsFragment = new RelatedAdsFragment();
        detailsFragment.setArguments(extras);
        trx.disallowAddToBackStack();
        trx.add(com.jalnenex.app.R.id.content_frame, detailsFragment, "mav_post_detail_fragment");
        trx.commit();
    }

}
