/*
 * Runs one of several deferred jobs selected by an integer type, casting the stored target and
 * payload to whatever that case expects. Several cases do blocking work first (stream loading,
 * related-entry loading, database reads and writes). They then post the result back with
 * runOnUiThread through CallbackRunnable, PlaybackTask, MicTabVisibilityUpdater or TabLoadTask.
 * Before touching the UI, each case checks that its activity or fragment is still alive, and drops
 * the result when it is not. Case 6 routes a resolved deep link to the matching screen, case 7
 * fetches an interstitial ad, and case 10 dispatches a synthetic tap into a web view.
 */
package app.tasks;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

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

import java.util.ArrayList;
import java.util.List;

import app.config.SortedItem;
import app.ui.entries.EntryDetailFragment;

import app.player.PlayerActivity;
import app.player.StreamPlayerActivity;
import app.player.YoutubePlayerActivity;

import ads.ActivityUtils;
import ads.AppConfigs;

import callbacks.CallbackRunnable;

import app.config.EntrySummary;
import app.config.SortedItem;

import app.ui.entries.EntryDetailFragment;
import app.ui.entries.EntrySearchFragment;

import app.rallanor.MubTabsFragment;
import app.rallanor.TabLoadTask;

import app.ui.muv.MuvTabsFragment;

import mic.ui.MicTabsFragment;
import mic.ui.MicTabVisibilityUpdater;

import data.AppContainer;
import youtube.ui.PlaybackTask;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * Instances are immutable once built. The casts at the top of each case sit outside any try, so a
 * target or payload of the wrong type throws ClassCastException out of run().
 */
public final class TaskRunnable implements Runnable {

    /**
     * Selects the case in run(); a value without its own case does nothing.
     */
    public final int taskType;
    /**
     * The object a case works on, usually a loader, resolver or reference holder, or the activity
     * itself in cases 9 and 10.
     */
    public final Object target;
    /**
     * The second operand of a case, for example a Bundle in case 6, a WebView in case 10, or a
     * fragment in cases 11 to 15.
     */
    public final Object payload;

    /**
     * The third argument is stored as payload whatever its type, even though the parameter is
     * called runnable.
     */
    public TaskRunnable(Object targetObj, int type, Object runnable) {
        taskType = type;
        target = targetObj;
        payload = runnable;
    }

