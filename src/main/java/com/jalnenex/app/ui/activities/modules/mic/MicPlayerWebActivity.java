package com.jalnenex.app.ui.activities.modules.mic;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.BackStackRecord;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import ads.ActivityUtils;
import mic.RelatedPostsFragment;
import app.player.WebPlayerActivity;
import utils.BundleUtils;

public class MicPlayerWebActivity extends WebPlayerActivity implements RelatedPostsFragment.PostOpenListener {

    /**
     * Opening a post hands off to MicPlayerExoActivity, with the bundle under "i_bundle" and the
     * current isGoHome flag. This activity finishes so it does not stay beneath the new one.
     */
    @Override
    public final void onPostOpen(Bundle iBundle) {
        Intent intent = new Intent(this, MicPlayerExoActivity.class);
        intent.putExtra("i_bundle", iBundle);
        intent.putExtra("is_go_home", isGoHome);
        startActivity(intent);
        // The same "stay" animation on both sides keeps the hand-off from showing a transition.
        overridePendingTransition(com.jalnenex.app.R.anim.stay, com.jalnenex.app.R.anim.stay);
        finish();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only these two request codes reload the page and rebuild the fragment.
        if (requestCode == 1500 || requestCode == 1000) {
            loadCurrentUrl();
            showPostDetailFragment();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        ActivityUtils.applyTheme(this);
        super.onCreate(savedInstanceState);
        // Skipped on recreation, when the framework restores the fragment itself.
        if (savedInstanceState == null) {
            showPostDetailFragment();
            setupToolbar();
            shareLink("MicPlayerWebActivity");
        }
    }

    public final void showPostDetailFragment() {
        FragmentManager fm = H();
        Fragment fragment = fm.E("mic_post_detail_fragment");
        if (fragment != null) {
            BackStackRecord removal = new BackStackRecord(H());
            removal.k(fragment);
            removal.g();
        }

        FragmentManager childFm = H();
        BackStackRecord ft = BundleUtils.beginTransaction(childFm, childFm);
        fragment = new RelatedPostsFragment();
        fragment.h0(extras);
        ft.e();
        ft.d(com.jalnenex.app.R.id.content_frame, fragment, "mic_post_detail_fragment");
        ft.g();
    }

    @Override
    public final Class<?> getActivityClass() {
        return MicPlayerWebActivity.class;
    }

    @Override
    public final void onRetry() {
        loadCurrentUrl();
        showPostDetailFragment();
        stopRefreshing();
    }

}
