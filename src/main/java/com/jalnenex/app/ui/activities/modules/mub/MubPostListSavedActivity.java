/*
 * Shows a list screen titled title_mub that hosts a MubPostSearchFragment in content_frame. The
 * fragment is added untagged and off the back stack, and only when savedInstanceState is null,
 * because the fragment manager brings it back after recreation.
 */
package com.jalnenex.app.ui.activities.modules.mub;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ads.ActivityUtils;
import app.rallanor.MubPostSearchFragment;
import app.player.BaseModuleActivity;

public class MubPostListSavedActivity extends BaseModuleActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        ActivityUtils.applyTheme(this, false);

        super.onCreate(savedInstanceState);

        // actionBar is set by the base class and may be null, so it is checked before being shown
        // and titled.
        if (actionBar != null) {
            actionBar.show();
            actionBar.setTitle(com.jalnenex.app.R.string.title_mub);
        }

        if (savedInstanceState == null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            Fragment fragment = new MubPostSearchFragment();
            ft.disallowAddToBackStack();
            ft.add(com.jalnenex.app.R.id.content_frame, fragment, null);
            ft.commit();
        }
    }

    @Override
    public final Class<?> getMainActivityClass() {
        return MubPostListSavedActivity.class;
    }
}
