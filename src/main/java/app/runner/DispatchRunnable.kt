package app.runner

import androidx.appcompat.widget.u1_2
import androidx.work.impl.background.systemalarm.c_2
import ads.AdDisplayHelper
import ads.AppConfigs
import ads.AppPrefs
import app.ads.rewarded.RelatedPostsExoFragment
import app.ads.rewarded.RelatedPostsFragment
import app.config.RemoteConfig
import app.data.AppContainer
import app.entities.HistoryEntry
import app.entities.MicEntry
import app.entities.PostEntry
import app.entities.PostSearchEntity
import app.rallanor.MavListFragment
import app.listeners.BannerDetailActivity
import app.model.settings.SettingsRecordB
import app.rallanor.ArticleFragment
import app.rallanor.MavSearchFragment
import app.rallanor.MubPostListFragment
import app.rallanor.MubPostSearchFragment
import app.rallanor.RelatedPostsAdFragment
import app.playback.PlayerSession
import app.player.BaseActivity
import app.player.BaseModuleActivity
import app.player.PlayerActivity
import app.posts.PostListFragment
import app.resources.ActiveResource
import app.resources.ObserverOwner
import app.sync.PostSyncTask
import app.ui.entries.EntryListFragment
import app.ui.muv.MuvGridFragment
import app.ui.muv.IxraRenSearchFragment
import app.ui.muv.SavedMuvFragment
import com.facebook.ads.AdSize
import com.jalnenex.app.MyApplication
import com.jalnenex.app.db.AppDatabase
import com.jalnenex.app.ui.activities.MyMainActivity
import com.jalnenex.app.ui.activities.modules.ModuleWebViewActivity
import com.google.android.gms.ads.AdView
import com.ironsource.gi
import com.ironsource.mediationsdk.ISBannerSize
import com.ironsource.mediationsdk.IronSource
import com.startapp.sdk.ads.banner.Banner

/**
 * Runs one small UI, storage or ad task chosen by taskType. The target must be the type that case
 * casts to, or the cast throws ClassCastException before any work starts. Any taskType outside 0
 * to 26 goes to gi.f.
 */
