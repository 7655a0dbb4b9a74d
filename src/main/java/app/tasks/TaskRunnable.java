package app.tasks;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.os.SystemClock;
import android.util.Pair;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.j_2;

import com.jalnenex.app.MyApplication;
import com.jalnenex.app.db.AppDatabase;
import com.jalnenex.app.model.streaming.Server;
import com.jalnenex.app.ui.activities.DeepLinkActivity;
import com.jalnenex.app.ui.activities.MyWebViewActivity;
import com.jalnenex.app.ui.activities.feed.EntryDetailActivity;
import com.jalnenex.app.ui.activities.modules.ModuleWebViewActivity;
import com.jalnenex.app.ui.activities.modules.PostDetailActivity;
import com.jalnenex.app.ui.activities.modules.PostPlayerExoActivity;
import com.jalnenex.app.ui.activities.modules.PostPlayerWebActivity;
import com.jalnenex.app.ui.activities.modules.PostPlayerYoutubeWebActivity;
import com.ironsource.sdk.controller.v_2;
import com.smaato.sdk.core.appbgdetection.AppBackgroundAwareHandler;

import d2.u_2;

import java.util.ArrayList;
import java.util.List;

import l1.v0_2;

import o1.b0;

import app.dispatch2.a1_2;
import app.dispatch2.c1_2;

import app.player.PlayerActivity;
import app.player.WebPlayerActivity;
import app.player.YoutubePlayerActivity;

import ads.ActivityUtils;
import ads.AppConfigs;

import callbacks.CallbackRunnable;

import app.config.EntrySummary;
import config.SearchEntry;
import app.config.SortedItem;
import config.ThemeItem;

import app.ui.entries.EntryDetailFragment;
import app.ui.entries.EntrySearchFragment;

import app.rallanor.MubTabsFragment;
import app.rallanor.TabLoadTask;

import app.ui.muv.MuvTabsFragment;

import mic.ui.MicTabsFragment;
import mic.ui.MicTabVisibilityUpdater;

import youtube.ui.PlaybackTask;

import data.AppContainer;

/**
 * Runs one of several unrelated jobs chosen by taskType. Each case casts target and payload to its
 * own types, so a pair built for another type fails with ClassCastException.
 */
public final class TaskRunnable implements Runnable {

    /**
     * Selects the case in run(); any value without its own case, including negatives, goes to the
     * default branch.
     */
    public final int taskType;
    public final Object target;
    public final Object payload;

    public TaskRunnable(Object targetObj, int type, Object runnable) {
        taskType = type;
        target = targetObj;
        payload = runnable;
    }

