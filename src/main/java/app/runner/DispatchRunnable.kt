/*
 * Wraps a set of deferred UI, storage and ad tasks in one Runnable, with an integer code fixed at
 * construction choosing the task, so it can be handed to anything that runs a Runnable. run()
 * switches on that code, casts the stored target to the type the branch needs and does a single
 * piece of work on it. Most branches first check that the target is still live, meaning an
 * activity that is neither destroyed nor finishing or a fragment that is added and not being
 * removed, so late work is dropped once its screen is gone. Ad branches read Firebase Remote
 * Config strings each time they run. Each instance holds only its target and code, and no state is
 * shared between runs.
 */
package app.runner

import androidx.appcompat.widget.u1_2
import ads.AdDisplayHelper
import ads.AppConfigs
import ads.AppPrefs
import app.ads.rewarded.RelatedPostsExoFragment
import app.ads.rewarded.RelatedPostsFragment
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import app.rallanor.MavListFragment
import app.listeners.BannerDetailActivity
import app.model.settings.SettingsRecordB
import app.rallanor.ArticleFragment
import app.rallanor.MubPostSearchFragment
import app.rallanor.RelatedPostsAdFragment
import app.player.BaseActivity
import app.player.BaseModuleActivity
import app.player.PlayerActivity
import app.ui.muv.MuvGridFragment
import app.ui.muv.IxraRenSearchFragment
import app.ui.muv.SavedMuvFragment
import mic.ui.MicTabsFragment
import com.facebook.ads.AdSize
import com.jalnenex.app.MyApplication
import com.jalnenex.app.db.AppDatabase
import com.jalnenex.app.ui.activities.MyMainActivity
import com.jalnenex.app.ui.activities.modules.ModuleWebViewActivity
import com.google.android.gms.ads.AdView
import com.ironsource.mediationsdk.ISBannerSize
import com.ironsource.mediationsdk.IronSource
import com.startapp.sdk.ads.banner.Banner
import app.ui.entries.EntryListFragment

/**
 * Runs one small UI, storage or ad task chosen by taskType. The target must be the type that case
 * casts to, or the cast throws ClassCastException before any work starts.
 */
