/*
 * Hosts the search screen. It hides the action-bar title, adds an IxraRenSearchFragment to the
 * content frame on a fresh start, and inflates the search-view menu into the options menu. The
 * fragment is placed only when savedInstanceState is null, because a recreated activity gets its
 * fragments back from the fragment manager.
 */
package com.jalnenex.app.ui.activities.modules.muv;

import android.os.Bundle;
import android.view.Menu;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.jalnenex.app.R;

import app.ui.muv.IxraRenSearchFragment;
import app.player.BaseModuleActivity;
import ads.ActivityUtils;

public class IxraRenListSearchActivity extends BaseModuleActivity {
    @Override
    public final Class<?> getMainActivityClass() {
        return IxraRenListSearchActivity.class;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        ActivityUtils.applyTheme(this, false);
        super.onCreate(savedInstanceState);
        if (actionBar != null) {
            // With the title hidden, the bar is left to the search menu inflated in
            // onCreateOptionsMenu.
            actionBar.setDisplayShowTitleEnabled(false);
        }
        if (savedInstanceState == null) {
            FragmentTransaction tr = getSupportFragmentManager()
                    .beginTransaction();
            Fragment f = new IxraRenSearchFragment();
            tr.disallowAddToBackStack();
            tr.add(R.id.content_frame, f);
            tr.commit();
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search_view, menu);
        // Returning the superclass result leaves it to the base activity whether the menu is
        // displayed.
        return super.onCreateOptionsMenu(menu);
    }
}
