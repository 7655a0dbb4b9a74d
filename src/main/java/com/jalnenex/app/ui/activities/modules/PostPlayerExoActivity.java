/*
 * Plays a post in PlayerActivity and shows a RelatedPostsFragment under the tag
 * "wp_post_detail_fragment", built from the inherited extras bundle. When that fragment requests
 * another post, this activity reuses itself. It swaps extras, releases the web view and player,
 * and restarts loading for the new item. Refresh and results for request codes 1500 or 1000
 * rebuild the related-posts fragment.
 */
package com.jalnenex.app.ui.activities.modules;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.player.PlayerActivity;
import app.ads.rewarded.RelatedPostsFragment;
import ads.ActivityUtils;
import ads.AppPrefs;

public class PostPlayerExoActivity extends PlayerActivity implements RelatedPostsFragment.PlayRequestListener {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        ActivityUtils.applyPlayerTheme(this);
        super.onCreate(savedInstanceState);
        // The fragment and share link are set up on first creation only; after recreation the
        // tagged fragment is restored from saved state.
        if (savedInstanceState == null) {
            showPostDetailFragment();
            super.shareLink("PostPlayerExoActivity");
        }
        // The favorite button is hidden in this player whenever the view exists.
        if (btnFavorite != null) {
            btnFavorite.setVisibility(View.GONE);
        }
    }

    /**
     * Removes any fragment already under the tag before adding a new one from the current extras,
     * so a rebuild does not stack a second copy.
     */
    public final void showPostDetailFragment() {
        final FragmentManager fm = getSupportFragmentManager();
        Fragment exists = fm.findFragmentByTag("wp_post_detail_fragment");
        if (exists != null) {
            getSupportFragmentManager().beginTransaction().remove(exists).commit();
        }
        FragmentManager fm1 = getSupportFragmentManager();
        FragmentTransaction trx = fm1.beginTransaction();

        final Fragment detailsFragment = new RelatedPostsFragment();
        detailsFragment.setArguments(extras);

        trx.disallowAddToBackStack();
        trx.add(com.jalnenex.app.R.id.content_frame, detailsFragment, "wp_post_detail_fragment");
        trx.commit();
    }

    @Override
    public final void onPlayRequested(Bundle contentDetails) {
        // The playback position is saved before extras is replaced, while player state still
        // belongs to the old post.
        savePlaybackPosition();
        extras = contentDetails;
        shareLayout.setVisibility(View.GONE);
        AppPrefs.setHasPremium(this, false);
        // The order matters: read the new bundle, release the old web view and player, reset
        // state, then load the thumbnail and stream for the new item.
        super.readBundle(extras);
        releaseWebView();
        releasePlayer();
        resetPlaybackState();
        loadThumbnail();
        startStreamLoading();
        shareLink("PostPlayerExoActivity");
        // The fragment is rebuilt last so its arguments are the new extras.
        showPostDetailFragment();
    }

    @Override
    public final void onRefresh() {
        scheduleRefresh(true);
        this.showPostDetailFragment();
        hideRefreshIndicator();
    }

    @Override
    public final Class<?> getMainActivityClass() {
        return PostPlayerExoActivity.class;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For these two codes playback is set not to start by itself, and the fragment is rebuilt.
        if (requestCode == 1500 || requestCode == 1000) {
            playWhenReady = false;
            showPostDetailFragment();
        }
    }
}