class DispatchRunnable(@JvmField val target: Any, @JvmField val taskType: Int) : Runnable {
    override fun run() {
        // A taskType with no branch here, such as 15 or 18, matches nothing, so the run does
        // nothing and throws nothing.
        when (taskType) {
            // Deletes every notification row through the app's database instance, and any
            // exception from that call is swallowed so the runnable finishes quietly.
            5 -> {
                val app = target as MyApplication
                try {
                    AppDatabase.getInstance(app, app.executors).notificationDao().deleteAll()
                } catch (ignored: Exception) {}
            }
            6 -> {
                val activity = target as BannerDetailActivity
                if (!activity.isDestroyed && !activity.isFinishing && !AppPrefs.hasSubscription(activity)) {
                    // The remote value picks one ad network for the fullscreen banner, and a value
                    // matching none of the four branches leaves the screen without a banner.
                    val activeFeeds = FirebaseRemoteConfig.getInstance().getString("default_banner_ads_fullscreen_feeds")
                    when (activeFeeds) {
                        "startIO" -> {
                            val banner = Banner(activity)
                            // Each branch stores its banner on the activity before asking the
                            // helper to show it, so the activity keeps a reference to the view it
                            // displays.
                            activity.startAppFullscreenBanner = banner
                            AdDisplayHelper.showStartAppBanner(activity, banner)
                        }
                        "ironSource" -> {
                            val placement = AppConfigs.getIronSourceBannerPlacement()
                            val banner = IronSource.createBanner(activity, ISBannerSize.BANNER)
                            activity.ironSourceFullscreenBanner = banner
                            AdDisplayHelper.showIronSourceBanner(activity, banner, placement)
                        }
                        "admob" -> {
                            // AdMob is the only branch that reads the view back from the activity
                            // field instead of passing a local.
                            activity.adMobFullscreenView = AdView(activity)
                            val adUnitId = AppConfigs.getAdmobBannerId()
                            AdDisplayHelper.showAdmobBanner(activity, activity.adMobFullscreenView, adUnitId)
                        }
                        "facebook" -> {
                            val placementId = AppConfigs.getFacebookBannerId()
                            // The Facebook banner is always created at the fixed 50-high size.
                            val size = AdSize.BANNER_HEIGHT_50
                            val banner = com.facebook.ads.AdView(activity, placementId, size)
                            activity.facebookFullscreenView = banner
                            AdDisplayHelper.showFacebookBanner(activity, banner)
                        }
                    }
                }
            }
            7 -> {
                val activity = target as MyMainActivity
                if (!activity.isDestroyed && !activity.isFinishing) {
                    // The top and bottom keys are checked separately, so either banner, both or
                    // neither may load, and a network other than ironSource loads nothing here.
                    if ("ironSource" == FirebaseRemoteConfig.getInstance().getString("default_banner_ads_main_activity_top")) {
                        activity.loadTopBanner()
                    }
                    if ("ironSource" == FirebaseRemoteConfig.getInstance().getString("default_banner_ads_main_activity")) {
                        activity.loadBottomBanner()
                    }
                }
            }
            8 -> {
                val activity = target as BaseActivity
                try {
                    // Any failure from here on, including a cast or the insert itself, lands in
                    // the empty catch, so onPostSaved runs only after a successful insert.
                    val app = activity.applicationContext as MyApplication
                    val repo = app.repository
                    val intent = activity.extras
                    val postId = intent.getString("post_id")
                    val entry = SettingsRecordB().apply {
                        // A missing post_id throws at this line, so no row is written and
                        // onPostSaved is not called.
                        this.postId = postId!!
                        module = intent.getString("m_module", "")
                        player = intent.getString("m_module_player", "")
                        title = intent.getString("title", "")
                        duration = intent.getString("duration", "")
                        date = intent.getString("date", "")
                        // Most string fields fall back to an empty string, but format has no
                        // default and can stay null.
                        dateMillis = intent.getLong("date_millis")
                        content = intent.getString("content", "")
                        format = intent.getString("format")
                        poster = intent.getString("poster", "")
                        thumb = intent.getString("thumb", "")
                        thumbFull = intent.getString("thumbFull", "")
                        streamData = intent.getString("stream_data", "")
                        url = intent.getString("b_url", "")
                        categories = intent.getString("b_categories", "")
                        tags = intent.getString("b_tags", "")
                        badge1 = intent.getString("badge1", "")
                        badge2 = intent.getString("badge2", "")
                        badge3 = intent.getString("badge3", "")
                        // timestamp records when this save ran, not any time taken from the
                        // extras.
                        timestamp = System.currentTimeMillis()
                    }
                    // The insert and the callback both run on whatever thread executes this
                    // runnable.
                    repo.database.settingsDao().insert(entry)
                    activity.onPostSaved()
                } catch (ignored: Exception) {}
            }
            9 -> {
                val activity = target as PlayerActivity
                if (!activity.isDestroyed && !activity.isFinishing && !AppPrefs.isTemporaryHideAd(activity)) {
                    // The same module value is passed twice: once as the ad module and once to
                    // decide whether that module counts as fullscreen.
                    activity.showBannerAd(AppConfigs.getDefaultBannerAdsModule(), BaseActivity.isFullscreenAd(AppConfigs.getDefaultBannerAdsModule()))
                }
            }
            10 -> {
                val activity = target as BaseModuleActivity
                if (!activity.isDestroyed && !activity.isFinishing) {
                    // Finishing only a live activity means a second run of this task, or a run
                    // after the user has left, has no effect.
                    activity.finish()
                }
            }
            11 -> {
                val activity = target as ModuleWebViewActivity
                if (!activity.isDestroyed && !activity.isFinishing) {
                    activity.finish()
                }
            }
            12 -> {
                (target as MavListFragment).swipeRefresh?.isRefreshing = false
            }
            13 -> {
                val fragment = target as RelatedPostsFragment
                // Work is queued only while the fragment is attached and has a view model, and it
                // runs later on the view model's single-thread executor, not on the caller's
                // thread.
                if (fragment.isAdded()) {
                    val viewModel = fragment.viewModel
                    if (viewModel != null) {
                        viewModel.executors.singleThreadExecutor.execute(u1_2(viewModel, 19))
                    }
                }
            }
            14 -> {
                // Same queued work as the branch above, done for the Exo variant of the related
                // posts fragment.
                val fragment = target as RelatedPostsExoFragment
                if (fragment.isAdded()) {
                    val viewModel = fragment.viewModel
                    if (viewModel != null) {
                        viewModel.executors.singleThreadExecutor.execute(u1_2(viewModel, 19))
                    }
                }
            }
            16 -> {
                val fragment = target as MicTabsFragment
                if (fragment.isAdded() && !fragment.isRemoving()) {
                    // Acts on whatever pendingMenuItem the fragment holds when this runs, so the
                    // item must be stored before the runnable is posted.
                    fragment.handleMenuItem(fragment.pendingMenuItem)
                }
            }
            17 -> {
                val fragment = target as RelatedPostsAdFragment
                // Besides the usual guard, this is skipped while ads are temporarily hidden.
                if (fragment.isAdded() && !fragment.isRemoving() && !AppPrefs.isTemporaryHideAd(fragment.requireContext())) {
                    fragment.loadBanner()
                }
            }
            21 -> {
                val fragment = target as MubPostSearchFragment
                if (fragment.isAdded() && !fragment.isRemoving()) {
                    // Opens the bundle held in pendingBundle at run time, not at construction.
                    fragment.openPost(fragment.pendingBundle)
                }
            }
            22 -> {
                val fragment = target as SavedMuvFragment
                if (fragment.isAdded() && !fragment.isRemoving()) {
                    // pendingBundle must be set before this runs, since a null value throws here.
                    fragment.openPost(fragment.pendingBundle!!)
                }
            }
            23 -> {
                val fragment = target as IxraRenSearchFragment
                if (fragment.isAdded() && !fragment.isRemoving()) {
                    // Same deferred open as the search branch above, using this fragment's own
                    // pendingBundle.
                    fragment.openPost(fragment.pendingBundle)
                }
            }
            24 -> {
                val fragment = target as MuvGridFragment
                if (fragment.isAdded() && !fragment.isRemoving()) {
                    // pendingIntentBundle must be non-null by run time, or this line throws.
                    fragment.openPost(fragment.pendingIntentBundle!!)
                }
            }
        }
    }
}
