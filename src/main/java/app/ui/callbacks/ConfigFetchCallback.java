package app.ui.callbacks;

import androidx.preference.Preference;

import com.jalnenex.app.ui.activities.SettingsActivity;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import eventmodel.EventKey;
import ads.ActivityUtils;
import media.ConfigValues;
import media.TrackGroup;
import request.Request;
import selection.Selector;
import app.sync.SyncRunner;
import util.Callbacks;
import worker.EventFetcher;

import java.util.List;
import java.util.Map;

/**
 * Multi-purpose callback; each interface method reads target and argument as its own types, and
 * kind only matters in invoke.
 */
public final class ConfigFetchCallback implements Callbacks.Callback,
        Selector.Factories.Factory,
        Preference.d_2,
        TabLayoutMediator.TabConfigurationStrategy,
        SyncRunner.Task2,
        Continuation {
    public final int kind;
    public final Object target;
    public final Object argument;

    public ConfigFetchCallback(Object a, int kind, Object b) {
        this.kind = kind;
        this.target = a;
        this.argument = b;
    }

    /**
     * Only the tab matching the given title, ignoring case, takes the first path; all others get
     * their title through b.
     */
    @Override
    public void onConfigureTab(TabLayout.Tab tab, int position) {
        List<String> titles = ((List<String>) target);
        String title = (String) argument;
        String tabTitle = titles.get(position);
        if (tabTitle.equalsIgnoreCase(title)) {
            tab.a();
            tab.c = tabTitle;
            TabLayout.TabView view = tab.h;
            if (view != null)
                view.e();
        } else
            tab.b(tabTitle);
    }

    /**
     * Passes the stored key to handlePreference; the clicked preference is not read.
     */
    @Override
    public void b(Preference preference) {
        SettingsActivity.SettingsFragment fragment = ((SettingsActivity.SettingsFragment) target);
        String key = (String) argument;
        int code = SettingsActivity.SettingsFragment.DEFAULT_CODE;
        ActivityUtils.handlePreference(fragment.c0(), key);
    }

    /**
     * One TrackInfo per format in group order, all sharing the preferred string; nothing is
     * filtered. formatSupports needs at least trackGroup.length entries.
     */
    @Override
    public com.google.common.collect.h0_2 createTracks(int index, TrackGroup trackGroup, int[] formatSupports) {
        Selector.Params params = (Selector.Params) target;
        String preferredValue = ((String) argument);
        com.google.common.collect.g0_2<Integer> orders = Selector.ORDER;
        com.google.common.collect.s_2.b_2 emptyList = com.google.common.collect.s_2.b;

        com.google.common.collect.s_2.a_2 dataBuilder = new com.google.common.collect.s_2.a_2<>();

            for (int i = 0; i < trackGroup.length; i++) {
            dataBuilder.c(
                    new Selector.TrackInfo(
                            index,
                            trackGroup,
                            i,
                            params,
                            formatSupports[i],
                            preferredValue));
        }

            return dataBuilder.f();

    }

    /**
     * Fetches pending entries for the key through the fetcher's store.
     */
    @Override
    public Object execute() {
        EventFetcher fetcher = ((EventFetcher) target);
        EventKey k = ((EventKey) argument);
        return fetcher.store.fetchPending(k);
    }

    /**
     * Hands the task and stored values map to handler.b with 0L as first argument; the task is
     * passed on whether it succeeded or failed.
     */
    @Override
    public Object then(Task task) {
        com.google.firebase.remoteconfig.internal.b_2 handler = ((com.google.firebase.remoteconfig.internal.b_2) target);
        Map values = ((Map) argument);
        int[] j = com.google.firebase.remoteconfig.internal.b_2.j;
        return handler.b(0L, task, values);
    }

    /**
     * Kind 0 fetches config for the request; any other kind applies the stored ConfigValues.
     */
    @Override
    public void invoke(Object object) {
        Request request;
        PageActions action;
        switch (kind) {
            case 0:
                PageActions.PageAction pageAction = ((PageActions.PageAction) target);
                request = ((Request) argument);
                action = ((PageActions) object);
                action.fetchConfig(pageAction, request);
                break;
            default:
                pageAction = ((PageActions.PageAction) target);
                ConfigValues values = ((ConfigValues) argument);
                action = ((PageActions) object);
                action.applyConfig(pageAction, values);
                break;
        }


    }
}
