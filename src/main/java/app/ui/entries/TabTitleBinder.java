/*
 * Sets each tab's text to the title at the same index in the list, for TabLayoutMediator. Both
 * mode branches do the same, and the list needs an entry for every tab index, or get() throws.
 */
package app.ui.entries;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.ArrayList;
import java.util.List;

public final class TabTitleBinder implements TabLayoutMediator.TabConfigurationStrategy {
    public final int mode;
    public final List<String> titles;

    public TabTitleBinder(ArrayList<String> titles, int mode) {
        this.mode = mode;
        this.titles = titles;
    }

    @Override
    public void onConfigureTab(TabLayout.Tab tab, int position) {
        int mode = this.mode;
        List<String> titles = this.titles;
        switch (mode) {
            case 0:
                tab.setText(titles.get(position));
                return;
            default: {
                tab.setText(titles.get(position));
                return;
            }
        }
    }
}
