/*
 * Shows an item in StreamPlayerActivity with a RelatedAdsFragment under the tag
 * "mav_post_detail_fragment". Opening another item does not reload here. It starts
 * MavPlayerExoActivity with the item bundle and the go-home flag, then finishes. Refresh and
 * results for request codes 1500 or 1000 reload the current URL and rebuild the fragment.
 */
package com.jalnenex.app.ui.activities.modules.mav;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.ads.RelatedAdsFragment;
import app.player.StreamPlayerActivity;
import ads.ActivityUtils;

public class MavPlayerWebActivity extends StreamPlayerActivity implements RelatedAdsFragment.PostOpenListener {

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        ActivityUtils.applyPlayerTheme(this);
        super.onCreate(savedInstanceState);
        // The fragment, toolbar and share link are set up on first creation only; the tagged
        // fragment is restored after recreation.
        if (savedInstanceState == null) {
            showMavPlayerFragment();
            setupToolbar();
            super.shareLink("MavPlayerWebActivity");
        }
    }

    @Override
    public final void openPostDetail(Bundle mavItemBundle) {
        // The "i_bundle" and "is_go_home" keys must match what the target player reads, so the
        // back behaviour carries over.
        Intent intent = new Intent(this, MavPlayerExoActivity.class);
        intent.putExtra("i_bundle", mavItemBundle);
        intent.putExtra("is_go_home", navigateHomeOnBack);
        startActivity(intent);
        // The same "stay" resource on both sides means no visible slide, and finish removes this
        // screen from the back stack.
        overridePendingTransition(com.jalnenex.app.R.anim.stay, com.jalnenex.app.R.anim.stay);
        finish();
    }

    @Override
    public final Class<?> getMainActivityClass() {
        return MavPlayerWebActivity.class;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // These two codes reload the URL first, then rebuild the fragment.
        if (requestCode == 1500 || requestCode == 1000) {
            loadCurrentUrl();
            showMavPlayerFragment();
        }
    }

    @Override
    public final void onRefresh() {
        // Same reload and rebuild as the result path, then the refresh indicator is stopped.
        loadCurrentUrl();
        showMavPlayerFragment();
        stopRefreshing();
    }

    /**
     * Any fragment under the tag is removed before a new one with the current extras is added.
     */
    public final void showMavPlayerFragment() {
        final FragmentManager fm = getSupportFragmentManager();
        final Fragment exists = fm.findFragmentByTag("mav_post_detail_fragment");
        if (exists != null) {
            getSupportFragmentManager().beginTransaction().remove(exists).commit();
        }
        FragmentManager fm2 = getSupportFragmentManager();
        FragmentTransaction trx = fm2.beginTransaction();

        final Fragment detailsFragment = new RelatedAdsFragment();
        detailsFragment.setArguments(extras);

        trx.disallowAddToBackStack();
        trx.add(com.jalnenex.app.R.id.content_frame, detailsFragment, "mav_post_detail_fragment");
        trx.commit();
    }
}
