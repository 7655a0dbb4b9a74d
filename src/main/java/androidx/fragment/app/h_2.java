package androidx.fragment.app;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.Toast;

import app.ads.MavTabsFragment;
import app.ads.TabSetupTask;
import app.player.BaseActivity;
import app.player.PlayerActivity;
import app.player.RecentHistoryTask;

import com.jalnenex.app.MyApplication;
import com.jalnenex.app.R;
import com.jalnenex.app.ui.activities.modules.ModuleWebViewActivity;
import com.jalnenex.app.ui.activities.modules.mic.MicPlayerExoActivity;

import java.util.Collections;
import java.util.List;

import app.config.SortedItem;
import app.ui.entries.EntryDetailFragment;

/**
 * Background task of a fragment, picked by kind. Kind 11 looks up the entry of a link tapped in an
 * entry (UrlOpenTask) and hands it to app.dispatch2.TaskRunnable 9 on the UI thread; kind 13 marks an
 * entry (target) read through the container (ref). Kind 14 reads the MAV categories and whether
 * recent posts exist, then builds the tabs on the UI thread (TabSetupTask). Kind 7 fetches the
 * page (target) of a ModuleWebViewActivity or PlayerActivity (ref) with Jsoup and shows it in its
 * web view. Kind 8 records the post (target) a MicPlayerExoActivity opened as recent and shows
 * whether it is saved. Kind 16 saves or unsaves the MUB post of the save sheet and shows it; kind 17
 * saves or unsaves the MUV post of the save sheet, then closes the sheet.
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
            ((app.rallanor.SavePostFragment.SavePostTask) ref).savePost(); // the save button's task (ClickDispatcher 8)
            new SaveSheetStateTask(ref, 9, (app.rallanor.SavePostFragment) target).run();
            return;
        }
        if (kind == 17) {
            app.ui.muv.SavePostFragment sheet = (app.ui.muv.SavePostFragment) target;
            try {
                ((app.ui.muv.SavePostFragment.SavePostTask) ref).run();
                if (!sheet.requireActivity().isDestroyed() && sheet.isAdded()) sheet.requireActivity().runOnUiThread(() -> {
                    if (sheet.isAdded()) sheet.dismiss(); // dropped once the player is gone
                });
            } catch (Exception ignored) {
            }
            return;
        }
        if (kind == 11) {
            EntryDetailFragment.UrlOpenTask task = (EntryDetailFragment.UrlOpenTask) ref;
            SortedItem entry = task.findByUrl();
            EntryDetailFragment f = (EntryDetailFragment) target;
            if (f.isAdded()) f.requireActivity().runOnUiThread(new app.dispatch2.TaskRunnable(task, 9, entry));
            return;
        }
        if (kind == 13) {
            List<SortedItem> entries = Collections.singletonList((SortedItem) target);
            ((data.AppContainer) ref).markAsRead(entries);
            ((data.AppContainer) ref).updateEntries(entries);
            return;
        }
        if (kind == 7) {
            BaseActivity activity = (BaseActivity) ref;
            String url = (String) target;
            try {
                String html = (activity instanceof PlayerActivity player ? player.fetchDocument(url, activity.getRequestHeaders())
                        : ((ModuleWebViewActivity) activity).fetchPage(url, activity.getRequestHeaders())).outerHtml();
                WebView webView = activity instanceof PlayerActivity player ? player.webView : ((ModuleWebViewActivity) activity).webView;
                activity.runOnUiThread(() -> webView.loadDataWithBaseURL(url, html, "text/html", "UTF-8", null));
            } catch (Exception e) {
                activity.runOnUiThread(() -> {
                    if (!activity.isFinishing()) Toast.makeText(activity, R.string.error, Toast.LENGTH_SHORT).show();
                });
            }
            return;
        }
        if (kind == 8) {
            MicPlayerExoActivity activity = (MicPlayerExoActivity) ref;
            new RecentHistoryTask(activity, 0).run();
            try {
                Object favorite = ((MyApplication) activity.getApplicationContext()).getRepository().findFavorite(((Bundle) target).getString("post_id"));
                activity.runOnUiThread(new app.dispatch2.TaskRunnable(activity, 7, favorite));
            } catch (Exception ignored) {
            }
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