    @Override
    public final void run() {
        // Declared outside the switch so that cases 14 and 15 can pass null to TabLoadTask when
        // the database read is skipped or fails.
        List dbItems = null;
        switch (taskType) {
            case 6:
                DeepLinkActivity.DeepLinkResolver linkTask = (DeepLinkActivity.DeepLinkResolver) target;
                Bundle i_bundle = (Bundle) payload;
                String m_url = linkTask.url;
                DeepLinkActivity deepActivity = linkTask.activityRef.get();
                // activityRef.get() can return null, and in that case nothing is launched and the
                // progress bar is left as it is.
                if (deepActivity == null || deepActivity.isDestroyed() || deepActivity.isFinishing())
                    return;
                //Remove loading layout
                if (deepActivity.progressBar != null)
                    deepActivity.progressBar.setVisibility(View.GONE);
                try {
                    //Check module and launch
                    if (i_bundle == null || i_bundle.isEmpty()) {
                        // For blog-type sources the URL is never opened here: an internal link
                        // just closes this screen, and any other link goes home.
                        if (linkTask.isBlogger || linkTask.isWordPress) {
                            if (DeepLinkActivity.isInternalLink)
                                deepActivity.finish();
                            else
                                deepActivity.goHome(deepActivity);
                        } else {
                            // Routes are tried in a fixed order: module URL, then in-app browser
                            // if enabled, then an external open. So a module URL opens the module
                            // even when the in-app browser is turned on.
                            if (ActivityUtils.isModuleUrl(m_url)) {
                                Bundle bundle = new Bundle();
                                bundle.putString("b_url", m_url);
                                ActivityUtils.openModule(deepActivity, bundle);
                            } else if (AppConfigs.useInAppBrowser()) {
                                Bundle bundle = new Bundle();
                                bundle.putString("b_url", m_url);
                                ActivityUtils.openInAppBrowser(deepActivity, bundle);
                            } else {
                                ActivityUtils.openUrl(deepActivity, m_url);
                            }
                        }
                    } else {
                        String moduleName = i_bundle.getString("m_module", "");
                        String moduleNamePlayer = i_bundle.getString("m_module_player", "");
                        String title = i_bundle.getString("title", "");

                        // True only for the MUV module while the remote flag is false. In that
                        // case the trailer URL opens as a module instead of the detail screen. Any
                        // other module, or a true flag, takes the detail path.
                        boolean moduleMubNCheck = "MUV".equalsIgnoreCase(moduleName) && !FirebaseRemoteConfig.getInstance().getBoolean("is_enable_muv_module");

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
                            // is_go_home is true only when the link came from outside the app. The
                            // static flag is reset right after, so the next deep link is treated
                            // as external unless it is set again.
                            intent.putExtra("is_go_home", !DeepLinkActivity.isInternalLink);
                            DeepLinkActivity.isInternalLink = false;
                            if (linkTask.isBlogger || linkTask.isWordPress) {
                                // The player is chosen by a case-insensitive match on
                                // m_module_player. An empty or unknown value, for example "",
                                // falls through to PostPlayerExoActivity.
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
                                // Sources that are not blog-type always open the entry detail
                                // screen in single layout, whatever the format.
                                intent.putExtra("is_single_layout", true);
                                intent.setClass(deepActivity, EntryDetailActivity.class);
                            }
                            // setFlags replaces any flags already on the intent rather than adding
                            // to them.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            deepActivity.startActivity(intent);
                            deepActivity.finish();
                        }
                    }
                } catch (Exception e) {
                    // Any exception while routing, including one from starting an activity, sends
                    // the user home instead of leaving the loading screen open.
                    deepActivity.goHome(deepActivity);
                }
                break;
            case 7:
                MyWebViewActivity web = (MyWebViewActivity) target;
                Activity a = (Activity) payload;
                // The periodic auto-load fetches an ad only when none is ready.
                if (!web.isInterstitialReady()) {
                    // The activity in the payload is passed to the loader, not the
                    // MyWebViewActivity target itself.
                    web.loadInterstitialAd(a);
                }
                break;
            case 8:
                PlayerActivity.StreamLoader stream = (PlayerActivity.StreamLoader) target;
                PlayerActivity activity = (PlayerActivity) payload;
                try {
                    // loadStreams runs inside this run() call, before any lifecycle check. The
                    // list is then delivered to the stream loader as CallbackRunnable type 6.
                    ArrayList response = stream.loadStreams();
                    // The server list is loaded first and then dropped if the activity closed
                    // meanwhile; a failed load posts an empty list.
                    if (activity.isDestroyed() || activity.isFinishing())
                        return;
                    activity.runOnUiThread(new CallbackRunnable(stream, 6, response));

                } catch (Exception e) {
                    if (!activity.isDestroyed() && !activity.isFinishing())
                        activity.runOnUiThread(new CallbackRunnable(stream, 6, new ArrayList()));
                }
                break;

            case 9:
                StreamPlayerActivity activity1 = (StreamPlayerActivity) target;
                String html = (String) payload;
                try {
                    // Parse errors are swallowed, so malformed HTML leaves no trace beyond what
                    // parseDetails did before it threw.
                    StreamPlayerActivity.parseDetails(activity1, html);
                } catch (Exception ignored) {
                }
                break;
            case 10:
                app.player.BaseActivity activity2 = (app.player.BaseActivity) target;
                WebView webView = (WebView) payload;
                if (activity2.isDestroyed() || activity2.isFinishing())
                    return;
                Server server = activity2.getServer();
                // A null server counts as no autoplay, so no tap is sent.
                boolean isAutoPlay = server != null && server.isAutoPlay;
                if (isAutoPlay) {
                    // Simulate a tap in the middle of the web view to start playback
                    try {
                        long now = SystemClock.uptimeMillis();
                        // The centre is computed from the view's left and top edges plus half its
                        // size, using integer division. For example, left 0 and width 1080 give x
                        // 540, and top 200 and height 600 give y 500.
                        float x = (float) (webView.getLeft() + webView.getWidth() / 2);
                        float y = (float) (webView.getTop() + webView.getHeight() / 2);
                        // Both events share the same down time. Event times of now+100 and now+102
                        // place the release 2 ms after the press, with meta state 0.
                        MotionEvent motionDown = MotionEvent.obtain(now, now + 100L, MotionEvent.ACTION_DOWN, x, y, 0);
                        motionDown.setSource(InputDevice.SOURCE_CLASS_POINTER);
                        MotionEvent motionUp = MotionEvent.obtain(now, now + 102L, MotionEvent.ACTION_UP, x, y, 0);
                        motionUp.setSource(InputDevice.SOURCE_CLASS_POINTER);
                        // Press must be sent before release so the web view sees a complete tap.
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
                    // The related entries are loaded before the lifecycle check, so the load still
                    // runs even when the screen has gone.
                    List<SortedItem> items = loadTask.loadRelatedEntries();
                    // requireActivity throws IllegalStateException once the fragment is detached.
                    // The empty catch swallows it, so nothing is posted.
                    if (detail.requireActivity().isDestroyed() || !detail.isAdded())
                        return;
                    detail.requireActivity().runOnUiThread(new CallbackRunnable(loadTask, 9, items));
                } catch (Exception e) {
                }
                break;
            case 12:
                EntrySearchFragment f = (EntrySearchFragment) target;
                EntrySummary fCUrl = (EntrySummary) payload;
                try {
                    MyApplication app = (MyApplication) f.requireContext().getApplicationContext();
                    AppContainer container = app.getRepository();
                    // A missing entry throws here or below, and the catch then ends the case with
                    // no UI update.
                    SortedItem summary = ((AppDatabase) container.database).logDao().getByUrl(fCUrl.link);
                    // Every field listed here is copied. Any SortedItem field not listed keeps the
                    // default of a new instance.
                    SortedItem favSortItem = new SortedItem();
                    favSortItem.sequence = summary.sequence;
                    favSortItem.pageSize = summary.pageSize;
                    favSortItem.sortMode = summary.sortMode;
                    favSortItem.source = summary.source;
                    favSortItem.category = summary.category;
                    favSortItem.tag = summary.tag;
                    favSortItem.title = summary.title;
                    favSortItem.description = summary.description;
                    favSortItem.content = summary.content;
                    favSortItem.author = summary.author;
                    favSortItem.imageUrl = summary.imageUrl;
                    favSortItem.link = summary.link;
                    favSortItem.postId = summary.postId;
                    favSortItem.streamDataJson = summary.streamDataJson;
                    favSortItem.openInBrowser = summary.openInBrowser;
                    favSortItem.bookmarkState = summary.bookmarkState;
                    // Marks the copy unread.
                    favSortItem.readState = 0;

                    // Remove any stored copy of this entry before inserting it again
                    ((AppDatabase) container.database).logDao().removeByLinks(java.util.Collections.singletonList(summary.link));

                    // The value insert returns is narrowed to int, and only a positive result goes
                    // on to the re-read and playback. A zero or negative result ends the case
                    // silently.
                    if ((int) ((AppDatabase) container.database).logDao().insert(favSortItem) > 0) {
                        // The row is read back by link so PlaybackTask gets the stored version
                        // rather than the in-memory copy.
                        SortedItem favItem = ((AppDatabase) container.database).logDao().getByUrl(favSortItem.link);
                        // PlaybackTask reads this as the cat_id of the bundle; a search result has none.
                        int themeColor = 0;
                        if (f.requireActivity().isDestroyed() || f.requireActivity().isFinishing()) return;
                        // The last argument 1 is passed as is to PlaybackTask, and the fragment
                        // and repository container travel with the item.
                        f.requireActivity().runOnUiThread(new PlaybackTask(f, themeColor, favItem, container, 1));
                    }
                } catch (Exception e) {
                }
                break;
            case 13:
                MicTabsFragment.ReloadHolder holder = (MicTabsFragment.ReloadHolder) target;
                MicTabsFragment mic = (MicTabsFragment) payload;
                try {
                    // The cache check runs before the lifecycle check, so it also runs for a
                    // fragment that is already gone.
                    boolean hasMic = MicTabsFragment.hasCachedPosts(mic);
                    if (mic.requireActivity().isDestroyed() || !mic.isAdded())
                        return;
                    // The holder from target and the computed flag are handed to the updater on
                    // the UI thread.
                    mic.requireActivity().runOnUiThread(new MicTabVisibilityUpdater(holder, hasMic));
                } catch (Exception e) {
                }
                break;

            case 14:
                MubTabsFragment.LoadRef ref = (MubTabsFragment.LoadRef) target;
                MubTabsFragment fragment = (MubTabsFragment) payload;
                try {
                    // Two fragment handles are used. The one from the reference guards the
                    // database read, while the payload fragment guards posting the result.
                    MubTabsFragment dbFragment = (MubTabsFragment) ref.fragmentRef.get();
                    // The database is read only while the weakly held fragment still exists, is
                    // added and is not removing.
                    if (dbFragment != null && dbFragment.isAdded() && !dbFragment.isRemoving()) {
                        MyApplication app = (MyApplication) dbFragment.requireContext().getApplicationContext();
                        AppContainer container = app.getRepository();
                        // If the read is skipped or throws, dbItems stays null and TabLoadTask
                        // still runs with hasMub.
                        dbItems = ((AppDatabase) container.database).mubModuleDao().getAll();
                    }
                } catch (Exception ignored) {
                }
                try {
                    boolean hasMub = MubTabsFragment.hasSavedPosts(fragment);
                    if (!fragment.requireActivity().isDestroyed() && fragment.isAdded()) {
                        // The final argument is 0 here and 1 in case 15, so TabLoadTask can tell
                        // the Mub result from the Muv result.
                        fragment.requireActivity().runOnUiThread(new TabLoadTask(ref, dbItems, hasMub, 0));
                    }
                } catch (Exception e) {
                }
                break;

            case 15:
                MuvTabsFragment.LoadTaskRef muvRef = (MuvTabsFragment.LoadTaskRef) target;
                MuvTabsFragment muvFragment = (MuvTabsFragment) payload;
                try {
                    MuvTabsFragment dbFragment = (MuvTabsFragment) muvRef.fragmentRef.get();
                    if (dbFragment != null && dbFragment.isAdded() && !dbFragment.isRemoving()) {
                        // Reaches the same application object as case 14, but through
                        // requireActivity instead of requireContext.
                        MyApplication app = (MyApplication) dbFragment.requireActivity().getApplicationContext();
                        AppContainer container = app.getRepository();
                        dbItems = ((AppDatabase) container.database).muvModuleDao().getAll();
                    }
                } catch (Exception ignored) {
                }
                try {
                    boolean hasMuv = MuvTabsFragment.hasSavedPosts(muvFragment);
                    if (!muvFragment.requireActivity().isDestroyed() && muvFragment.isAdded()) {
                        // As in case 14, a null dbItems is still posted whenever the fragment is
                        // attached and its activity is not destroyed.
                        muvFragment.requireActivity().runOnUiThread(new TabLoadTask(muvRef, dbItems, hasMuv, 1));
                    }
                } catch (Exception e) {
                }
                break;

        }

    }
}
