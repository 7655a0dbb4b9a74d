/*
 * Shows a post in the inherited StreamPlayerActivity with a RelatedPostsFragment in content_frame
 * under the tag mic_post_detail_fragment, given the current extras. The fragment is created on a
 * fresh start and on refresh. It is also created after results for request codes 1500 or 1000; in
 * those last two cases the current URL is loaded again first. Choosing another post does not reuse
 * this screen: onPostOpen hands the Bundle to MicPlayerExoActivity and closes this one.
 */
package com.jalnenex.app.ui.activities.modules.mic;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ads.ActivityUtils;
import mic.ui.RelatedPostsFragment;
import app.player.StreamPlayerActivity;

public class MicPlayerWebActivity extends StreamPlayerActivity implements RelatedPostsFragment.PostOpenListener {

    @Override
    public final void onPostOpen(Bundle iBundle) {
        Intent intent = new Intent(this, MicPlayerExoActivity.class);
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
            shareLink("MicPlayerWebActivity");
        }
    }

    public final void showPostDetailFragment() {
        // Removes any earlier fragment under this tag first, so each call swaps in a fresh
        // fragment that uses the latest extras.
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag("mic_post_detail_fragment");
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commit();
        }

        FragmentManager childFm = getSupportFragmentManager();
        FragmentTransaction ft = childFm.beginTransaction();
        fragment = new RelatedPostsFragment();
        fragment.setArguments(extras);
        ft.disallowAddToBackStack();
        ft.add(com.jalnenex.app.R.id.content_frame, fragment, "mic_post_detail_fragment");
        ft.commit();
    }

    @Override
    public final Class<?> getMainActivityClass() {
        return MicPlayerWebActivity.class;
    }

    @Override
    public final void onRefresh() {
        loadCurrentUrl();
        showPostDetailFragment();
        stopRefreshing();
    }

}
