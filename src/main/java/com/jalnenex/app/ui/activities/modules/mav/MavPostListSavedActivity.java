/*
 * Shows the saved-items list. It applies the theme before super.onCreate, shows the action bar
 * with a subtitle built from two strings, and adds a SavedMavFragment to content_frame. The
 * fragment is added without a tag and only on first creation.
 */
package com.jalnenex.app.ui.activities.modules.mav;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.ads.SavedMavFragment;
import app.player.BaseModuleActivity;
import ads.ActivityUtils;

public class MavPostListSavedActivity extends BaseModuleActivity  {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        ActivityUtils.applyTheme(this, false);
        super.onCreate(savedInstanceState);
        if (actionBar != null) {
            actionBar.show();
            // Joins the two strings with " | ", so strings A and B give "A | B".
            actionBar.setSubtitle(String.format("%s | %s", getString(com.jalnenex.app.R.string.title_video), getString(com.jalnenex.app.R.string.title_audio)));
        }

        // First creation only; after recreation the FragmentManager restores the untagged fragment
        // in content_frame.
        if (savedInstanceState == null) {
            final FragmentManager fm = getSupportFragmentManager();
            final FragmentTransaction trx = fm.beginTransaction();
            final Fragment fragment = new SavedMavFragment();
            trx.disallowAddToBackStack();
            trx.add(com.jalnenex.app.R.id.content_frame, fragment, null);
            trx.commit();
        }

    }

    @Override
    public final Class<?> getMainActivityClass() {
        return MavPostListSavedActivity.class;
    }
}
