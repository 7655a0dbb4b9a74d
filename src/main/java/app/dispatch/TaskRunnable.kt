package app.dispatch

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.text.TextUtils
import android.text.format.DateUtils
import android.util.Pair
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.webkit.URLUtil
import android.webkit.WebView
import androidx.activity.g
import androidx.activity.k_2
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.t1_2
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import app.ads.RelatedPostsFragment
import app.ads.rewarded.BaseFragment
import app.config.SortedItem
import app.player.DelayedActionRunnable
import app.player.PlayerActivity
import app.player.StreamPlayerActivity
import app.model.settings.SettingsRecordD
import app.ui.entries.EntryDetailFragment
import app.ui.entries.EntryPagerFragment
import app.ui.fragments.VideoListFragment
import ads.ActivityUtils
import ads.AppConfigs
import com.jalnenex.app.R
import com.jalnenex.app.StartActivity
import com.jalnenex.app.db.AppDatabase
import com.jalnenex.app.model.MyItems
import com.jalnenex.app.model.imdb.IMDbJson
import com.jalnenex.app.model.streaming.Server
import com.jalnenex.app.model.streaming.StreamData
import com.jalnenex.app.ui.activities.DeepLinkActivity
import com.jalnenex.app.ui.activities.modules.mav.MavPlayerExoActivity
import com.jalnenex.app.ui.activities.modules.mub.MubPlayerExoActivity
import com.google.gson.Gson
import entity.MubPostEntity
import androidx.fragment.app.h_2
import mic.ui.PostDetailFragment
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import org.jsoup.Jsoup
import org.jsoup.nodes.Element
import java.net.URL
import java.text.Bidi
import java.util.Locale
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import template.PageTemplate
import ads.TimeFormatter
import callbacks.CallbackRunnable
import android.graphics.Typeface
import app.model.settings.SettingsRecordB
import app.log.LogRouter

