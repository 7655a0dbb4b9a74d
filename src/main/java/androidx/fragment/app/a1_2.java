package androidx.fragment.app;

import app.ads.MavTabsFragment;
import app.ads.TabRefreshTask;

/**
 * Background task of a fragment, picked by kind. Kind 12 checks whether MAV recent posts exist and
 * lets TabRefreshTask add the Recent tab on the UI thread.
 */
public final class a1_2 implements Runnable {
    public final Object ref;
    public final int kind;
    public final Object target;

    public a1_2(Object ref, int kind, Object target) {
        this.ref = ref;
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        MavTabsFragment fragment = (MavTabsFragment) target;
        try {
            boolean hasRecent = MavTabsFragment.hasSavedItems(fragment);
            if (!fragment.requireActivity().isDestroyed() && fragment.isAdded()) {
                fragment.requireActivity().runOnUiThread(
                        new TabRefreshTask((MavTabsFragment.ViewRefHolder) ref, hasRecent));
            }
        } catch (Exception ignored) {
        }
    }
}
