package com.jalnenex.app.ui.activities.modules.mub;

import android.os.Bundle;

import androidx.fragment.app.BackStackRecord;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import ads.ActivityUtils;
import app.rallanor.MubPostSearchFragment;
import app.player.BaseModuleActivity;
import utils.BundleUtils;

public class MubPostListSavedActivity extends BaseModuleActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Theme options go before super.onCreate so they apply before inflation.
        ActivityUtils.applyThemeOptions(this, false);

        super.onCreate(savedInstanceState);

        if (actionBar != null) {
            actionBar.t();
            actionBar.r(com.jalnenex.app.R.string.title_mub);
        }

        // Added once. After recreation the framework restores this untagged fragment, which takes
        // no arguments.
        if (savedInstanceState == null) {
            FragmentManager fm = H();
            BackStackRecord ft = BundleUtils.beginTransaction(fm, fm);
            Fragment fragment = new MubPostSearchFragment();
            ft.e();
            ft.d(com.jalnenex.app.R.id.content_frame, fragment, null);
            ft.g();
        }
    }

    @Override
    public final Class<?> getActivityClass() {
        return MubPostListSavedActivity.class;
    }
}
