package com.jalnenex.app.ui.activities.modules.mub;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.BackStackRecord;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import ads.ActivityUtils;
import app.rallanor.RelatedPostsAdFragment;
import app.player.WebPlayerActivity;
import utils.BundleUtils;

public class MubPlayerWebActivity extends WebPlayerActivity implements RelatedPostsAdFragment.PlayerListener {

    /**
     * Hands playback to MubPlayerExoActivity, passing the bundle as "i_bundle" along with
     * isGoHome. Finishing here keeps this activity out of the back stack.
     */
    @Override
    public final void play(Bundle iBundle) {
        Intent intent = new Intent(this, MubPlayerExoActivity.class);
        intent.putExtra("i_bundle", iBundle);
        intent.putExtra("is_go_home", isGoHome);
        startActivity(intent);
        // The "stay" animation on both sides hides the switch between activities.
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
        // Skipped on recreation, when the framework brings the fragment back itself.
        if (savedInstanceState == null) {
            showPostDetailFragment();
            setupMubToolbar();
            shareLink("MubPlayerWebActivity");
        }
    }

    public final void showPostDetailFragment() {
        FragmentManager fm = H();
        Fragment fragment = fm.E("mub_post_detail_fragment");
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
        ft.d(com.jalnenex.app.R.id.content_frame, fragment, "mub_post_detail_fragment");
        ft.g();
    }

    @Override
    public final Class<?> getActivityClass() {
        return MubPlayerWebActivity.class;
    }

    @Override
    public final void onRetry() {
        loadCurrentUrl();
        showPostDetailFragment();
        stopRefreshing();
    }

}
