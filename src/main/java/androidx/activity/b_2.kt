/*
 * Runs one of many small UI or database jobs, picked by an integer task id, on the object passed
 * as target. The caller must pair each id with a target of the matching type, because every branch
 * casts target with an unchecked `as`, and a mismatch throws ClassCastException from run(). Some
 * branches only schedule more work: cases 18 and 19 post a new b_2 with id 28 onto a view model's
 * single-thread executor, so the database copy in case 28 runs on that executor's thread. UI
 * branches mostly return early when the activity is destroyed or finishing, or the fragment is not
 * added, so a late job does nothing. Most database branches wrap their work in a try block that
 * discards any exception.
 */
package androidx.activity

import android.text.TextUtils
import android.view.View

import com.facebook.ads.AdSize
import com.jalnenex.app.StartActivity
import com.jalnenex.app.db.AppDatabase
import com.jalnenex.app.ui.activities.MyWebViewActivity
import com.jalnenex.app.ui.activities.feed.EntryDetailActivity
import com.google.android.gms.ads.AdView
import com.ironsource.mediationsdk.ISBannerSize
import com.ironsource.mediationsdk.IronSource
import com.startapp.sdk.ads.banner.Banner

import java.util.concurrent.Executors

import ads.ActivityUtils
import ads.AdDisplayHelper
import ads.AppConfigs
import ads.AppPrefs

import app.player.BaseActivity
import app.player.BaseModuleActivity
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import app.ui.entries.EntryDetailFragment
import app.ui.entries.EntryListFragment
import app.ads.RelatedAdsFragment
import mic.ui.RecentMicFragment
import app.rallanor.RelatedPostsAdFragment
import app.rallanor.MavListFragment
import app.ui.muv.MuvGridFragment
import app.ui.fragments.YoutubeSearchFragment
import app.viewmodel2.RelatedPostsViewModel
import data.AppContainer
import androidx.appcompat.widget.t1_2
import viewmodels.VideoListViewModel
import entity.MubPost
import entity.MubPostRecord
import entity.MubPostItem
import app.rallanor.RelatedPostsFragment
import com.jalnenex.app.MyApplication
import android.os.BaseBundle
import android.os.Handler
import android.os.Looper
import android.os.RemoteException
import records.RecordItem
import android.content.Context
import app.ui.muv.RelatedMuvFragment
import app.ui.muv.MuvRelatedFragment

/**
 * Holds the object a job acts on and the id that picks the job. Both are fixed at construction, so
 * the same instance repeats the same job each time it is posted.
 */
