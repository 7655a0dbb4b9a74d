/*
 * Shows an item through the stream player base class, with a RelatedMuvFragment tagged
 * "muv_post_detail_fragment" in the content frame. onRefresh, and results for request codes 1500
 * and 1000, reload the current URL and then rebuild the fragment. openRewardedPlayer does not play
 * anything here: it passes the bundle on to MuvPlayerExoActivity and finishes this activity.
 */
package com.jalnenex.app.ui.activities.modules.muv;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.jalnenex.app.R;

import app.ui.muv.RelatedMuvFragment;
import app.player.StreamPlayerActivity;
import ads.ActivityUtils;

public class MuvPlayerWebActivity extends StreamPlayerActivity implements RelatedMuvFragment.AdapterListener {
    @Override
    public final Class<?> getMainActivityClass() {
        return MuvPlayerWebActivity.class;
    }

    @Override
    public final void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);
        if (i == 1500 || i == 1000) {
            loadCurrentUrl();
            showDetailFragment();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        ActivityUtils.applyPlayerTheme(this);
        super.onCreate(savedInstanceState);
        // Fragment, toolbar and share setup run only on a fresh start, because a recreated
        // activity keeps its restored fragment.
        if (savedInstanceState == null) {
            showDetailFragment();
            setupToolbar();
            shareLink("MuvPlayerWebActivity");
        }
    }

    @Override
    public final void onRefresh() {
        loadCurrentUrl();
        showDetailFragment();
        stopRefreshing();
    }

    public final void showDetailFragment() {
        // Any fragment under this tag is removed first, so each call leaves exactly one detail
        // fragment.
        Fragment t = getSupportFragmentManager().findFragmentByTag("muv_post_detail_fragment");
        if (t != null) {
            getSupportFragmentManager().beginTransaction().remove(t).commit();
        }
        FragmentTransaction tr = getSupportFragmentManager()
                .beginTransaction();
        Fragment f = new RelatedMuvFragment();
        f.setArguments(extras);
        tr.disallowAddToBackStack();
        tr.add(R.id.content_frame, f, "muv_post_detail_fragment");
        tr.commit();
    }

    @Override
    public final void openRewardedPlayer(Bundle bundle) {
        Intent intent = new Intent(this, MuvPlayerExoActivity.class);
        // The bundle and the current go-home flag travel under "i_bundle" and "is_go_home".
        intent.putExtra("i_bundle", bundle);
        intent.putExtra("is_go_home", navigateHomeOnBack);
        startActivity(intent);
        // With the "stay" animation on both sides and finish() right after, the switch looks like
        // one screen, and this activity does not stay on the back stack.
        overridePendingTransition(R.anim.stay, R.anim.stay);
        finish();
    }
}
