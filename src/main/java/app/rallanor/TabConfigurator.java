/*
 * Names each tab that TabLayoutMediator creates with the title at its position, and adds a badge
 * to the tab whose title matches selectedTitle, ignoring case. Kind 0 and every other kind behave
 * the same way.
 */
package app.rallanor;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public final class TabConfigurator implements com.google.android.material.tabs.TabLayoutMediator.TabConfigurationStrategy {
    public final int kind;
    public final List titles;
    public final String selectedTitle;

    public TabConfigurator(int kind, String selectedTitle, ArrayList titles) {
        this.kind = kind;
        this.titles = titles;
        this.selectedTitle = selectedTitle;
    }

    @Override
    public void onConfigureTab(TabLayout.Tab tab, int position) {
        switch (kind) {
            case 0: {
                // titles needs an entry for every pager position, or get throws. TabLoadTask
                // passes the recent-watched label as selectedTitle, so that tab gets the badge, as
                // would any category with the same text.
                final String title = (String) titles.get(position);
                if (title.equalsIgnoreCase(selectedTitle)) {
                    // getOrCreateBadge adds a badge with no number.
                    tab.getOrCreateBadge();
                    tab.setText(title);
                } else {
                    tab.setText(title);
                }
                break;
            }
            default: {
                final String title = (String) titles.get(position);
                if (title.equalsIgnoreCase(selectedTitle)) {
                    tab.getOrCreateBadge();
                    tab.setText(title);
                } else {
                    tab.setText(title);
                }
            }
        }
    }
}
