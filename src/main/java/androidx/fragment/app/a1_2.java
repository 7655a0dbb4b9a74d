package androidx.fragment.app;

import java.util.List;

import com.jalnenex.app.MyApplication;
import mic.ui.MicTabsFragment;
import mic.ui.MicTabsLoader;

/**
 * Background work of the app's screens behind an id; 13: reads the MIC categories and whether
 * recent posts exist, then builds the MIC tabs on the UI thread.
 */
public final class a1_2 implements Runnable {
    public final Object target;
    public final int kind;
    public final Object payload;

    public a1_2(Object target, int kind, Object payload) {
        this.target = target;
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public void run() {
        MicTabsFragment.JsonLoadHolder holder = (MicTabsFragment.JsonLoadHolder) target;
        MicTabsFragment fragment = (MicTabsFragment) payload;
        try {
            List modules = ((MyApplication) fragment.requireContext().getApplicationContext()).getRepository().database.micModuleDao().getAll();
            boolean hasRecent = MicTabsFragment.hasCachedPosts(fragment);
            if (!fragment.requireActivity().isDestroyed() && fragment.isAdded()) {
                fragment.requireActivity().runOnUiThread(new MicTabsLoader(holder, modules, hasRecent));
            }
        } catch (Exception ignored) {
        }
    }
}
