/*
 * Marks one entry as read off the main thread; EntryListFragment.openEntry runs it when an entry
 * opens in a browser. It loads the entry from the app's AppContainer, wraps it in a one-element
 * list, and passes that list to markAsRead and then to updateEntries. Any failure, including
 * requireActivity throwing once the fragment is detached, is swallowed.
 */
package app.ui.entries;

import com.jalnenex.app.MyApplication;

import java.util.Collections;
import java.util.List;

import data.AppContainer;

public final class MarkEntryReadTask implements Runnable {

    public final EntryListFragment fragment;

    public final int entryId;

    public MarkEntryReadTask(EntryListFragment fragment, int entryId) {
        this.fragment = fragment;
        this.entryId = entryId;
    }
    
    @Override
    public final void run() {
        int resId = entryId;
        EntryListFragment f = fragment;
        try {
            MyApplication app = (MyApplication) f.requireActivity().getApplicationContext();
            AppContainer container = app.getRepository(); 
            List log = Collections.singletonList(container.getEntry(resId));
            container.markAsRead(log);
            container.updateEntries(log);
        } catch (Exception e) {
            // ignored
        }
    }
}