public class b_2 public constructor(@JvmField val target: Any, @JvmField val taskId: Int) : Runnable {
    override fun run() {
        // Ids 15, 20 and 22, and any unlisted id such as 0 or 30, fall through to the else branch,
        // which treats target as a VideoListViewModel.
        when (taskId) {
            8 -> {
                val activity = target as StartActivity;
                // A splash callback that fires after the screen has closed stops here, before the
                // first-run flag is cleared.
                if (activity.isDestroyed() || activity.isFinishing()) return
                // apply() updates the in-memory preferences at once and writes to disk in the
                // background, so later reads in the same process already see false.
                androidx.preference.PreferenceManager.getDefaultSharedPreferences(activity)
                    .edit().putBoolean("is_splash_delay_first_run", false).apply()
                // The activity is wrapped in the holder and read back from it. The
                // destroyed/finishing test is then repeated on the activity read back before any
                // background work starts.
                val activityRef = StartActivity.ActivityHolder(activity)
                try {
                    val mainActivity = activityRef.activityRef.get() as StartActivity?
                    if (mainActivity == null || mainActivity.isDestroyed() || mainActivity.isFinishing()) return
                    // A new single-thread executor runs the TaskRunnable with id 6. Calling
                    // shutdown() right after execute() still lets the queued task finish, then the
                    // thread ends, so the executor does not outlive the job. Any exception from
                    // this setup is swallowed and the branch returns.
                    val executor = Executors.newSingleThreadExecutor()
                    val initTask = app.dispatch.TaskRunnable(activityRef, 6, mainActivity)
                    executor.execute(initTask)
                    executor.shutdown()
                } catch (ignore: Exception) {
                }
                return
            }
            9 -> {
                var activity = target as MyWebViewActivity;
                // Check if activity is destroyed
                if (activity.isDestroyed() || activity.isFinishing()) return
                // Subscribers get no banner in either slot. The same check is repeated before the
                // bottom slot.
                if (AppPrefs.hasSubscription(activity)) return
                // This remote-config value picks the ad network for the top slot. Any value other
                // than the four listed leaves the top slot without a banner.
                when (FirebaseRemoteConfig.getInstance().getString("default_banner_ads_webview_top")) {
                    "startIO" -> {
                        activity.topStartAppBanner = Banner(activity)
                        AdDisplayHelper.showStartAppBanner(
                            activity,
                            activity.topStartAppBanner,
                            false
                        )
                    }

                    "ironSource" -> {
                        // The webview-specific id from remote config takes priority.
                        // TextUtils.isEmpty falls back to the app-wide id from AppConfigs when the
                        // remote value is null or empty.
                        var bannerId = FirebaseRemoteConfig.getInstance().getString("ironSource_banner_id_webview")
                        if (TextUtils.isEmpty(bannerId)) bannerId = AppConfigs.getIronSourceBannerId()
                        // ActivityUtils.isTablet picks ISBannerSize.LARGE on tablets and
                        // ISBannerSize.BANNER on phones.
                        val b =
                            if (ActivityUtils.isTablet(activity)
                            ) ISBannerSize.LARGE
                            else ISBannerSize.BANNER
                        // The banner is stored in an activity field, not a local, so the activity
                        // still holds it after this job returns.
                        activity.topIronSourceBanner = IronSource.createBanner(activity, b)
                        // Each top-slot call passes false as the last argument, while each
                        // bottom-slot call further down passes true.
                        AdDisplayHelper.showIronSourceBanner(
                            activity,
                            activity.topIronSourceBanner,
                            bannerId,
                            false
                        )
                    }

                    "admob" -> {
                        // The AdMob view is created before its id is read. The id goes to
                        // showAdmobBanner rather than being set on the view here.
                        activity.topAdView = AdView(activity)
                        var adId =
                            FirebaseRemoteConfig.getInstance().getString("admob_banner_id_webview")
                        if (TextUtils.isEmpty(adId)) adId = AppConfigs.getAdmobBannerId()
                        AdDisplayHelper.showAdmobBanner(
                            activity,
                            activity.topAdView,
                            adId,
                            false
                        )
                    }

                    "facebook" -> {
                        var realBannerId =
                            FirebaseRemoteConfig.getInstance().getString("facebook_banner_id_webview")
                        if (TextUtils.isEmpty(realBannerId)) realBannerId =
                            AppConfigs.getFacebookBannerId()
                        // The Facebook sizes are banner heights: 90 on tablets and 50 on phones.
                        // Id and size are fixed by the AdView constructor, so showFacebookBanner
                        // receives only the view.
                        val size = if (ActivityUtils.isTablet(activity)
                        ) AdSize.BANNER_HEIGHT_90
                        else AdSize.BANNER_HEIGHT_50
                        activity.topFacebookAdView =
                            com.facebook.ads.AdView(activity, realBannerId, size)
                        AdDisplayHelper.showFacebookBanner(
                            activity,
                            activity.topFacebookAdView,
                            false
                        )
                    }
                }
                // Repeats the subscription check. While the subscription state is unchanged this
                // never returns, because the first check would already have returned.
                if (AppPrefs.hasSubscription(activity)) return

                // The bottom slot reads a different selector key from the top slot, so the two
                // banners can come from different networks or one can be missing.
                when (FirebaseRemoteConfig.getInstance().getString("default_banner_ads_webview")) {
                    "startIO" -> {
                        activity.bottomStartAppBanner = Banner(activity)
                        AdDisplayHelper.showStartAppBanner(
                            activity,
                            activity.bottomStartAppBanner,
                            true
                        )
                    }

                    "ironSource" -> {
                        // Uses the same id key as the top slot, so both slots of one network share
                        // the same unit id and the same AppConfigs fallback.
                        var b = FirebaseRemoteConfig.getInstance().getString("ironSource_banner_id_webview")
                        if (TextUtils.isEmpty(b)) b = AppConfigs.getIronSourceBannerId()
                        val size =
                            if (ActivityUtils.isTablet(activity)
                            ) ISBannerSize.LARGE
                            else ISBannerSize.BANNER
                        activity.bottomIronSourceBanner = IronSource.createBanner(activity, size)
                        AdDisplayHelper.showIronSourceBanner(
                            activity,
                            activity.bottomIronSourceBanner,
                            b,
                            true
                        )
                    }

                    "admob" -> {
                        activity.bottomAdView = AdView(activity)
                        var c = FirebaseRemoteConfig.getInstance()
                            .getString("admob_banner_id_webview")
                        if (TextUtils.isEmpty(c)) c = AppConfigs.getAdmobBannerId()
                        AdDisplayHelper.showAdmobBanner(
                            activity,
                            activity.bottomAdView,
                            c,
                            true
                        )
                    }

                    "facebook" -> {
                        var f = FirebaseRemoteConfig.getInstance()
                            .getString("facebook_banner_id_webview")
                        if (TextUtils.isEmpty(f)) f = AppConfigs.getFacebookBannerId()
                        val size = if (ActivityUtils.isTablet(activity)
                        ) AdSize.BANNER_HEIGHT_90
                        else AdSize.BANNER_HEIGHT_50
                        activity.bottomFacebookAdView =
                            com.facebook.ads.AdView(activity, f, size)
                        AdDisplayHelper.showFacebookBanner(
                            activity,
                            activity.bottomFacebookAdView,
                            true
                        )
                    }
                }
            }
            10 -> {
                val a = target as EntryDetailActivity;
                // Skipped when the activity is already closing, so a second posted job does not
                // call finish() again on a finishing activity.
                if (!a.isDestroyed() && !a.isFinishing()) a.finish()
            }
            11 -> {
                val main = target as BaseActivity
                try {
                    // The repository comes from the application object. If the application is not
                    // a MyApplication, the cast throws and the catch below drops the whole save.
                    val container = (main.getApplicationContext() as MyApplication).getRepository()
                    val bundle: BaseBundle = main.extras
                    val postId = bundle.getString("post_id")
                    val recentPost = RecordItem()
                    // A missing post_id makes postId!! throw. The catch then discards the record,
                    // and onPostSaved() is never called.
                    recentPost.postId = postId!!
                    // Missing string extras default to an empty string. The exception is format,
                    // which has no default and stays null when absent.
                    recentPost.module = bundle.getString("m_module", "")
                    recentPost.player = bundle.getString("m_module_player", "")
                    recentPost.title = bundle.getString("title", "")
                    recentPost.duration = bundle.getString("duration", "")
                    recentPost.date = bundle.getString("date", "")
                    // getLong returns 0 when date_millis is absent, so such a record stores 0 as
                    // its date.
                    recentPost.dateMillis = bundle.getLong("date_millis")
                    recentPost.content = bundle.getString("content", "")
                    recentPost.format = bundle.getString("format")
                    recentPost.poster = bundle.getString("poster", "")
                    recentPost.thumb = bundle.getString("thumb", "")
                    recentPost.thumbFull = bundle.getString("thumbFull", "")
                    recentPost.streamData = bundle.getString("stream_data", "")
                    recentPost.url = bundle.getString("b_url", "")
                    recentPost.categories = bundle.getString("b_categories", "")
                    recentPost.tags = bundle.getString("b_tags", "")
                    recentPost.badge1 = bundle.getString("badge1", "")
                    recentPost.badge2 = bundle.getString("badge2", "")
                    recentPost.badge3 = bundle.getString("badge3", "")
                    // timestamp records when the post was saved here. It is separate from
                    // dateMillis, which comes from the extras.
                    recentPost.timestamp = System.currentTimeMillis()
                    // onPostSaved() is reached only after insert returns without throwing. The
                    // insert runs on whatever thread runs this job.
                    container.database.recordDao().insert(recentPost)
                    main.onPostSaved()
                } catch (ex: Exception) {
                }
            }
            12 -> {
                var activity = target as BaseModuleActivity;
                if (activity.isDestroyed() || activity.isFinishing()) return
                // A temporary ad-hide preference skips the banner, just as a destroyed or
                // finishing activity does.
                if (AppPrefs.isTemporaryHideAd(activity)) return
                val module = activity.getBannerModule()
                // The module chosen by the activity decides which banner is shown. Through
                // isFullscreenAd, the same module also decides the second argument.
                activity.showBannerAd(module, BaseActivity.isFullscreenAd(module))
            }
            13 -> {
                val detailFragment = target as EntryDetailFragment;
                // invalidateOptionsMenu makes the host activity rebuild its options menu, so
                // onPrepareOptionsMenu runs again.
                detailFragment.requireActivity().invalidateOptionsMenu()
            }
            14 -> {
                // Stops the refresh spinner. A null swipeRefresh is ignored.
                val swipeLayout = (target as EntryListFragment).swipeRefresh
                if (swipeLayout != null) swipeLayout.setRefreshing(false)
            }
            16 -> {
                val relatedFragment = target as RelatedAdsFragment;
                if (!relatedFragment.isAdded() || relatedFragment.isRemoving()) return
                // Ads are loaded only if the fragment is added, not removing, and has no subscription.
                if (AppPrefs.hasSubscription(relatedFragment.requireContext())) return
                relatedFragment.loadAds()
            }
            17 -> {
                val recentFragment = target as RecentMicFragment;
                if (recentFragment.isAdded() && !recentFragment.isRemoving()) {
                    // pendingBundle is opened only while the fragment is added and not removing.
                    // Otherwise it is left as it was.
                    recentFragment.openPost(recentFragment.pendingBundle)
                }
            }
            18 -> {
                val relatedPostsAdFragment = target as RelatedPostsAdFragment;
                if (relatedPostsAdFragment.isAdded()) {
                    // Nothing is scheduled when the fragment is not added or its view model is
                    // null. Otherwise case 28 runs on the view model's single-thread executor,
                    // after any jobs already queued there.
                    val relatedPostsAdViewModel = relatedPostsAdFragment.viewModel
                    if (relatedPostsAdViewModel != null) {
                        relatedPostsAdViewModel.pagingExecutors.singleThreadExecutor.execute(
                            b_2(
                                relatedPostsAdViewModel,
                                28
                            )
                        )
                    }
                }
            }
            19 -> {
                val relatedPostsFragment = target as RelatedPostsFragment;
                // Nothing is scheduled when isAdded() is false or the view model is null.
                if (relatedPostsFragment.isAdded()) {
                    val relatedPostsViewModel = relatedPostsFragment.viewModel
                    if (relatedPostsViewModel != null) {
                        relatedPostsViewModel.pagingExecutors.singleThreadExecutor.execute(
                            b_2(
                                relatedPostsViewModel,
                                28
                            )
                        )
                    }
                }
            }
            21 -> {
                val mavFragment = target as MavListFragment;
                if (mavFragment.isAdded() && !mavFragment.isRemoving()) {
                    // Mirrors case 17 for MavListFragment: pendingBundle is opened only while the
                    // fragment is added and not removing.
                    mavFragment.openPost(mavFragment.pendingBundle)
                }
            }
            23 -> {
                val relatedMuvFragment = target as RelatedMuvFragment;
                if (relatedMuvFragment.isAdded()) {
                    // When the fragment is added and its view model is non-null, a t1_2 with that
                    // view model and id 27 is queued on the view model's single-thread executor.
                    val mubView = relatedMuvFragment.viewModel
                    if (mubView != null) {
                        mubView.executors.singleThreadExecutor.execute(
                            t1_2(
                                mubView,
                                27
                            )
                        )
                    }
                }
            }
            24 -> {
                val relatedFragment = target as MuvRelatedFragment;
                if (relatedFragment.isAdded()) {
                    // Schedules the same t1_2 job as case 23, but takes the view model from
                    // relatedViewModel instead of viewModel.
                    val mubPostViewModel = relatedFragment.relatedViewModel
                    if (mubPostViewModel != null) {
                        mubPostViewModel.executors.singleThreadExecutor.execute(
                            t1_2(
                                mubPostViewModel,
                                27
                            )
                        )
                    }
                }
            }
            25 -> {
                val muvView = (target as MuvGridFragment).swipeRefresh
                // Starts the refresh spinner, the reverse of case 14. A null swipeRefresh is
                // ignored.
                if (muvView != null) muvView.setRefreshing(true)
            }
            26 -> {
                val view = target as YoutubeSearchFragment;
                // GONE removes the bar from layout as well as hiding it. Nothing happens when
                // loadMoreBar is null.
                if (view.loadMoreBar != null) view.loadMoreBar!!.visibility = View.GONE
            }
            // Deletes every notification row. This branch has no try block, so a database error
            // propagates out of run().
            27 -> {
                (target as AppContainer).database.notificationDao().deleteAll()
            }
            28 -> {
                val relatedPostsViewModel = target as RelatedPostsViewModel
                val container = relatedPostsViewModel.container
                try {
                    val postId = relatedPostsViewModel.arguments.getString("post_id")
                    val database = container.database as AppDatabase
                    val records = database.albumDao().getByPostId(postId)
                    // The copy runs only when getByPostId returns a non-null, empty list, meaning
                    // no album rows are stored for this post.
                    if (records != null && records.isEmpty()) {
                        val albums: MutableList<MubPost?> = ArrayList<MubPost?>()
                        // videos holds trackDao rows, trackDao holds videoDao rows, and videos2
                        // holds artistDao rows. All three lists are fetched, even though at most
                        // one is used.
                        val videos = database.trackDao().getAll()
                        val trackDao = database.videoDao().getAll()
                        val videos2 = database.artistDao().getAll()
                        // Only the first non-empty source is copied, checked in the order track,
                        // video, artist. For example, 3 track rows and 5 video rows give 3 MubPost
                        // objects, and the video rows are ignored.
                        if (videos != null && !videos.isEmpty()) {
                            for (j in videos.indices) {
                                try {
                                    // A row that fails the cast is skipped by the inner catch, and
                                    // the loop goes on. For example, 5 rows with one bad row give
                                    // 4 posts.
                                    val result = videos[j] as MubPostRecord
                                    val mubPost: MubPost = MubPost()
                                    mubPost.postId = result.postId
                                    mubPost.module = result.module
                                    mubPost.player = result.player
                                    mubPost.title = result.title
                                    mubPost.date = result.date
                                    mubPost.dateMillis = result.dateMillis
                                    mubPost.content = result.content
                                    mubPost.format = result.format
                                    mubPost.duration = result.duration
                                    mubPost.poster = result.poster
                                    mubPost.thumb = result.thumb
                                    mubPost.thumbFull = result.thumbFull
                                    mubPost.streamData = result.streamData
                                    mubPost.url = result.url
                                    mubPost.categories = result.categories
                                    mubPost.tags = result.tags
                                    // timestamp is copied from the source row rather than set to
                                    // the current time, unlike the record built in case 11.
                                    mubPost.timestamp = result.timestamp
                                    albums.add(mubPost)
                                } catch (e: Exception) {
                                }
                            }
                        } else if (trackDao != null && !trackDao.isEmpty()) {
                            for (l in trackDao.indices) {
                                try {
                                    val record = trackDao[l] as MubPostItem
                                    val mubPost: MubPost = MubPost()
                                    mubPost.postId = record.postId
                                    mubPost.module = record.module
                                    mubPost.player = record.player
                                    mubPost.title = record.title
                                    mubPost.date = record.date
                                    mubPost.dateMillis = record.dateMillis
                                    mubPost.content = record.content
                                    mubPost.format = record.format
                                    mubPost.duration = record.duration
                                    mubPost.poster = record.poster
                                    mubPost.thumb = record.thumb
                                    mubPost.thumbFull = record.thumbFull
                                    mubPost.streamData = record.streamData
                                    mubPost.url = record.url
                                    mubPost.categories = record.categories
                                    mubPost.tags = record.tags
                                    mubPost.timestamp = record.timestamp
                                    albums.add(mubPost)
                                } catch (e: Exception) {
                                }
                            }
                        } else if (videos2 != null && !videos2.isEmpty()) {
                            for (i in videos2.indices) {
                                try {
                                    // Archive rows are copied with the same field-by-field mapping
                                    // as the track and video rows above.
                                    val record = videos2[i] as entity.MubPostArchive
                                    val mubPost: MubPost = MubPost()
                                    mubPost.postId = record.postId
                                    mubPost.module = record.module
                                    mubPost.player = record.player
                                    mubPost.title = record.title
                                    mubPost.date = record.date
                                    mubPost.dateMillis = record.dateMillis
                                    mubPost.content = record.content
                                    mubPost.format = record.format
                                    mubPost.duration = record.duration
                                    mubPost.poster = record.poster
                                    mubPost.thumb = record.thumb
                                    mubPost.thumbFull = record.thumbFull
                                    mubPost.streamData = record.streamData
                                    mubPost.url = record.url
                                    mubPost.categories = record.categories
                                    mubPost.tags = record.tags
                                    mubPost.timestamp = record.timestamp
                                    albums.add(mubPost)
                                } catch (e: Exception) {
                                }
                            }
                        }
                        // insertAll runs once with the whole list. An empty list, such as when
                        // every cast failed, writes nothing. Any failure here is swallowed by the
                        // outer catch.
                        if (!albums.isEmpty()) (container.database as AppDatabase).albumDao().insertAll(albums)
                    }
                } catch (e: Exception) {
                }
            }
            else -> {
                // The cast runs before the try, so a target of another type throws from run().
                // Only the work inside the try is guarded.
                val videoListViewModel = target as VideoListViewModel
                try {
                    val repository = videoListViewModel.appContainer
                    val db =
                        repository.database as AppDatabase
                    // Clears every row of the image table. Any failure, including the cast of
                    // database to AppDatabase, is swallowed.
                    db.imageDao().deleteAll()
                } catch (ignored: Exception) {
                }
            }
        }
    }

}
