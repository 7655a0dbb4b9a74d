/*
 * Labels each tab of a TabLayoutMediator with the title at its position in the target list. It
 * also creates a badge on the tab whose title matches argument, ignoring case.
 */
package app.ui.callbacks;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.List;
import android.database.sqlite.SQLiteDatabase;

/** Tab titles of the MAV tabs (kind 2): target the titles, argument the Recent tab's title. */
public final class MixedActionCallback implements TabLayoutMediator.TabConfigurationStrategy {
    public final int kind;
    public final Object target;
    public final Object argument;

    public MixedActionCallback(Object a, int kind, Object b) {
        this.kind = kind;
        this.target = a;
        this.argument = b;
    }

    @Override
    public void onConfigureTab(TabLayout.Tab tab, int position) {
        List<String> titles = (List<String>) target;
        String title = ((String) argument);
        String tabTitle = titles.get(position);
        // With titles [Saved, Recent] and argument "recent", position 1 gets a badge and the text
        // Recent, while position 0 only gets the text Saved.
        if (tabTitle.equalsIgnoreCase(title)) {
            tab.getOrCreateBadge();
            tab.setText(tabTitle);
        } else
            tab.setText(tabTitle);
    }
}
