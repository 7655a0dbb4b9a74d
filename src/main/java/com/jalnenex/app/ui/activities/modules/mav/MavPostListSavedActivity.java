package com.jalnenex.app.ui.activities.modules.mav;

import android.os.Bundle;

import androidx.fragment.app.BackStackRecord;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import helper.BundleUtils;
import app.ads.SavedMavFragment;
import app.player.BaseModuleActivity;
import ads.ActivityUtils;

/**
 * Lists saved Mav items in a single SavedMavFragment.
 */
public class MavPostListSavedActivity extends BaseModuleActivity  {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        ActivityUtils.applyTheme(this, false);
        super.onCreate(savedInstanceState);
        if (actionBar != null) {
            actionBar.t();
            // Joins the two localized titles, so "Video" and "Audio" give "Video | Audio".
            actionBar.s(String.format("%s | %s", getString(com.jalnenex.app.R.string.title_video), getString(com.jalnenex.app.R.string.title_audio)));
        }

        // Added only on a fresh start, with no tag, because the framework restores it on
        // recreation.
        if (savedInstanceState == null) {
            final FragmentManager fm = H();
            final BackStackRecord trx = BundleUtils.beginTransaction(fm, fm);
            final Fragment fragment = new SavedMavFragment();
            trx.e();
            trx.d(com.jalnenex.app.R.id.content_frame, fragment, null);
            trx.g();
        }

    }

    @Override
    public final Class<?> getMainActivityClass() {
        return MavPostListSavedActivity.class;
    }
}
