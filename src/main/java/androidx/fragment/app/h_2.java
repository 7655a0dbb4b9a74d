package androidx.fragment.app;

import app.ads.MavTabsFragment;
import app.ads.TabSetupTask;

import com.jalnenex.app.MyApplication;

import java.util.List;

/**
 * Background task of a fragment, picked by kind. Kind 14 reads the MAV categories and whether
 * recent posts exist, then builds the tabs on the UI thread (TabSetupTask). Kind 16 saves or
 * unsaves the post of a MUB save sheet.
 */
public final class h_2 implements Runnable {
    public final Object ref;
    public final int kind;
    public final Object target;

    public h_2(Object ref, int kind, Object target) {
        this.ref = ref;
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        if (kind == 16) {
            ((app.rallanor.SavePostFragment.SavePostTask) ref).savePost();
            return;
        }
        MavTabsFragment fragment = (MavTabsFragment) target;
        List tabs = null;
        try {
            tabs = ((MyApplication) fragment.requireContext().getApplicationContext())
                    .getRepository().database.mavModuleDao().getAll();
        } catch (Exception ignored) {
        }
        try {
            boolean hasRecent = MavTabsFragment.hasSavedItems(fragment);
            if (!fragment.requireActivity().isDestroyed() && fragment.isAdded()) {
                fragment.requireActivity().runOnUiThread(
                        new TabSetupTask((MavTabsFragment.RefreshRefHolder) ref, tabs, hasRecent));
            }
        } catch (Exception ignored) {
        }
    }
}
