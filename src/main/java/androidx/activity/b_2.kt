package androidx.activity

import android.content.Context
import android.os.BaseBundle
import android.os.Handler
import android.os.Looper
import android.os.RemoteException
import android.text.TextUtils
import android.util.Log
import android.view.View

import androidx.appcompat.widget.t1_2
import androidx.preference.e_2
import androidx.work.impl.background.systemalarm.c_2

import com.facebook.ads.AdSize
import com.jalnenex.app.MyApplication
import com.jalnenex.app.StartActivity
import com.jalnenex.app.db.AppDatabase
import com.jalnenex.app.ui.activities.MyWebViewActivity
import com.jalnenex.app.ui.activities.feed.EntryDetailActivity
import com.google.android.gms.ads.AdView
import com.ironsource.mediationsdk.ISBannerSize
import com.ironsource.mediationsdk.IronSource
import com.startapp.sdk.ads.banner.Banner

import d2.c0_2

import java.util.concurrent.Executors

import n0.m_2

import app.ui.listeners.r

import ads.ActivityUtils
import ads.AdDisplayHelper
import ads.AppConfigs
import ads.AppPrefs

import app.player.BaseActivity
import app.player.BaseModuleActivity
import config.RemoteConfig
import app.ui.entries.EntryDetailFragment
import app.ui.entries.EntryListFragment
import posts.PostsFragment
import app.ads.RelatedAdsFragment
import mic.ui.RecentMicFragment
import app.rallanor.RelatedPostsAdFragment
import mav.RelatedPostsFragment
import mav.PostsFeedFragment
import app.rallanor.MavListFragment
import mav.MavFeedFragment
import app.ui.muv.RelatedMuvFragment
import app.ui.muv.MuvRelatedFragment
import app.ui.muv.MuvGridFragment
import app.ui.fragments.YoutubeSearchFragment
import app.viewmodel2.RelatedPostsViewModel
import videos.VideoListViewModel
import data.AppContainer
import model.MubPost
import model.MubPostRecord
import model.MubPostItem
import model.MubPostArtist
import recent.RecentPost

/**
 * One Runnable type carries many unrelated tasks. taskId picks the branch, and target must be the
 * exact type that branch casts to, or run() throws ClassCastException. Any id not listed falls to
 * the last branch, which expects a VideoListViewModel.
 */
