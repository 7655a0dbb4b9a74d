/*
 * Shows a post in StreamPlayerActivity, which loads the current URL, with a RelatedPostsFragment
 * under the tag "wp_post_detail_fragment". Picking another post does not reload in place. It
 * starts PostPlayerExoActivity with that post and the current go-home flag, then finishes. Refresh
 * and results for request codes 1500 or 1000 reload the URL and rebuild the fragment.
 */
package com.jalnenex.app.ui.activities.modules;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.player.StreamPlayerActivity;
import app.ads.rewarded.RelatedPostsFragment;
import ads.ActivityUtils;

public class PostPlayerWebActivity extends StreamPlayerActivity implements RelatedPostsFragment.PlayRequestListener {


    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        ActivityUtils.applyPlayerTheme(this);
        super.onCreate(savedInstanceState);
        // First creation only; after recreation the FragmentManager restores the tagged fragment.
        if (savedInstanceState == null) {
            showPostDetailFragment();
            super.shareLink("PostPlayerWebActivity");
        }
    }

    @Override
    public final void onPlayRequested(Bundle contentDetails) {
        // Uses the same extra keys PostDetailActivity reads, "i_bundle" and "is_go_home", so the
        // back behaviour carries over to the new screen.
        Intent intent = new Intent(this, PostPlayerExoActivity.class);
        intent.putExtra("i_bundle", contentDetails);
        intent.putExtra("is_go_home",  navigateHomeOnBack);
        startActivity(intent);
        // Both animations use the "stay" resource, so the switch adds no slide. finish then
        // removes this screen from the back stack.
        overridePendingTransition(com.jalnenex.app.R.anim.stay, com.jalnenex.app.R.anim.stay);
        finish();
    }

    @Override
    public final void onRefresh() {
        // The URL is reloaded before the fragment is rebuilt, and the refresh indicator is stopped
        // last.
        loadCurrentUrl();
        showPostDetailFragment();
        stopRefreshing();
    }

    /**
     * Removes any fragment under the tag, then adds a fresh one whose arguments are the current
     * extras.
     */
    public final void showPostDetailFragment() {
        final FragmentManager fm = getSupportFragmentManager();
        final Fragment exists = fm.findFragmentByTag("wp_post_detail_fragment");
        if (exists != null) {
            getSupportFragmentManager().beginTransaction().remove(exists).commit();
        }
        final FragmentManager fm2 = getSupportFragmentManager();
        final FragmentTransaction trx = fm2.beginTransaction();
        final Fragment detailsFragment = new RelatedPostsFragment();
        detailsFragment.setArguments(extras);
        trx.disallowAddToBackStack();
        trx.add(com.jalnenex.app.R.id.content_frame, detailsFragment, "wp_post_detail_fragment");
        trx.commit();
    }

    @Override
    public final Class<?> getMainActivityClass() {
        return PostPlayerWebActivity.class;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1500 || requestCode == 1000) {
            loadCurrentUrl();
            showPostDetailFragment();
        }
    }
}