class TaskRunnable(
    val target: Any?,
    val kind: Int,
    val argument: Any?
) : Runnable {

    override fun run() {
        when (kind) {
            0x06 -> {
                val holder = target as StartActivity.ActivityHolder
                val c1 = argument as StartActivity
                try {
                    val applicationContext = c1.applicationContext
                    StartActivity.clearAllData(applicationContext)
                    val executor = Executors.newFixedThreadPool(3)
                    executor.execute(t1_2(applicationContext, 11))
                    executor.shutdown()
                    if (!c1.isDestroyed && !c1.isFinishing) {
                        c1.runOnUiThread(g(holder, 7))
                    }
                } catch (_: Exception) {
                }
            }
            0x07 -> {
                val holder = target as DeepLinkActivity.DeepLinkResolver
                val c1 = argument as DeepLinkActivity
                try {
                    val bundle = holder.resolveContent()
                    if (!c1.isDestroyed && !c1.isFinishing) {
                        c1.runOnUiThread(app.tasks.TaskRunnable(holder, 6, bundle))
                    }
                } catch (_: Exception) {
                }
            }
            0x08 -> {
                val holder = target as PlayerActivity
                val c1 = argument as String
                var i1 = -1
                try {
                    if (!holder.isDestroyed && !holder.isFinishing && !TextUtils.isEmpty(c1)) {
                        when (c1.hashCode()) {
                            1587 -> {
                                if (c1.equals("", false)) i1 = 1
                            }
                            2457 -> {
                                if (c1.equals("", false)) i1 = 0
                            }
                            2780 -> {
                                if (c1.equals("", false)) i1 = 2
                            }
                        }
                        if (i1 == 0 || i1 == 1) {
                            if (holder.playerErrorCode > 0) {
                                PlayerActivity.StreamLoader(holder).startLoading()
                            }
                        } else if (i1 == 2) {
                            if (holder.webView == null) holder.setupWebView()
                            val webView = holder.webView
                            if (webView != null) {
                                webView.loadUrl("about:blank")
                                val s = holder.getDefaultUrl()
                                val server = holder.getServer()
                                if (server != null && server.isJsoup) {
                                    Log.d("", "loadDataWithJSoup() url = $s")
                                    val executor = Executors.newFixedThreadPool(3)
                                    executor.execute(h_2(holder, 7, s))
                                    executor.shutdown()
                                } else {
                                    val server1 = holder.getServer()
                                    if (server1 != null && server1.isLoadWithIFrame) {
                                        holder.loadIframe(s)
                                    } else {
                                        val map = holder.getRequestHeaders()
                                        if (!map.isEmpty()) {
                                            holder.webView!!.loadUrl(s, map)
                                        } else {
                                            holder.webView!!.loadUrl(s)
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (_: Exception) {
                }
            }
            0x09 -> {
                val holder = target as PlayerActivity
                val c1 = argument as WebView
                if (!holder.isDestroyed && !holder.isFinishing) {
                    try {
                        val uptimeMillis = SystemClock.uptimeMillis()
                        val f = (c1.left + c1.width / 2).toFloat()
                        val f2 = (c1.top + c1.height / 2).toFloat()
                        val event = MotionEvent.obtain(uptimeMillis, uptimeMillis + 100, 0, f, f2, 0)
                        event.source = 2
                        val event2 = MotionEvent.obtain(uptimeMillis, uptimeMillis + 100 + 2, 1, f, f2, 0)
                        event2.source = 2
                        c1.dispatchTouchEvent(event)
                        c1.dispatchTouchEvent(event2)
                    } catch (_: Exception) {
                    }
                }
                val server = holder.getServer()
                if (server != null && server.isRepeatAutoPlay) {
                    holder.scheduleAutoPlay(c1)
                }
            }
            0x0A -> {
                val url = target as String
                val c1 = argument as StreamPlayerActivity
                try {
                    val s = c1.getBaseUrl()
                    val page = Jsoup.parse(url, s)
                    val server = c1.getServer()
                    if (page.select(server.checkElementsCss).isNotEmpty()) {
                        StreamPlayerActivity.parseDetails(c1, url)
                    } else {
                        c1.mainHandler.postDelayed(
                            DelayedActionRunnable(c1, 1),
                            TimeUnit.SECONDS.toMillis(server.checkElementsDelaySeconds.toLong())
                        )
                    }
                } catch (_: Exception) {
                }
            }
            0x0B -> {
                val holder = target as MavPlayerExoActivity
                val c1 = argument as SettingsRecordD?
                try {
                    val drawable = if (c1 != null) {
                        AppCompatResources.getDrawable(holder, R.drawable.ic_favorite_24dp)
                    } else {
                        AppCompatResources.getDrawable(holder, R.drawable.ic_favorite_outline_24dp)
                    }
                    if (drawable != null) {
                        DrawableCompat.setTint(drawable, ContextCompat.getColor(holder, android.R.color.white))
                        holder.iconFavorite.setImageDrawable(drawable)
                    }
                } catch (_: Exception) {
                }
            }
            0x0C -> {
                val holder = target as MubPlayerExoActivity
                val c1 = argument as MubPostEntity?
                try {
                    val drawable = if (c1 != null) {
                        AppCompatResources.getDrawable(holder, R.drawable.ic_favorite_24dp)
                    } else {
                        AppCompatResources.getDrawable(holder, R.drawable.ic_favorite_outline_24dp)
                    }
                    if (drawable != null) {
                        DrawableCompat.setTint(drawable, ContextCompat.getColor(holder, android.R.color.white))
                        holder.iconFavorite.setImageDrawable(drawable)
                    }
                } catch (_: Exception) {
                }
            }
            0x0D -> {
                val holder = target as EntryDetailFragment.EntryLoadTask
                val c1 = argument as SortedItem?
                if (c1 != null) {
                    try {
                        val f = holder.fragmentRef.get()
                        if (f != null && f.isAdded() && !f.isRemoving()) {
                            val context = f.requireContext()
                            var c2 = c1.description
                            f.shareDescription = c2
                            try {
                                if (TextUtils.isEmpty(c2)) {
                                    c2 = context.getString(android.R.string.untitled)
                                        .replace("<", "")
                                        .replace(">", "")
                                    f.shareDescription = c2
                                }
                            } catch (_: Exception) {
                            }
                            f.shareTitle = c1.postId
                            f.entryUrl = c1.link
                            // Only the single-layout variant lists the related entries, once the entry's link is known.
                            if (f.singleLayout) f.taskRunner.singleThreadExecutor.execute(t1_2(f, 17))
                            f.entrySummary = c1.imageUrl
                            val s = c1.content
                            val s2 = c1.title
                            val s3 = c1.author
                            val s4 = c1.source
                            var flag = 0
                            var l1 = 0L
                            if (FirebaseRemoteConfig.getInstance().getBoolean("is_visit_website") && c1.visitWebsite == 1) {
                                l1 = 1L
                            }
                            if (!TextUtils.isEmpty(c1.streamDataJson)) {
                                f.streamDataJson = c1.streamDataJson
                                f.webView.getSettings().setMediaPlaybackRequiresUserGesture(f.parseStreamData()?.isMediaRequiresUserGesture ?: false)
                            }
                            f.bookmarkState = c1.bookmarkState
                            f.requireActivity().invalidateOptionsMenu()
                            var s5: String? = null
                            try {
                                var url = URL(f.entryUrl)
                                val data = f.parseStreamData()
                                val p = if (data != null && !TextUtils.isEmpty(data.baseUrl)) {
                                    ActivityUtils.resolveUrl(null, data.baseUrl)
                                } else {
                                    ""
                                }
                                if (!TextUtils.isEmpty(p) && (URLUtil.isHttpsUrl(p) || URLUtil.isHttpUrl(p))) {
                                    url = URL(p)
                                }
                                s5 = "${url.protocol}://${url.host}"
                                f.skipPrefix = s5
                            } catch (_: Exception) {
                            }
                            var s6 = s4
                            try {
                                val c3 = c1.sortMode * 1000L
                                if (c3 != 0L) {
                                    val relativeTimeSpanString = DateUtils.getRelativeTimeSpanString(c3, System.currentTimeMillis(), 1000L, 524288)
                                    if (!TextUtils.isEmpty(relativeTimeSpanString)) {
                                        s6 = relativeTimeSpanString.toString()
                                    }
                                } else {
                                    val format = TimeFormatter.format(s4)
                                    if (!TextUtils.isEmpty(format)) {
                                        s6 = format
                                    }
                                }
                            } catch (_: Exception) {
                            }
                            val spannedStr: CharSequence = if (TextUtils.isEmpty(s2)) "" else "<span id=\"feedTitle\">${TextUtils.htmlEncode(s2)}</span>"
                            if (AppConfigs.isShowFeedTitle && !TextUtils.isEmpty(spannedStr)) flag = 1
                            val spanStr = if (TextUtils.isEmpty(s3)) "" else "<span id=\"entryAuthor\">${TextUtils.htmlEncode(s3)}</span>"
                            val spanDate = if (TextUtils.isEmpty(s6)) "" else "<span id=\"entryDate\">${TextUtils.htmlEncode(s6)}</span>"
                            val textStr = if (flag != 0 && c1.hideFeedTitle == 0) {
                                if (!TextUtils.isEmpty(spanStr)) String.format("", spannedStr, "<span> / </span>", spanStr, "<span> / </span>", spanDate)
                                else String.format("", spannedStr, "<span> / </span>", spanDate)
                            } else {
                                String.format("", spanDate)
                            }
                            EntryDetailFragment.buildCustomCss(f)
                            if (FirebaseRemoteConfig.getInstance().getBoolean("is_check_rtl")) {
                                try {
                                    val textonly = Jsoup.parse(s + f.shareDescription).text()
                                    val bidi = Bidi(textonly, -2)
                                    if (bidi.isRightToLeft || (bidi.isMixed && !bidi.baseIsLeftToRight())) {
                                        EntryDetailFragment.appendCustomCss(f, "body{direction:rtl;text-align:right;unicode-bidi:normal;}")
                                        f.webView.setLayoutDirection(1)
                                    }
                                } catch (_: Exception) {}
                            }
                            if (FirebaseRemoteConfig.getInstance().getBoolean("is_content_img_shadowed")) {
                                EntryDetailFragment.appendCustomCss(f, ".content_x img{border-radius:3px !important;}")
                                EntryDetailFragment.appendCustomCss(f, ".content_x img{box-shadow: 0 1px 3px rgba(0, 0, 0, 0.12), 0 1px 2px rgba(0, 0, 0, 0.24) !important;}")
                            }
                            if (FirebaseRemoteConfig.getInstance().getBoolean("is_content_centered")) {
                                EntryDetailFragment.appendCustomCss(f, ".content_x{text-align:center !important;}")
                            }
                            if (l1 == 0L) {
                                EntryDetailFragment.appendCustomCss(f, ".bodywrap_x #visitWeb{display:none !important;}")
                            }
                            val s7 = context.getString(R.string.browse_visit_website)
                            val tpl = PageTemplate.render(f.shareDescription, textStr, f.entryUrl, s, f.customCss, s7)
                            val page = Jsoup.parse(tpl, "")
                            if (f.singleLayout && !TextUtils.isEmpty(f.entrySummary)) {
                                try {
                                    val root = page
                                    val sb = StringBuilder("img[src*=").append(f.entrySummary)
                                    try {
                                        root.select(sb.append("]").toString()).remove()
                                    } catch (_: Exception) {}
                                } catch (_: Exception) {}
                            }
                            try {
                                var json = FirebaseRemoteConfig.getInstance().getString("element_remove_css_query_json")
                                if (TextUtils.isEmpty(json)) {
                                    json = "{\"items\":[\"[id*=wpInsertInPostAd],[class*=wpInsertInPostAd]\",\":containsOwn(The post appeared first on)\"]}"
                                }
                                if (!TextUtils.isEmpty(json)) {
                                    val gson = Gson()
                                    try {
                                        val obj = gson.fromJson(json, MyItems::class.java)
                                        if (obj != null && obj.items != null && obj.items.isNotEmpty()) {
                                            for (s9 in obj.items) {
                                                if (!TextUtils.isEmpty(s9)) {
                                                    page.select(s9.trim()).remove()
                                                }
                                            }
                                        }
                                    } catch (_: Exception) {}
                                }
                            } catch (_: Exception) {}
                            try {
                                val json = AppConfigs.imageSrcContainsJson
                                if (!TextUtils.isEmpty(json)) {
                                    val gson = Gson()
                                    val imageSrcContainsItems = gson.fromJson(json, MyItems::class.java)
                                    if (imageSrcContainsItems != null && imageSrcContainsItems.items != null && imageSrcContainsItems.items.isNotEmpty()) {
                                        var index = 0
                                        while (index < imageSrcContainsItems.items.size) {
                                            val s8 = imageSrcContainsItems.items[index]
                                            try {
                                                if (!s8.equals("file:///", ignoreCase = true)) {
                                                    page.select("img[src*=$s8]").remove()
                                                }
                                                index++
                                            } catch (_: Exception) {
                                                break
                                            }
                                        }
                                    }
                                }
                            } catch (_: Exception) {}
                            try {
                                val json = FirebaseRemoteConfig.getInstance().getString("image_src_ends_with_json")
                                if (!TextUtils.isEmpty(json)) {
                                    val gson = Gson()
                                    val myItems = gson.fromJson(json, MyItems::class.java)
                                    if (myItems != null && myItems.items != null && myItems.items.isNotEmpty()) {
                                        for (s10 in myItems.items) {
                                            page.select("img[src$=$s10]").remove()
                                        }
                                    }
                                }
                            } catch (_: Exception) {}
                            try {
                                val s_skip = s5
                                if (s_skip != null && !TextUtils.isEmpty(s_skip)) {
                                    val s11 = if (s_skip.startsWith("https://")) s_skip.substring(8)
                                    else if (s_skip.startsWith("http://")) s_skip.substring(7)
                                    else s_skip
                                    val list = page.select("a[href*=$s11] > img")
                                    if (list.isNotEmpty()) {
                                        for (element in list) {
                                            val s13 = element.attr("src")
                                            if (s13.startsWith("file:///")) continue
                                            val parent = element.parent()
                                            if (parent != null) {
                                                val s14 = "<img src=\"" + s13 + ""
                                                parent.after(s14)
                                                parent.remove()
                                            }
                                        }
                                    }
                                }
                            } catch (_: Exception) {}
                            if (ActivityUtils.isDarkTheme(context)) {
                                page.select("blockquote[class*=\"twitter\"]").attr("data-theme", "dark")
                            }
                            page.select("iframe,object,embed").attr("style", "background-color: ${f.mediaBackgroundColor};")
                            val html = page.html()
                            f.webView.loadDataWithBaseURL(s5, html, "text/html", "UTF-8", null)
                            if (f.isAdded() && !f.isRemoving()) {
                                val handler = Handler(Looper.getMainLooper())
                                val k_ = k_2(f, 15)
                                val long1 = FirebaseRemoteConfig.getInstance().getLong("app_footer_delay_millis")
                                handler.postDelayed(k_, if (long1 < 1L) 2000L else long1)
                            }
                        }
                    } catch (_: Exception) {}
                }
            }
            0x0E -> {
                val holder = target as EntryPagerFragment.EntryLoader
                val c1 = argument as IntArray?
                try {
                    val host = holder.hostRef.get()
                    if (host != null && host.isAdded() && c1 != null && c1.isNotEmpty()) {
                        val adapter = host.pagerAdapter
                        if (adapter != null) {
                            adapter.entryIds = c1
                            val entryId = host.entryId
                            var position = 0
                            if (entryId != 0) {
                                for (i in c1.indices) {
                                    if (c1[i] == entryId) {
                                        position = i
                                        break
                                    }
                                }
                                host.pageIndicator?.onPageChanged(position, c1.size)
                            } else {
                                host.entryId = c1[0]
                                host.pageIndicator?.onPageChanged(0, c1.size)
                            }
                            host.viewPager.adapter = adapter
                            host.viewPager.setCurrentItem(position, false)
                        }
                    }
                } catch (_: Exception) {}
            }
            0x0F -> showRating()
            0x10 -> updateFavoriteIcon()
            0x11 -> {
                val task = target as PostDetailFragment.SavePostTask
                val c1 = argument as PostDetailFragment
                try {
                    task.run()
                    if (!c1.requireActivity().isDestroyed && c1.isAdded()) {
                        c1.requireActivity().runOnUiThread(g(task, 15))
                    }
                } catch (_: Exception) {}
            }
            0x12 -> saveStreamRecord()
        }
    }

    private fun showRating() {
        val holder = target as BaseFragment.Holder
        val c1 = argument as IMDbJson?
        try {
            val g1 = holder.fragmentRef.get()
            if (g1 != null && g1.isAdded() && !g1.isRemoving() && c1 != null) {
                val aggregateRating = c1.aggregateRating
                if (aggregateRating != null) {
                    val f = aggregateRating.ratingValue.toFloat()
                    if (f > 0.0f) {
                        val string = g1.requireContext().getString(R.string.badge_rating, f.toString())
                        g1.ratingView.visibility = View.VISIBLE
                        g1.ratingView.text = string
                    }
                }
            }
        } catch (_: Exception) {}
    }

    private fun updateFavoriteIcon() {
        val holder = target as RelatedPostsFragment.PostsLoader
        val c1 = argument as SettingsRecordD?
        try {
            val fragment = holder.fragmentRef.get()
            if (fragment == null || !fragment.isAdded() || fragment.isRemoving()) return
            val drawable = if (c1 != null) {
                AppCompatResources.getDrawable(fragment.requireContext(), R.drawable.ic_favorite_24dp)
            } else {
                AppCompatResources.getDrawable(fragment.requireContext(), R.drawable.ic_favorite_outline_24dp)
            }
            if (drawable != null) {
                val context = fragment.requireContext()
                DrawableCompat.setTint(drawable, ContextCompat.getColor(context, android.R.color.white))
                fragment.favoriteIcon.setImageDrawable(drawable)
            }
        } catch (_: Exception) {}
    }

    private fun saveStreamRecord() {
        val holder = target as VideoListFragment
        val c1 = argument as app.youtube.model.VideoItem
        try {
            val context = holder.requireContext().applicationContext
            val appContainer = (context as com.jalnenex.app.MyApplication).repository
            val videoId = c1.videoId
            val channelId = c1.channelId
            val title = c1.title
            val duration = c1.duration
            val s = String.format("", videoId)
            val m = AppConfigs.youtubeEmbedNoCookieUrl
            val locale = Locale.US
            val embedUrl = String.format(locale, m, videoId)
            val embedUrlLive = if (c1.isLive == 1 && !TextUtils.isEmpty(channelId)) {
                String.format(locale, AppConfigs.youtubeEmbedNoCookieUrlLive, channelId)
            } else embedUrl
            val streamData = StreamData()
            streamData.title = title
            streamData.duration = duration
            streamData.module = ""
            streamData.format = "video"
            val servers = java.util.ArrayList<Server>()
            val server = Server()
            server.player = ""
            server.url = embedUrlLive
            servers.add(server)
            streamData.servers = servers
            val gsonBuilder = com.google.gson.GsonBuilder()
            val s2 = gsonBuilder.create().toJson(streamData)
            val itemBuilder = servers[0].player
            val videoRecord = SettingsRecordB()
            videoRecord.module = ""
            videoRecord.player = itemBuilder
            videoRecord.postId = videoId
            videoRecord.title = title
            videoRecord.duration = duration
            videoRecord.poster = c1.thumbUrl
            videoRecord.content = c1.channel
            videoRecord.format = "video"
            videoRecord.dateMillis = c1.dateMillis
            videoRecord.date = c1.date
            videoRecord.streamData = s2
            videoRecord.url = s
            videoRecord.timestamp = System.currentTimeMillis()
            appContainer.database.settingsDao().insert(videoRecord)
        } catch (_: Exception) {}
    }
}