class DispatchRunnable(@JvmField val target: Any, @JvmField val taskType: Int) : Runnable {
    override fun run() {
        when (taskType) {
            0 -> {
                // Each run takes one count off the tracker under its lock, so two concurrent runs
                // never read the same remaining value. With remaining at 2, the first run leaves 1
                // and the second reaches 0 and completes.
                val tracker = target as CountdownTracker
                synchronized(tracker.lock) {
                    // Once isCompleted is set, further runs leave the count unchanged.
                    if (!tracker.isCompleted) {
                        tracker.remaining -= 1L
                        val remaining = tracker.remaining
                        if (remaining <= 0L) {
                            // A count below zero means more runs arrived than were counted for.
                            // That case is reported through fail rather than as a completion.
                            if (remaining < 0L) {
                                tracker.fail(IllegalStateException())
                            } else {
                                tracker.complete()
                            }
                        }
                    }
                }
            }
            1 -> {
                val holder = target as PlayerSession
                // Once the session is released, the callback is skipped, so a task queued before
                // the release does not notify the listener.
                if (!holder.isReleased) holder.listener.onSessionReady(holder)
            }
            2 -> {
                val lifecycleObj = target as ActiveResource
                // Clearing active, cancelling the job and closing the closeable happen under one
                // lock, so other holders of the same lock never see them half done.
                synchronized(lifecycleObj.lock) {
                    lifecycleObj.active = false
                    lifecycleObj.job.cancel()
                    lifecycleObj.closeable?.close()
                }
            }
            3 -> {
                target as ObserverOwner
                // This task always fails.
                throw NullPointerException()
            }
            4 -> c_2.b(target as c_2)
            5 -> {
                val app = target as MyApplication
                try {
                    // Errors from the clear are swallowed, so a failed clear leaves the rows in
                    // place without crashing.
                    AppDatabase.getInstance(app, app.executor).lyricEntryDao().clearAll()
                } catch (ignored: Exception) {}
            }
            6 -> {
                val activity = target as BannerDetailActivity
                // Banners are added only to a live activity and never for subscribers. The remote
                // config value picks the network, and a value not matched below shows no banner.
                if (!activity.isDestroyed && !activity.isFinishing && !AppPrefs.hasSubscription(activity)) {
                    val activeFeeds = RemoteConfig.instance().getString("default_banner_ads_fullscreen_feeds")
                    when (activeFeeds) {
                        "startIO" -> {
                            val banner = Banner(activity)
                            activity.startAppBanner = banner
                            AdDisplayHelper.showStartAppBanner(activity, banner)
                        }
                        "ironSource" -> {
                            val placement = AppConfigs.getIronSourceBannerPlacement()
                            val banner = IronSource.createBanner(activity, ISBannerSize.BANNER)
                            activity.ironSourceBanner = banner
                            AdDisplayHelper.showIronSourceBanner(activity, banner, placement)
                        }
                        "admob" -> {
                            activity.adMobView = AdView(activity)
                            val adUnitId = AppConfigs.getAdMobBannerId()
                            AdDisplayHelper.showAdMobBanner(activity, activity.adMobView, adUnitId)
                        }
                        "facebook" -> {
                            val placementId = AppConfigs.getFacebookBannerId()
                            val size = AdSize.BANNER_HEIGHT_50
                            val banner = com.facebook.ads.AdView(activity, placementId, size)
                            activity.facebookAdView = banner
                            AdDisplayHelper.showFacebookBanner(activity, banner)
                        }
                    }
                }
            }
            7 -> {
                val activity = target as MyMainActivity
                if (!activity.isDestroyed && !activity.isFinishing) {
                    // The top and bottom slots are read from separate keys, and each loads only
                    // when its own key names ironSource.
                    if ("ironSource" == RemoteConfig.instance().getString("default_banner_ads_main_activity_top")) {
                        activity.loadIronSourceTopBanner()
                    }
                    if ("ironSource" == RemoteConfig.instance().getString("default_banner_ads_main_activity")) {
                        activity.loadIronSourceBottomBanner()
                    }
                }
            }
            8 -> {
                val activity = target as BaseActivity
                try {
                    val app = activity.applicationContext as MyApplication
                    val repo = app.repository
                    val intent = activity.extras
                    // Unlike most fields, post_id and format are read without a fallback value.
                    val postId = intent.getString("post_id")
                    val entry = SettingsRecordB().apply {
                        text = postId
                        module = intent.getString("m_module", "")
                        modulePlayer = intent.getString("m_module_player", "")
                        title = intent.getString("title", "")
                        duration = intent.getString("duration", "")
                        date = intent.getString("date", "")
                        dateMillis = intent.getLong("date_millis")
                        content = intent.getString("content", "")
                        format = intent.getString("format")
                        poster = intent.getString("poster", "")
                        thumb = intent.getString("thumb", "")
                        thumbFull = intent.getString("thumbFull", "")
                        streamData = intent.getString("stream_data", "")
                        bUrl = intent.getString("b_url", "")
                        bCategories = intent.getString("b_categories", "")
                        bTags = intent.getString("b_tags", "")
                        badge1 = intent.getString("badge1", "")
                        badge2 = intent.getString("badge2", "")
                        badge3 = intent.getString("badge3", "")
                        // The timestamp records when the entry is saved, not the post's own date.
                        timestamp = System.currentTimeMillis()
                    }
                    (repo.database as AppDatabase).recordBDaoMethodsD().insert(entry)
                    // This runs only after the insert returns. Any exception from reading extras
                    // or inserting skips it and is swallowed.
                    activity.notifyPostSaved()
                } catch (ignored: Exception) {}
            }
            9 -> {
                val activity = target as PlayerActivity
                // The banner is also skipped while ads are temporarily hidden.
                if (!activity.isDestroyed && !activity.isFinishing && !AppPrefs.isTemporaryHideAd(activity)) {
                    activity.setBannerAd(AppConfigs.getDefaultBannerAdsModule(), false)
                }
            }
            10 -> {
                val activity = target as BaseModuleActivity
                if (!activity.isDestroyed && !activity.isFinishing) {
                    // The guard keeps a task posted earlier from calling finish on an activity
                    // that is already finishing or destroyed.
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
                (target as MavListFragment).swipeRefreshLayout?.isRefreshing = false
            }
            13 -> {
                val fragment = target as RelatedPostsFragment
                if (fragment.G()) {
                    val viewModel = fragment.viewModel
                    if (viewModel != null) {
                        // The work goes to the view model's io executor instead of running on the
                        // calling thread. Nothing is queued when the view model is null.
                        viewModel.executors.io.execute(u1_2(viewModel, 19))
                    }
                }
            }
            14 -> {
                val fragment = target as RelatedPostsExoFragment
                if (fragment.G()) {
                    val viewModel = fragment.viewModel
                    if (viewModel != null) {
                        viewModel.executors.io.execute(u1_2(viewModel, 19))
                    }
                }
            }
            15 -> {
                val fragment = target as PostListFragment
                // Most fragment cases share this guard: the action runs only when G() is true and
                // m is false.
                if (fragment.G() && !fragment.m) {
                    fragment.loadPosts(fragment.itemData)
                }
            }
            16 -> {
                val fragment = target as EntryListFragment
                if (fragment.G() && !fragment.m) {
                    fragment.openModule(fragment.bundle)
                }
            }
            17 -> {
                val fragment = target as RelatedPostsAdFragment
                // Besides the shared guard, this is skipped while ads are temporarily hidden for
                // the context from e0().
                if (fragment.G() && !fragment.m && !AppPrefs.isTemporaryHideAd(fragment.e0())) {
                    fragment.setAdmobBanner()
                }
            }
            18 -> {
                val fragment = target as ArticleFragment
                if (fragment.G() && !fragment.m) {
                    fragment.handleMenuItem(fragment.itemData)
                }
            }
            19 -> {
                (target as MubPostListFragment).swipeRefreshLayout?.isRefreshing = true
            }
            20 -> {
                val fragment = target as MavSearchFragment
                if (fragment.G() && !fragment.m) {
                    fragment.loadRelatedPosts(fragment.itemData)
                }
            }
            21 -> {
                val fragment = target as MubPostSearchFragment
                if (fragment.G() && !fragment.m) {
                    fragment.launchLatestSeason(fragment.bundle)
                }
            }
            22 -> {
                val fragment = target as SavedMuvFragment
                if (fragment.G() && !fragment.m) {
                    fragment.launchSeasonBatching(fragment.bundle)
                }
            }
            23 -> {
                val fragment = target as IxraRenSearchFragment
                if (fragment.G() && !fragment.m) {
                    fragment.launchOrNavigateSeason(fragment.bundle)
                }
            }
            24 -> {
                val fragment = target as MuvGridFragment
                if (fragment.G() && !fragment.m) {
                    fragment.launchPlaylist(fragment.intentBundle)
                }
            }
            25 -> {
                val task = target as PostSyncTask
                val container = task.container
                try {
                    // If the key is missing, postId can be null, and it is passed to the lookup as
                    // is.
                    val postId = task.extras.getString("post_id")
                    val database = container.database as AppDatabase
                    val existing = database.postEntryDao().getByPostId(postId)
                    // Only rebuild when the post store exists but holds nothing for this post
                    if (existing != null && existing.isEmpty()) {
                        val entries = ArrayList<PostEntry>()
                        val historyEntries = database.historyEntryDao().getAll()
                        val micEntries = database.micEntryDao().getAll()
                        val searchEntities = database.postSearchEntityDao().getAll()
                        // The sources are tried in order: history, then mic, then search. Only the
                        // first non-empty one is copied, and later ones are ignored even if they
                        // hold rows.
                        if (historyEntries != null && !historyEntries.isEmpty()) {
                            for (i in historyEntries.indices) {
                                try {
                                    // Each row is copied in its own try, so a row that fails to
                                    // cast or copy is skipped without losing the rest. For
                                    // example, five history rows with one failure give four
                                    // entries.
                                    val source = historyEntries[i] as HistoryEntry
                                    val entry = PostEntry()
                                    entry.postId = source.postId
                                    entry.module = source.module
                                    entry.modulePlayer = source.modulePlayer
                                    entry.title = source.title
                                    entry.date = source.date
                                    entry.dateMillis = source.dateMillis
                                    entry.content = source.content
                                    entry.format = source.format
                                    entry.duration = source.duration
                                    entry.poster = source.poster
                                    entry.thumb = source.thumb
                                    entry.thumbFull = source.thumbFull
                                    entry.streamData = source.streamData
                                    entry.bUrl = source.bUrl
                                    entry.bCategories = source.bCategories
                                    entry.bTags = source.bTags
                                    entry.timestamp = source.timestamp
                                    entries.add(entry)
                                } catch (ignored: Exception) {}
                            }
                        } else if (micEntries != null && !micEntries.isEmpty()) {
                            for (i in micEntries.indices) {
                                try {
                                    val source = micEntries[i] as MicEntry
                                    val entry = PostEntry()
                                    entry.postId = source.postId
                                    entry.module = source.module
                                    entry.modulePlayer = source.modulePlayer
                                    entry.title = source.title
                                    entry.date = source.date
                                    entry.dateMillis = source.dateMillis
                                    entry.content = source.content
                                    entry.format = source.format
                                    entry.duration = source.duration
                                    entry.poster = source.poster
                                    entry.thumb = source.thumb
                                    entry.thumbFull = source.thumbFull
                                    entry.streamData = source.streamData
                                    entry.bUrl = source.bUrl
                                    entry.bCategories = source.bCategories
                                    entry.bTags = source.bTags
                                    entry.timestamp = source.timestamp
                                    entries.add(entry)
                                } catch (ignored: Exception) {}
                            }
                        } else if (searchEntities != null && !searchEntities.isEmpty()) {
                            for (i in searchEntities.indices) {
                                try {
                                    val source = searchEntities[i] as PostSearchEntity
                                    val entry = PostEntry()
                                    entry.postId = source.postId
                                    entry.module = source.module
                                    entry.modulePlayer = source.modulePlayer
                                    entry.title = source.title
                                    entry.date = source.date
                                    entry.dateMillis = source.dateMillis
                                    entry.content = source.content
                                    entry.format = source.format
                                    entry.duration = source.duration
                                    entry.poster = source.poster
                                    entry.thumb = source.thumb
                                    entry.thumbFull = source.thumbFull
                                    entry.streamData = source.streamData
                                    entry.bUrl = source.bUrl
                                    entry.bCategories = source.bCategories
                                    entry.bTags = source.bTags
                                    entry.timestamp = source.timestamp
                                    entries.add(entry)
                                } catch (ignored: Exception) {}
                            }
                        }
                        // insertAll is never called with an empty list, such as when every row
                        // failed.
                        if (!entries.isEmpty()) {
                            (container.database as AppDatabase).postEntryDao().insertAll(entries)
                        }
                    }
                } catch (ignored: Exception) {}
            }
            26 -> {
                // Unlike the other database cases, exceptions here are not caught and propagate
                // out of run.
                val dao = target as AppContainer
                (dao.database as AppDatabase).channelsEntryDao().clearAll()
            }
            else -> gi.f(target as gi)
        }
    }
}
