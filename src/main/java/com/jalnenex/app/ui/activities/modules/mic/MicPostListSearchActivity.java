package com.jalnenex.app.ui.activities.modules.mic;

import android.os.Bundle;
import android.view.Menu;

import androidx.fragment.app.BackStackRecord;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import ads.ActivityUtils;
import mic.ui.MicSearchFragment;
import app.player.BaseModuleActivity;
import utils.BundleUtils;

public class MicPostListSearchActivity extends BaseModuleActivity {

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(com.jalnenex.app.R.menu.menu_search_view, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        ActivityUtils.applyThemeOptions(this, false);
        super.onCreate(savedInstanceState);
        if (actionBar != null) {
            actionBar.n(false);
        }

        // Added only on first creation. A restored activity already holds the fragment, and adding
        // it again would duplicate it.
        if (savedInstanceState == null) {
            FragmentManager fm = H();
            BackStackRecord ft = BundleUtils.beginTransaction(fm, fm);
            Fragment fragment = new MicSearchFragment();
            ft.e();
            ft.d(com.jalnenex.app.R.id.content_frame, fragment, null);
            ft.g();
        }
    }

    @Override
    public final Class<?> getActivityClass() {
        return MicPostListSearchActivity.class;
    }
}
