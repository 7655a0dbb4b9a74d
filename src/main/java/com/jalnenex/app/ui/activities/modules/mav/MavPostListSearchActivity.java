/*
 * Shows the search results list. It hides the action bar title, adds an AdListFragment to
 * content_frame on first creation only, and inflates the search menu into the options menu. The
 * fragment has no tag and is restored by the FragmentManager after recreation.
 */
package com.jalnenex.app.ui.activities.modules.mav;

import android.os.Bundle;
import android.view.Menu;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.ads.AdListFragment;
import app.player.BaseModuleActivity;
import ads.ActivityUtils;

public class MavPostListSearchActivity extends BaseModuleActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        ActivityUtils.applyTheme(this, false);
        super.onCreate(savedInstanceState);
        if (actionBar != null) {
            // The title is hidden so the action bar holds only the search menu item.
            actionBar.setDisplayShowTitleEnabled(false);
        }

        if (savedInstanceState == null) {
            final FragmentManager fm = getSupportFragmentManager();
            final FragmentTransaction trx = fm.beginTransaction();
            final Fragment fragment = new AdListFragment();
            trx.disallowAddToBackStack();
            trx.add(com.jalnenex.app.R.id.content_frame, fragment, null);
            trx.commit();
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // The search menu is inflated first, then super decides whether the menu is shown.
        getMenuInflater().inflate(com.jalnenex.app.R.menu.menu_search_view, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final Class<?> getMainActivityClass() {
        return MavPostListSearchActivity.class;
    }
}
