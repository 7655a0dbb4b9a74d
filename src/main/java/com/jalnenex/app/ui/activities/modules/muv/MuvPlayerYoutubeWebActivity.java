/*
 * Shows an item through the YouTube player base class, with a MuvRelatedFragment under the tag
 * "youtube_muv_iframe_fragment" in the content frame. Request codes 1500 and 1000 and onRefresh
 * each reload the video URL and then rebuild the fragment. The first build, toolbar and share
 * setup happen only on a fresh start.
 */
package com.jalnenex.app.ui.activities.modules.muv;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.jalnenex.app.R;

import app.ui.muv.MuvRelatedFragment;
import app.player.YoutubePlayerActivity;
import ads.ActivityUtils;

public class MuvPlayerYoutubeWebActivity extends YoutubePlayerActivity {
    @Override
    public final Class<?> getMainActivityClass() {
        return MuvPlayerYoutubeWebActivity.class;
    }

    @Override
    public final void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);
        // Only these two request codes trigger the reload; results for other codes go to the
        // superclass alone.
        if (i == 1500 || i == 1000) {
            loadVideoUrl();
            showIframeFragment();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        ActivityUtils.applyPlayerTheme(this);
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            showIframeFragment();
            setupToolbar();
            shareLink("MuvPlayerYoutubeWebActivity");
        }
    }

    @Override
    public final void onRefresh() {
        loadVideoUrl();
        showIframeFragment();
        stopRefreshLater();
    }

    public final void showIframeFragment() {
        // The old fragment under the tag is removed first, so repeated refreshes do not pile up
        // fragments.
        Fragment t = getSupportFragmentManager().findFragmentByTag("youtube_muv_iframe_fragment");
        if (t != null) {
            getSupportFragmentManager().beginTransaction().remove(t).commit();
        }
        FragmentTransaction tr = getSupportFragmentManager()
                .beginTransaction();
        Fragment f = new MuvRelatedFragment();
        // The fragment gets the current extras as its arguments, so it reflects whatever bundle
        // the activity holds now.
        f.setArguments(extras);
        tr.disallowAddToBackStack();
        tr.add(R.id.content_frame, f, "youtube_muv_iframe_fragment");
        tr.commit();
    }
}