    @Override
    public final void run() {
        // Shared by cases 14 and 15; it stays null when the fragment is gone, not yet ready or the
        // query throws, and that null is passed on to TabLoadTask.
        ArrayList dbItems = null;
        switch (taskType) {
            case 0:
                j_2.a_2 snapshot = (j_2.a_2) target;
                Runnable task = (Runnable) payload;
                try {
                    task.run();
                } finally {
                    // In finally so that a() runs even when the task throws; the exception still
                    // propagates.
                    snapshot.a();
                }
                break;
            case 1:
                c1_2 message = (c1_2) payload;
                try {
                    // The empty block still waits until no other thread holds the message's
                    // monitor before delivery starts.
                    synchronized (message) {
                    }
                    try {
                        message.a.q(message.d, message.e);
                    } finally {
                        // Runs even when delivery throws, so b(true) is always called once per run
                        // of this case.
                        message.b(true);
                    }
                } catch (s1.k_2 e) {
                    o1.m_2.d("ExoPlayerImplInternal", "Unexpected error delivering message on external thread.", e);
                    // The checked error is logged and then rethrown unchecked, so it still ends
                    // this run.
                    throw new RuntimeException(e);
                }
                break;
            case 2:
                a1_2.a_2 forwarder = (a1_2.a_2) target;
                Pair<Integer, u_2.b_2> eventPair = (Pair<Integer, u_2.b_2>) payload;
                forwarder.this$0.h.e0(eventPair.first, eventPair.second);
                break;
            case 3:
                u1.g.a_2 notifier = (u1.g.a_2) target;
                Exception exception = (Exception) payload;
                int sdkInt = b0.a;
                notifier.b.o(exception);
                break;
            case 4:
                x1.e_2.a_2 listenerHolder = (x1.e_2.a_2) target;
                x1.e_2 receiver = (x1.e_2) payload;
                receiver.S(listenerHolder.a, listenerHolder.b);
                break;
            case 5:
                k2.m_2.a_2 dispatcher = (k2.m_2.a_2) target;
                v0_2 event = (v0_2) payload;

                int sdkInt1 = b0.a;
                dispatcher.b.g(event);
                break;
            case 6:
                DeepLinkActivity.LinkTask linkTask = (DeepLinkActivity.LinkTask) target;
                Bundle i_bundle = (Bundle) payload;
                String m_url = linkTask.url;
                DeepLinkActivity deepActivity = linkTask.activityRef.get();
                // The activity is only weakly held, so it may already be gone by the time this
                // runs.
                if (deepActivity == null || deepActivity.isDestroyed() || deepActivity.isFinishing())
                    return;
                //Remove loading layout
                if (deepActivity.loadingView != null)
                    deepActivity.loadingView.setVisibility(View.GONE);
                try {
                    //Check module and launch
                    if (i_bundle == null || i_bundle.isEmpty()) {
                        if (linkTask.isModuleLink || linkTask.isPostLink) {
                            if (DeepLinkActivity.isFromApp)
                                deepActivity.finish();
                            else
                                deepActivity.openHome(deepActivity);
                        } else {
                            if (ActivityUtils.isModuleUrl(m_url)) {
                                Bundle bundle = new Bundle();
                                bundle.putString("b_url", m_url);
                                ActivityUtils.openModule(deepActivity, bundle);
                            } else if (AppConfigs.useInAppBrowser()) {
                                Bundle bundle = new Bundle();
                                bundle.putString("b_url", m_url);
                                ActivityUtils.openInAppBrowser(deepActivity, bundle);
                            } else {
                                ActivityUtils.openBrowser(deepActivity, m_url);
                            }
                        }
                    } else {
                        String moduleName = i_bundle.getString("m_module", "");
                        String moduleNamePlayer = i_bundle.getString("m_module_player", "");
                        String title = i_bundle.getString("title", "");

                        // MUV items open the trailer URL as a module only while the MUV module
                        // flag is off.
                        boolean moduleMubNCheck = "MUV".equalsIgnoreCase(moduleName) && !qd.d_2.d().c("is_enable_muv_module");

                        if (moduleMubNCheck) {
                            String module_url = i_bundle.getString("trailer", "");

                            Bundle bundle = new Bundle();
                            bundle.putString("m_module", moduleName);
                            bundle.putString("title", title);
                            bundle.putString("b_url", module_url);
                            ActivityUtils.openModule(deepActivity, bundle);

                        } else {
                            String format = i_bundle.getString("format", "");
                            Intent intent = new Intent();
                            intent.putExtra("i_bundle", i_bundle);
                            // Read before isFromApp is reset on the next line; swapping these two
                            // lines would always pass false.
                            intent.putExtra("is_go_home", !DeepLinkActivity.isFromApp);
                            DeepLinkActivity.isFromApp = false;
                            if (linkTask.isModuleLink || linkTask.isPostLink) {
                                // Only audio and video use a player chosen by m_module_player; an
                                // empty or unknown player value gets the Exo player.
                                if (format.equalsIgnoreCase("audio") || format.equalsIgnoreCase("video")) {
                                    if ("WEB".equalsIgnoreCase(moduleNamePlayer))
                                        intent.setClass(deepActivity, PostPlayerWebActivity.class);
                                    else if ("WEB_FS".equalsIgnoreCase(moduleNamePlayer))
                                        intent.setClass(deepActivity, ModuleWebViewActivity.class);
                                    else if ("YT".equalsIgnoreCase(moduleNamePlayer))
                                        intent.setClass(deepActivity, PostPlayerYoutubeWebActivity.class);
                                    else
                                        intent.setClass(deepActivity, PostPlayerExoActivity.class);
                                } else
                                    intent.setClass(deepActivity, PostDetailActivity.class);
                            } else {
                                intent.putExtra("is_single_layout", true);
                                intent.setClass(deepActivity, EntryDetailActivity.class);
                            }
                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            deepActivity.startActivity(intent);
                            deepActivity.finish();
                        }
                    }
                } catch (Exception e) {
                    // Any failure while routing sends the user home rather than leaving the blank
                    // link screen.
                    deepActivity.openHome(deepActivity);
                }
                break;
            case 7:
                MyWebViewActivity web = (MyWebViewActivity) target;
                Activity a = (Activity) payload;
                // Guards against handling the same activity twice.
                if (!web.isHandled()) {
                    web.handle(a);
                }
                break;
            case 8:
                PlayerActivity.StreamLoader stream = (PlayerActivity.StreamLoader) target;
                PlayerActivity activity = (PlayerActivity) payload;
                try {
                    ArrayList response = stream.loadServers();
                    // The server list is loaded first and then dropped if the activity closed
                    // meanwhile; a failed load posts no callback at all.
                    if (activity.isDestroyed() || activity.isFinishing())
                        return;
                    activity.runOnUiThread(new CallbackRunnable(stream, 6, response));

                } catch (Exception e) {
                }
                break;

            case 9:
                WebPlayerActivity activity1 = (WebPlayerActivity) target;
                String javaUrlString = (String) payload;
                try {
                    WebPlayerActivity.handleUrl(activity1, javaUrlString);
                } catch (Exception ignored) {
                }
                break;
            case 10:
                YoutubePlayerActivity activity2 = (YoutubePlayerActivity) target;
                WebView webView = (WebView) payload;
                if (activity2.isDestroyed() || activity2.isFinishing())
                    return;
                Server server = activity2.getServer();
                boolean isAutoPlay = server != null && server.isAutoPlay;
                if (isAutoPlay) {
                    // Simulate a tap in the middle of the web view to start playback
                    try {
                        long now = SystemClock.uptimeMillis();
                        // Integer halves the size first, e.g. left 0 and width 1081 give x = 540.
                        float x = (float) (webView.getLeft() + webView.getWidth() / 2);
                        float y = (float) (webView.getTop() + webView.getHeight() / 2);
                        // Both events share the down time; the up comes 2 ms after the down, so
                        // together they form a short tap.
                        MotionEvent motionDown = MotionEvent.obtain(now, now + 100L, MotionEvent.ACTION_DOWN, x, y, 0);
                        motionDown.setSource(InputDevice.SOURCE_CLASS_POINTER);
                        MotionEvent motionUp = MotionEvent.obtain(now, now + 102L, MotionEvent.ACTION_UP, x, y, 0);
                        motionUp.setSource(InputDevice.SOURCE_CLASS_POINTER);
                        webView.dispatchTouchEvent(motionDown);
                        webView.dispatchTouchEvent(motionUp);
                    } catch (Exception ignored) {
                    }
                }
                break;
            case 11:
                EntryDetailFragment.RelatedLoadTask loadTask = (EntryDetailFragment.RelatedLoadTask) target;
                EntryDetailFragment detail = (EntryDetailFragment) payload;
                try {
                    List<SortedItem> items = loadTask.loadItems();
                    // The related items are loaded first and then dropped if the screen went away;
                    // errors post nothing.
                    if (detail.c0().isDestroyed() || !detail.G())
                        return;
                    detail.c0().runOnUiThread(new CallbackRunnable(loadTask, 9, items));
                } catch (Exception e) {
                }
                break;
            case 12:
                EntrySearchFragment f = (EntrySearchFragment) target;
                EntrySummary fCUrl = (SearchEntry) payload;
                try {
                    MyApplication app = (MyApplication) f.e0().getApplicationContext();
                    AppContainer container = app.getContainer();
                    // A missing entry or an empty theme list throws here or below, and the catch
                    // then ends the case with no UI update.
                    EntrySummary summary = ((AppDatabase) container.database).entryDao().findByLink(fCUrl.link);
                    SortedItem favSortItem = new SortedItem();
                    favSortItem.id = summary.id;
                    favSortItem.mediaUrl = summary.mediaUrl;
                    favSortItem.mediaType = summary.mediaType;
                    favSortItem.duration = summary.duration;
                    favSortItem.category = summary.category;
                    favSortItem.tags = summary.tags;
                    favSortItem.title = summary.title;
                    favSortItem.description = summary.description;
                    favSortItem.content = summary.content;
                    favSortItem.author = summary.author;
                    favSortItem.imageUrl = summary.imageUrl;
                    favSortItem.link = summary.link;
                    favSortItem.feedName = summary.feedName;
                    favSortItem.publishedAt = summary.publishedAt;
                    favSortItem.sortKey = EntrySearchFragment.toSortKey(summary.publishedAt);
                    // Marks the copy as list type 1 and unread.
                    favSortItem.listType = 1;
                    favSortItem.readState = 0;

                    // Remove any stored copy of this entry before inserting it again
                    ((AppDatabase) container.database).sortedItemDao().deleteByLink(summary.link);

                    // Only a positive insert result goes on; the row is then re-read by link to
                    // get the stored copy.
                    if ((int) ((AppDatabase) container.database).sortedItemDao().insert(favSortItem) > 0) {
                        SortedItem favItem = ((AppDatabase) container.database).sortedItemDao().findByLink(favSortItem.link);
                        int themeColor = ((ThemeItem) container.getThemes().get(0)).color;
                        if (f.c0().isDestroyed() || f.c0().isFinishing()) return;
                        f.c0().runOnUiThread(new PlaybackTask(f, themeColor, favItem, container, 1));
                    }
                } catch (Exception e) {
                }
                break;
            case 13:
                MicTabsFragment.ReloadHolder holder = (MicTabsFragment.ReloadHolder) target;
                MicTabsFragment mic = (MicTabsFragment) payload;
                try {
                    // Computed off the UI thread; only the boolean result is posted.
                    boolean hasMic = MicTabsFragment.hasItems(mic);
                    if (mic.c0().isDestroyed() || !mic.G())
                        return;
                    mic.c0().runOnUiThread(new MicTabVisibilityUpdater(holder, hasMic));
                } catch (Exception e) {
                }
                break;

            case 14:
                MubTabsFragment.LoadRef ref = (MubTabsFragment.LoadRef) target;
                MubTabsFragment fragment = (MubTabsFragment) payload;
                try {
                    MubTabsFragment dbFragment = (MubTabsFragment) ref.fragmentRef.get();
                    // The database is read only while the weakly held fragment still exists, G()
                    // is true and m is false.
                    if (dbFragment != null && dbFragment.G() && !dbFragment.m) {
                        MyApplication app = (MyApplication) dbFragment.e0().getApplicationContext();
                        AppContainer container = app.getContainer();
                        dbItems = ((AppDatabase) container.database).mubDao().getAll();
                    }
                } catch (Exception ignored) {
                }
                // Runs even if the read failed, so the tabs are still updated, with null items.
                try {
                    boolean hasMub = MubTabsFragment.hasItems(fragment);
                    if (!fragment.c0().isDestroyed() && fragment.G()) {
                        // The last argument, 0 here and 1 in case 15, tells TabLoadTask which tab
                        // set it is filling.
                        fragment.c0().runOnUiThread(new TabLoadTask(ref, dbItems, hasMub, 0));
                    }
                } catch (Exception e) {
                }
                break;

            case 15:
                MuvTabsFragment.LoadTaskRef muvRef = (MuvTabsFragment.LoadTaskRef) target;
                MuvTabsFragment muvFragment = (MuvTabsFragment) payload;
                try {
                    MuvTabsFragment dbFragment = (MuvTabsFragment) muvRef.fragmentRef.get();
                    if (dbFragment != null && dbFragment.G() && !dbFragment.m) {
                        MyApplication app = (MyApplication) dbFragment.c0().getApplicationContext();
                        AppContainer container = app.getContainer();
                        dbItems = ((AppDatabase) container.database).muvDao().getAll();
                    }
                } catch (Exception ignored) {
                }
                try {
                    boolean hasMuv = MuvTabsFragment.hasItems(muvFragment);
                    if (!muvFragment.c0().isDestroyed() && muvFragment.G()) {
                        muvFragment.c0().runOnUiThread(new TabLoadTask(muvRef, dbItems, hasMuv, 1));
                    }
                } catch (Exception e) {
                }
                break;

            case 16:
                jc.a_2 threadFactory = (jc.a_2) target;
                Runnable runnable = (Runnable) payload;
                // Priority and StrictMode policy are set on the current thread before the job
                // runs, and they stay in force on that thread afterwards.
                android.os.Process.setThreadPriority(threadFactory.c);
                final StrictMode.ThreadPolicy tp;
                // A null policy keeps the thread's current StrictMode settings.
                if ((tp = threadFactory.d) != null) {
                    StrictMode.setThreadPolicy(tp);
                }
                runnable.run();
                break;

            case 17:
                v_2.i((v_2) target, (String) payload);
                break;

            default:
                AppBackgroundAwareHandler.a((AppBackgroundAwareHandler) target, (Runnable) payload);
                break;
        }

    }
}
