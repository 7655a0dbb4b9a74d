package androidx.fragment.app;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;

import app.ads.MavTabsFragment;
import app.ads.TabSetupTask;
import app.config.SortedItem;
import app.player.StreamPlayerActivity;
import app.ui.entries.EntryDetailFragment;
import entity.FavoriteTrack;
import loader.DocumentLoader;

import com.jalnenex.app.MyApplication;
import com.jalnenex.app.model.streaming.Server;
import com.jalnenex.app.ui.activities.modules.ModuleWebViewActivity;
import com.jalnenex.app.ui.activities.modules.mic.MicPlayerExoActivity;

import java.util.List;

/**
 * Task of a screen, picked by kind: 6 the web player's auto-play tap once its page loaded; 7 a module
 * page loaded through Jsoup; 8 whether the MIC player's post is saved (favourite icon); 11 the
 * stored entry of a link clicked in an entry; 14 the MAV categories and Recent check that build
 * the tabs (TabSetupTask); 16 and 17 the save toggle of the MUB and MUV save sheets.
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
        switch (kind) {
            case 6 -> {
                StreamPlayerActivity activity = (StreamPlayerActivity) ref;
                WebView view = (WebView) target;
                Server server = activity.getServer();
                if (view == null || activity.isDestroyed() || activity.isFinishing() || server == null || !server.isAutoPlay) return;
                long now = SystemClock.uptimeMillis();
                float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
                view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
                view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, y, 0));
            }
            case 7 -> new DocumentLoader((ModuleWebViewActivity) ref, 7, (String) target).run();
            case 8 -> {
                MicPlayerExoActivity activity = (MicPlayerExoActivity) ref;
                try {
                    FavoriteTrack saved = ((MyApplication) activity.getApplicationContext()).getRepository()
                            .findFavorite(((Bundle) target).getString("post_id"));
                    if (!activity.isDestroyed() && !activity.isFinishing()) {
                        activity.runOnUiThread(new app.dispatch2.TaskRunnable(activity, 7, saved));
                    }
                } catch (Exception ignored) {
                }
            }
            case 11 -> {
                EntryDetailFragment.UrlOpenTask task = (EntryDetailFragment.UrlOpenTask) ref;
                EntryDetailFragment fragment = (EntryDetailFragment) target;
                SortedItem entry = task.findByUrl();
                if (fragment.isAdded() && !fragment.requireActivity().isDestroyed()) {
                    fragment.requireActivity().runOnUiThread(new app.dispatch2.TaskRunnable(task, 9, entry));
                }
            }
            case 16 -> {
                app.rallanor.SavePostFragment.LoadTask task = (app.rallanor.SavePostFragment.LoadTask) ref;
                new app.rallanor.SavePostFragment.SavePostTask((app.rallanor.SavePostFragment) target, task.args).savePost();
                new z0(task, 9, (app.rallanor.SavePostFragment) target).run();
            }
            case 17 -> {
                app.ui.muv.SavePostFragment.LoadRelatedTask task = (app.ui.muv.SavePostFragment.LoadRelatedTask) ref;
                new app.ui.muv.SavePostFragment.SavePostTask((app.ui.muv.SavePostFragment) target, task.args).run();
                new z0(task, 10, (app.ui.muv.SavePostFragment) target).run();
            }
            default -> {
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
    }
}
