package com.jalnenex.app.ui.activities.modules.mic;

import android.os.Bundle;

import androidx.fragment.app.BackStackRecord;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import ads.ActivityUtils;
import mic.ui.SavedMicFragment;
import app.player.BaseModuleActivity;
import utils.BundleUtils;

public class MicPostListSavedActivity extends BaseModuleActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Theme options are set before super.onCreate so they apply before inflation.
        ActivityUtils.applyThemeOptions(this, false);
        super.onCreate(savedInstanceState);
        if (actionBar != null) {
            actionBar.t();
            actionBar.r(com.jalnenex.app.R.string.title_mic);
        }

        // Added once. After recreation the framework restores this untagged, argument-free
        // fragment by itself.
        if (savedInstanceState == null) {
            FragmentManager fm = H();
            BackStackRecord ft = BundleUtils.beginTransaction(fm, fm);
            Fragment fragment = new SavedMicFragment();
            ft.e();
            ft.d(com.jalnenex.app.R.id.content_frame, fragment, null);
            ft.g();
        }
    }

    @Override
    public final Class<?> getActivityClass() {
        return MicPostListSavedActivity.class;
    }
}
