/*
 * Shows a search screen hosting one MubPostSearchFragment2 in content_frame. The fragment is added
 * only on a fresh start, so recreation leaves a single copy. The options menu comes from
 * menu_search_view, and the action bar title is hidden.
 */
package com.jalnenex.app.ui.activities.modules.mub;

import android.os.Bundle;
import android.view.Menu;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ads.ActivityUtils;
import app.rallanor.MubPostSearchFragment2;
import app.player.BaseModuleActivity;

public class MubPostListSearchActivity extends BaseModuleActivity {

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(com.jalnenex.app.R.menu.menu_search_view, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        ActivityUtils.applyTheme(this, false);

        super.onCreate(savedInstanceState);
        // Only the title is hidden, and only when actionBar is not null; the rest of the action
        // bar stays as the base class left it.
        if (actionBar != null)
            actionBar.setDisplayShowTitleEnabled(false);

        if (savedInstanceState == null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            Fragment fragment = new MubPostSearchFragment2();
            ft.disallowAddToBackStack();
            ft.add(com.jalnenex.app.R.id.content_frame, fragment, null);
            ft.commit();
        }
    }

    @Override
    public final Class<?> getMainActivityClass() {
        return MubPostListSearchActivity.class;
    }

}
