package tasks;

import app.ads.AdListFragment;

/** A posted step, chosen by id; 15 opens the MAV search result kept while an interstitial showed. */
public final class DispatchTask implements Runnable {
    private final Object target;
    private final int id;

    public DispatchTask(Object target, int id) {
        this.target = target;
        this.id = id;
    }

    @Override
    public void run() {
        AdListFragment fragment = (AdListFragment) target;
        if (fragment.pendingBundle != null) fragment.openPost(fragment.pendingBundle);
    }
}
