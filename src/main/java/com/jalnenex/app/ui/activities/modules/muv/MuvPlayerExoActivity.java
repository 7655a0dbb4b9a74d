/*
 * Plays an item through the player base class and shows a RelatedMuvFragment tagged
 * "post_muv_detail_fragment" in the content frame. The shared extras bundle supplies both the
 * fragment arguments and the BackgroundTask that runs on the executor's single thread.
 * openRewardedPlayer swaps in a new bundle and runs the full teardown and reload in place.
 * onRefresh and request codes 1500 and 1000 in onActivityResult rebuild the detail fragment, and
 * onRefresh also schedules a refresh.
 */
package com.jalnenex.app.ui.activities.modules.muv;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.jalnenex.app.R;

import app.ui.listeners.RetryClickListener;
import app.ui.muv.RelatedMuvFragment;
import app.player.PlayerActivity;
import tasks.BackgroundTask;
import ads.ActivityUtils;
import ads.AppPrefs;

public class MuvPlayerExoActivity extends PlayerActivity implements RelatedMuvFragment.AdapterListener {
    public static final int DEFAULT_FLAG = 0;

    @Override
    public final Class<?> getMainActivityClass() {
        return MuvPlayerExoActivity.class;
    }

    @Override
    public final void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);
        // For request codes 1500 or 1000, playWhenReady is cleared before the fragment is rebuilt,
        // so playback does not resume on its own.
        if (i == 1500 || i == 1000) {
            this.playWhenReady = false;
            showDetailFragment();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        ActivityUtils.applyPlayerTheme(this);
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            showDetailFragment();
            setupToolbar();
            shareLink("MuvPlayerExoActivity");
        }
        // This runs on every create, recreation included, unlike the fragment, toolbar and share
        // setup inside the branch above.
        runBackgroundTask(extras);
        // btnFavorite can be null, so the listener is attached only when the view exists.
        if (btnFavorite != null) {
            btnFavorite.setOnClickListener(new RetryClickListener(
                    this, 3));
        }
    }

    public final void showDetailFragment() {
        // Removing any fragment already under the tag first means repeated calls leave a single
        // detail fragment instead of stacking copies.
        Fragment t = getSupportFragmentManager().findFragmentByTag("post_muv_detail_fragment");
        if (t != null) {
            getSupportFragmentManager().beginTransaction().remove(t).commit();
        }
        FragmentTransaction tr = getSupportFragmentManager()
                .beginTransaction();
        Fragment f = new RelatedMuvFragment();
        // The fragment reads whatever extras holds at this moment, so callers must replace extras
        // before calling this.
        f.setArguments(extras);
        tr.disallowAddToBackStack();
        tr.add(R.id.content_frame, f, "post_muv_detail_fragment");
        tr.commit();
    }

    @Override
    public final void onRefresh() {
        scheduleRefresh(true);
        showDetailFragment();
        hideRefreshIndicator();
    }

    @Override
    public final void openRewardedPlayer(Bundle bundle) {
        // The position is saved while the old item's state is still loaded, before extras is
        // replaced.
        savePlaybackPosition();
        extras = bundle;
        shareLayout.setVisibility(View.GONE);
        AppPrefs.setHasPremium(this, false);
        readBundle(extras);
        // The old web view and player are released and the playback state reset before the new
        // thumbnail and stream load, so the previous item stops first.
        releaseWebView();
        releasePlayer();
        resetPlaybackState();
        loadThumbnail();
        startStreamLoading();
        setupToolbar();
        shareLink("MuvPlayerExoActivity");
        showDetailFragment();
        runBackgroundTask(extras);
    }

    public final void runBackgroundTask(Bundle bundle) {
        // When executors is null the task is skipped without any notice.
        if (executors != null) {
            executors.singleThreadExecutor
                    .execute(new BackgroundTask(this, 8, bundle));
        }
    }
}
