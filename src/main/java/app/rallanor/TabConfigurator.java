package app.rallanor;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Sets each tab's text from titles by position. titles must match the pager's pages one-to-one, or
 * get() throws.
 */
public final class TabConfigurator implements com.google.android.material.tabs.d_2.b_2 {
    public final int kind;
    public final List titles;
    public final String selectedTitle;

    public TabConfigurator(int kind, String selectedTitle, ArrayList titles) {
        this.kind = kind;
        this.titles = titles;
        this.selectedTitle = selectedTitle;
    }

    @Override
    public void a(TabLayout.g tab, int position) {
        switch (kind) {
            case 0: {
                final String title = (String) titles.get(position);
                // A category whose title equals the recent title, ignoring case, also takes this
                // path.
                if (title.equalsIgnoreCase(selectedTitle)) {
                    tab.a();
                    tab.c = title;
                    final TabLayout.i_2 tabView = tab.h;
                    if (tabView != null) {
                        tabView.e();
                    }
                } else {
                    tab.b(title);
                }
                break;
            }
            default: {
                final String title = (String) titles.get(position);
                if (title.equalsIgnoreCase(selectedTitle)) {
                    tab.a();
                    tab.c = title;
                    final TabLayout.i_2 tabView = tab.h;
                    if (tabView != null) {
                        tabView.e();
                    }
                } else {
                    tab.b(title);
                }
            }
        }
    }
}
