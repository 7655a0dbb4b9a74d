/*
 * Serves two roles through one object: as a preference click listener it opens the link in
 * argument from the settings fragment held in target, and as a tab configuration strategy it
 * labels tabs from the title list in target. Which role applies depends on where the instance is
 * registered, so target and argument must have the types that role casts them to.
 */
package app.ui.callbacks;

import androidx.preference.Preference;

import com.jalnenex.app.ui.activities.SettingsActivity;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import ads.ActivityUtils;

import java.util.List;
import app.sync.SyncRunner;

/**
 * Multi-purpose callback; each interface method reads target and argument as its own types: a
 * settings link (kind 3) or the MIC tab titles (kind 4).
 */
public final class ConfigFetchCallback implements Preference.OnPreferenceClickListener,
        TabLayoutMediator.TabConfigurationStrategy {
    public final int kind;
    public final Object target;
    public final Object argument;

    public ConfigFetchCallback(Object a, int kind, Object b) {
        this.kind = kind;
        this.target = a;
        this.argument = b;
    }

    @Override
    public void onConfigureTab(TabLayout.Tab tab, int position) {
        List<String> titles = ((List<String>) target);
        String title = (String) argument;
        // position must be within the list size, or get throws.
        String tabTitle = titles.get(position);
        // Case is ignored, so argument "RECENT" badges the tab titled Recent, and a null argument
        // matches no tab.
        if (tabTitle.equalsIgnoreCase(title)) {
            tab.getOrCreateBadge();
            tab.setText(tabTitle);
        } else
            tab.setText(tabTitle);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        SettingsActivity.SettingsFragment fragment = ((SettingsActivity.SettingsFragment) target);
        String key = (String) argument;
        ActivityUtils.openUrl(fragment.requireActivity(), key);
        return true;
    }
}
