/*
 * Shows a post in the inherited StreamPlayerActivity with a RelatedPostsAdFragment in
 * content_frame under the tag mub_post_detail_fragment, built from extras. The fragment is rebuilt
 * on a fresh start, on refresh and after results for request codes 1500 or 1000; in those last two
 * cases the current URL is reloaded first. When the fragment calls play, playback moves to
 * MubPlayerExoActivity and this screen closes.
 */
package com.jalnenex.app.ui.activities.modules.mub;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ads.ActivityUtils;
import app.rallanor.RelatedPostsAdFragment;
import app.player.StreamPlayerActivity;

public class MubPlayerWebActivity extends StreamPlayerActivity implements RelatedPostsAdFragment.PlayerListener {

    @Override
    public final void play(Bundle iBundle) {
        Intent intent = new Intent(this, MubPlayerExoActivity.class);
        intent.putExtra("i_bundle", iBundle);
        intent.putExtra("is_go_home", navigateHomeOnBack);
        startActivity(intent);
        overridePendingTransition(com.jalnenex.app.R.anim.stay, com.jalnenex.app.R.anim.stay);
        finish();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1500 || requestCode == 1000) {
            loadCurrentUrl();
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
            shareLink("MubPlayerWebActivity");
        }
    }

    public final void showPostDetailFragment() {
        // Removing the earlier fragment first keeps a single copy under the tag, built from
        // whatever extras holds now.
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag("mub_post_detail_fragment");
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commit();
        }

        FragmentManager childFm = getSupportFragmentManager();
        FragmentTransaction ft = childFm.beginTransaction();
        fragment = new RelatedPostsAdFragment();

        fragment.setArguments(extras);
        ft.disallowAddToBackStack();
        ft.add(com.jalnenex.app.R.id.content_frame, fragment, "mub_post_detail_fragment");
        ft.commit();
    }

    @Override
    public final Class<?> getMainActivityClass() {
        return MubPlayerWebActivity.class;
    }

    @Override
    public final void onRefresh() {
        loadCurrentUrl();
        showPostDetailFragment();
        stopRefreshing();
    }

}