public class b_2 public constructor(@JvmField val target: Any, @JvmField val taskId: Int) : Runnable {
    override fun run() {
        // Each branch must match the type posted with its id. Ids 18 and 19 post task 28 onto a
        // disk executor, so 28 runs off the caller's thread.
        when (taskId) {
            0 -> (target as ComponentActivity).invalidateOptionsMenu()
            1 -> {
                val bVar = target as androidx.emoji2.text.l_2.b_2
                // When bVar.h is null, nothing would receive the result, so the fetch is skipped
                // entirely.
                synchronized(bVar.d) {
                    if (bVar.h == null) return
                }
                try {
                    val fontRequestResult = bVar.d()
                    val status = fontRequestResult.e
                    if (status == 2) {
                        synchronized(bVar.d) {
                        }
                    }
                    // Any non-zero status, including 2 handled just above, is thrown into the
                    // catch block below. That block reports it through bVar.h and then calls
                    // bVar.b().
                    if (status != 0 /* success */) {
                        throw RuntimeException(
                            "fetchFonts result is not OK. (" + status + ")"
                        )
                    }
                    // Each m0.k_2.a_2.a(...) is paired with its own b() in a finally, so both
                    // sections are closed even when opening the file or building the metadata
                    // throws.
                    val emojiCompat = try {
                        m0.k_2.a_2.a("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface")
                        val context = bVar.a
                        val fontInfos = arrayOf<m_2>(fontRequestResult)
                        val typeface = i0.e_2.a.b(context, fontInfos, 0)
                        val byteBuffer = i0.m_2.e(bVar.a, fontRequestResult.a)
                        // A null buffer or typeface becomes an exception, so it takes the same
                        // failure path as a bad status.
                        if (byteBuffer == null || typeface == null) throw RuntimeException("Unable to open file.")
                        try {
                            m0.k_2.a_2.a("EmojiCompat.MetadataRepo.create")
                            androidx.emoji2.text.n_2(
                                typeface,
                                androidx.emoji2.text.m_2.a(byteBuffer)
                            )
                        } finally {
                            m0.k_2.a_2.b()
                        }
                    } finally {
                        m0.k_2.a_2.b()
                    }
                    // bVar.h is read again under bVar.d rather than reused from the first check,
                    // so the callback present now is the one notified. If it is null, the result
                    // is dropped.
                    synchronized(bVar.d) {
                        val initCallback = bVar.h
                        initCallback?.b(emojiCompat)
                    }
                    // bVar.b() runs after both the success and the failure path.
                    bVar.b()
                } catch (t: Throwable) {
                    // Throwable is caught, so errors as well as exceptions reach the callback
                    // instead of escaping the task.
                    synchronized(bVar.d) {
                        val initCallback = bVar.h
                        initCallback?.a(t)
                    }
                    bVar.b()
                }
            }
            // Only sets the flag F on the target. It does not act on it.
            2 -> (target as c0_2).F = true
            3 -> {
                val b = target as androidx.media3.ui.b_2
                // Passes false to f(). This is the only call made on the target.
                b.f(false)
            }
            4 -> (target as r).n.start()
            5 -> {
                val jVar = target as b4.j_2
                try {
                    val multiInstance = jVar.f
                    // Registration happens only when jVar.f is set. jVar.e must already be
                    // assigned, or the UninitializedPropertyAccessException escapes, because only
                    // RemoteException is caught.
                    if (multiInstance != null) {
                        jVar.d = multiInstance.x0(jVar.g, jVar.a)
                        jVar.b.a(jVar.e ?: throw UninitializedPropertyAccessException("lateinit property observer has not been initialized"))
                    }
                } catch (t: RemoteException) {
                    // On a RemoteException, jVar.d keeps its previous value and the task continues
                    // without registration.
                    Log.w("ROOM", "Cannot register multi-instance invalidation callback", t)
                }
            }
            6 -> {
                target as b4.o_2
                throw NullPointerException()
            }
            7 -> c_2.b(target as c_2)
            8 -> {
                val activity = target as StartActivity;
                val defaultValue = StartActivity.DEFAULT_FLAG
                // Posted work may run after the activity is gone, so it stops before touching
                // preferences.
                if (activity.isDestroyed() || activity.isFinishing()) return
                // Later launches read false for this key. apply() writes asynchronously, so a read
                // right after may still see the old value from disk.
                activity.getSharedPreferences(e_2.a(activity), Context.MODE_PRIVATE)
                    .edit().putBoolean("is_splash_delay_first_run", false).apply()
                // The activity is fetched back from the holder and rechecked before starting work.
                // Any exception while starting is swallowed.
                val activityRef = StartActivity.ActivityHolder(activity)
                try {
                    val mainActivity = activityRef.activityReference.get() as StartActivity?
                    if (mainActivity == null || mainActivity.isDestroyed() || mainActivity.isFinishing()) return
                    val executor = Executors.newSingleThreadExecutor()
                    val backgroundExecutor = Executors.newFixedThreadPool(3)
                    val mainHandler = Handler(Looper.getMainLooper())
                    val initTask = h0.g(activityRef, 6, mainActivity)
                    // initTask runs on a single background thread, not on the thread running this
                    // task.
                    executor.execute(initTask)
                } catch (ignore: Exception) {
                }
                return
            }
            9 -> {
                var activity = target as MyWebViewActivity;
                val defaultFlag = MyWebViewActivity.DEFAULT_FLAG
                // Check if activity is destroyed
                if (activity.isDestroyed() || activity.isFinishing()) return
                // Ad-free users get no banner at all. The same check is repeated before the bottom
                // slot.
                if (AppPrefs.isAdFree(activity)) return
                // The remote value picks the network for the top banner. An empty or unknown value
                // leaves the top slot empty. Top-slot calls pass false, and bottom-slot calls
                // below pass true.
                when (RemoteConfig.getInstance().getString("default_banner_ads_webview_top")) {
                    "startIO" -> {
                        activity.topStartAppBanner = Banner(activity)
                        AdDisplayHelper.showStartAppBanner(
                            activity,
                            activity.topStartAppBanner,
                            false
                        )
                    }

                    "ironSource" -> {
                        var bannerId = RemoteConfig.getInstance().getString("ironSource_banner_id_webview")
                        // TextUtils.isEmpty is true for null and for "", so a missing remote id
                        // falls back to the built-in one from AppConfigs.
                        if (TextUtils.isEmpty(bannerId)) bannerId = AppConfigs.getIronSourceBannerId()
                        // Large screens get the larger banner size. The same rule applies in every
                        // network branch below.
                        val b =
                            if (ActivityUtils.isLargeScreen(activity)
                            ) ISBannerSize.LARGE
                            else ISBannerSize.BANNER
                        activity.topIronSourceBanner = IronSource.createBanner(activity, b)
                        AdDisplayHelper.showIronSourceBanner(
                            activity,
                            activity.topIronSourceBanner,
                            bannerId,
                            false
                        )
                    }

                    "admob" -> {
                        activity.topAdView = AdView(activity)
                        var adId =
                            RemoteConfig.getInstance().getString("admob_banner_id_webview")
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
                            RemoteConfig.getInstance().getString("facebook_banner_id_webview")
                        if (TextUtils.isEmpty(realBannerId)) realBannerId =
                            AppConfigs.getFacebookBannerId()
                        val size = if (ActivityUtils.isLargeScreen(activity)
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
                if (AppPrefs.isAdFree(activity)) return

                // The bottom slot reads its own key, independent of the top. The two slots may use
                // different networks, or either may stay empty.
                when (RemoteConfig.getInstance().getString("default_banner_ads_webview")) {
                    "startIO" -> {
                        activity.bottomStartAppBanner = Banner(activity)
                        AdDisplayHelper.showStartAppBanner(
                            activity,
                            activity.bottomStartAppBanner,
                            true
                        )
                    }

                    "ironSource" -> {
                        var b = RemoteConfig.getInstance().getString("ironSource_banner_id_webview")
                        if (TextUtils.isEmpty(b)) b = AppConfigs.getIronSourceBannerId()
                        val size =
                            if (ActivityUtils.isLargeScreen(activity)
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
                        var c = RemoteConfig.getInstance()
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
                        var f = RemoteConfig.getInstance()
                            .getString("facebook_banner_id_webview")
                        if (TextUtils.isEmpty(f)) f = AppConfigs.getFacebookBannerId()
                        val size = if (ActivityUtils.isLargeScreen(activity)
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
                val flag = EntryDetailActivity.DEFAULT_FLAG
                // finish() is called only when the activity is not already finishing or destroyed.
                if (!a.isDestroyed() && !a.isFinishing()) a.finish()
            }
            11 -> {
                val main = target as BaseActivity
                val module = BaseActivity.ZERO_FLAG
                try {
                    // Any failure, including the application-context cast or a missing bundle, is
                    // swallowed. onPostSaved() is therefore called only after the insert returns.
                    val container = (main.getApplicationContext() as MyApplication).getRepository()
                    val bundle: BaseBundle = main.postExtras
                    val postId = bundle.getString("post_id")
                    val recentPost = RecentPost()
                    recentPost.postId = postId
                    // Missing string extras become "", except post_id and format, which stay null.
                    // A missing date_millis reads as 0.
                    recentPost.module = bundle.getString("m_module", "")
                    recentPost.modulePlayer = bundle.getString("m_module_player", "")
                    recentPost.title = bundle.getString("title", "")
                    recentPost.duration = bundle.getString("duration", "")
                    recentPost.date = bundle.getString("date", "")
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
                    // timestamp records when the post was saved here, not the post's own date held
                    // in date and dateMillis.
                    recentPost.timestamp = System.currentTimeMillis()
                    (container.database as AppDatabase).recentPostDao().insert(recentPost)
                    main.onPostSaved()
                } catch (ex: Exception) {
                }
            }
            12 -> {
                var activity = target as BaseModuleActivity;
                val defaultMode = BaseModuleActivity.DEFAULT_MODE
                if (activity.isDestroyed() || activity.isFinishing()) return
                if (AppPrefs.isAdsDisabled(activity)) return
                val module = activity.getBannerModule()
                activity.loadBanner(module, false)
            }
            13 -> {
                val detailFragment = target as EntryDetailFragment;
                val sharedRect = EntryDetailFragment.sharedRect
                // c0() must be non-null at this point, or this throws a NullPointerException.
                detailFragment.c0()!!.invalidateOptionsMenu()
            }
            14 -> {
                val swipeLayout = (target as EntryListFragment).swipeRefresh
                if (swipeLayout != null) swipeLayout.setRefreshing(false)
            }
            15 -> {
                val x = target as PostsFragment.SavePostTask;
                try {
                    // fragmentRef may already be cleared. The load is then skipped, and any
                    // exception while starting it is swallowed.
                    val container =
                        x.fragmentRef.get()
                    if (container == null) return
                    if (!container.G() || container.m) return
                    PostsFragment.PostsLoader(
                        container,
                        container.loaderArgs
                    ).execute()
                } catch (e: Exception) {
                }
            }
            16 -> {
                val relatedFragment = target as RelatedAdsFragment;
                val defaultFlag = RelatedAdsFragment.defaultFlag
                if (!relatedFragment.G() || relatedFragment.m) return
                // Ads are loaded only if the fragment passes the G()/m check and ads are not
                // disabled for its e0() context.
                if (AppPrefs.isAdsDisabled(relatedFragment.e0())) return
                relatedFragment.loadAds()
            }
            17 -> {
                val recentFragment = target as RecentMicFragment;
                val flags4 = RecentMicFragment.DEFAULT_FLAGS4
                if (recentFragment.G() && !recentFragment.m) {
                    // pendingBundle is opened only while G() is true and m is false. Otherwise it
                    // is left as it was.
                    recentFragment.openPost(recentFragment.pendingBundle)
                }
            }
            18 -> {
                val relatedPostsAdFragment = target as RelatedPostsAdFragment;
                val zeroFlag = RelatedPostsAdFragment.ZERO_FLAG
                if (relatedPostsAdFragment.G()) {
                    val relatedPostsAdViewModel = relatedPostsAdFragment.viewModel
                    if (relatedPostsAdViewModel != null) {
                        // The related-post query is handed to the disk executor as task 28 on the
                        // view model, so the database is not touched on this thread.
                        relatedPostsAdViewModel.appExecutors.diskIO.execute(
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
                val AppContainerzeroFlag = RelatedPostsFragment.ZERO_FLAG
                // Nothing is scheduled when G() is false or the view model is null.
                if (relatedPostsFragment.G()) {
                    val relatedPostsViewModel = relatedPostsFragment.viewModel
                    if (relatedPostsViewModel != null) {
                        relatedPostsViewModel.appExecutors.diskIO.execute(
                            b_2(
                                relatedPostsViewModel,
                                28
                            )
                        )
                    }
                }
            }
            20 -> {
                val swipeLayout = (target as PostsFeedFragment).swipeRefresh
                if (swipeLayout != null) swipeLayout.setRefreshing(true)
            }
            21 -> {
                val mavFragment = target as MavListFragment;
                val initialLoadMode = MavListFragment.initialLoadMode
                if (mavFragment.G() && !mavFragment.m) {
                    mavFragment.openPost(mavFragment.pendingBundle)
                }
            }
            22 -> {
                val muvFragment = (target as MavFeedFragment).swipeRefresh
                if (muvFragment != null) muvFragment.setRefreshing(true)
            }
            23 -> {
                val relatedMuvFragment = target as RelatedMuvFragment;
                val defaultType = RelatedMuvFragment.DEFAULT_TYPE
                if (relatedMuvFragment.G()) {
                    val mubView = relatedMuvFragment.viewModel
                    if (mubView != null) {
                        // Work here goes to a different Runnable type, t1_2, with its own id 27.
                        // It is not this class's task 27.
                        mubView.appExecutors.diskIO.execute(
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
                val defaultFlag = MuvRelatedFragment.DEFAULT_FLAG
                if (relatedFragment.G()) {
                    val mubPostViewModel = relatedFragment.relatedViewModel
                    if (mubPostViewModel != null) {
                        mubPostViewModel.appExecutors.diskIO.execute(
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
                if (muvView != null) muvView.setRefreshing(true)
            }
            26 -> {
                val view = target as YoutubeSearchFragment;
                val zeroFlag = YoutubeSearchFragment.defaultFlag
                // The bar is hidden only if it exists. A null bar is left alone.
                if (view.loadMoreBar != null) view.loadMoreBar!!.visibility = View.GONE
            }
            // Removes every notification row, not only those of one post.
            27 -> {
                ((target as AppContainer).database as AppDatabase).notificationDao().deleteAll()
            }
            28 -> {
                // Albums are filled only when albumDao() holds an empty list for this post. A null
                // result, or any existing row, leaves the table untouched.
                val relatedPostsViewModel = target as RelatedPostsViewModel
                val container = relatedPostsViewModel.container
                try {
                    val postId = relatedPostsViewModel.arguments.getString("post_id")
                    val database = container.database as AppDatabase
                    val records = database.albumDao().getByPostId(postId)
                    if (records != null && records.isEmpty()) {
                        val albums: MutableList<MubPost?> = ArrayList<MubPost?>()
                        val videos = database.trackDao().getAll()
                        val trackDao = database.videoDao().getAll()
                        val videos2 = database.artistDao().getAll()
                        // Only the first non-empty source is copied: trackDao() rows, else
                        // videoDao() rows, else artistDao() rows. For example, with 0 tracks, 3
                        // videos and 5 artists, the 3 video rows are inserted and the artists are
                        // ignored.
                        if (videos != null && !videos.isEmpty()) {
                            for (j in videos.indices) {
                                try {
                                    val result = videos[j] as MubPostRecord
                                    val mubPost: MubPost = MubPost()
                                    mubPost.postId = result.postId
                                    mubPost.module = result.module
                                    mubPost.modulePlayer = result.modulePlayer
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
                                    mubPost.modulePlayer = record.modulePlayer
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
                                    val record = videos2[i] as MubPostArtist
                                    val mubPost: MubPost = MubPost()
                                    mubPost.postId = record.postId
                                    mubPost.module = record.module
                                    mubPost.modulePlayer = record.modulePlayer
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
                        // insertAll runs only when at least one row was converted.
                        if (!albums.isEmpty()) (container.database as AppDatabase).albumDao().insertAll(albums)
                    }
                } catch (e: Exception) {
                }
            }
            else -> {
                // Every id not matched above lands here. Failures while clearing images are
                // swallowed.
                val videoListViewModel = target as VideoListViewModel
                try {
                    val repository = videoListViewModel.container
                    val db =
                        repository.database as AppDatabase
                    db.imageDao().deleteAll()
                } catch (ignored: Exception) {
                }
            }
        }
    }

}
