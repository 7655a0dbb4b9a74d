/*
 * On every focus change of the search view, copies its current query into the host fragment's
 * searchQuery, and submits a search when focus is gained. The entry search screen submits through
 * searchTrigger. The mic search screen submits through its view model and also hides its
 * no-results view on both gain and loss. A failure to read the query is swallowed, and the search
 * still proceeds.
 */
package app.ui.entries;

import android.view.View;

import androidx.fragment.app.Fragment;

import mic.ui.MicSearchFragment;

public final class FocusChangeListener implements View.OnFocusChangeListener {
    public final int mode;
    public final Fragment target;

    public FocusChangeListener(int mode, Fragment target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        int mode = this.mode;
        Fragment target = this.target;
        // mode 0 serves the entry search screen, any other mode the mic search screen
        switch (mode) {
            case 0: {
                EntrySearchFragment host = (EntrySearchFragment) target;
                try {
                    host.searchQuery = host.searchView.getQuery().toString();
                } catch (Exception e) {
                }
                if (hasFocus) host.searchTrigger.submitSearch();
                return;
            }
            default: {
                MicSearchFragment host = (MicSearchFragment) target;
                try {
                    host.searchQuery = host.searchView.getQuery().toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                host.noResultsView.setVisibility(View.GONE);
                if (hasFocus) host.viewModel.submitSearch();
                return;
            }
        }
    }
}
