package app.ui.entries;

import android.content.Context;

import androidx.fragment.app.h_2;

import com.jalnenex.app.MyApplication;

import data.AppContainer;

/** Kind 0: the entry a pager page shows is marked read (h_2 13), off the main thread, through the app's container. */
public final class EntryPrefetchRunnable implements Runnable {
    private final int entryId;
    private final Context context;

    public EntryPrefetchRunnable(int entryId, int kind, Context context) {
        this.entryId = entryId;
        this.context = context;
    }

    @Override
    public void run() {
        try {
            AppContainer container = ((MyApplication) context).getRepository();
            new h_2(container, 13, container.getEntry(entryId)).run();
        } catch (Exception ignored) {
        }
    }
}
