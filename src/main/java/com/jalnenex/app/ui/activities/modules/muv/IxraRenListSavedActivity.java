/*
 * Hosts the saved-items list screen. After the theme and the base activity's setup, it titles the
 * action bar and, on a fresh start only, places a SavedMuvFragment into the content frame. The
 * fragment is added without a back-stack entry, so pressing back leaves the activity instead of
 * removing the fragment.
 */
package com.jalnenex.app.ui.activities.modules.muv;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.jalnenex.app.R;

import app.ui.muv.SavedMuvFragment;
import app.player.BaseModuleActivity;
import ads.ActivityUtils;
import ads.AppConfigs;

public class IxraRenListSavedActivity extends BaseModuleActivity {
    @Override
    public final Class<?> getMainActivityClass() {
        return IxraRenListSavedActivity.class;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        ActivityUtils.applyTheme(this, false);
        super.onCreate(savedInstanceState);
        if (actionBar != null) {
            actionBar.show();
            // When the combined search flag is on, the title joins both string resources with " |
            // ".
            if (AppConfigs.isSearchMuvAndTamWeb())
                actionBar.setTitle(String.format("%s | %s", getString(R.string.title_muv), getString(R.string.title_tam)));
            else
                actionBar.setTitle(R.string.title_muv);
        }
        // On recreation the fragment manager restores the fragment it already holds, so adding
        // another here would stack a second copy.
        if (savedInstanceState == null) {
            FragmentTransaction tr = getSupportFragmentManager()
                    .beginTransaction();
            Fragment f = new SavedMuvFragment();
            tr.disallowAddToBackStack();
            tr.add(R.id.content_frame, f);
            tr.commit();
        }
    }
}
