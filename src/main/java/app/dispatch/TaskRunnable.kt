/*
 * Runs one of many unrelated UI or background jobs, chosen by the integer kind, after casting
 * target and argument to the types that kind expects. Most branches first check that their
 * activity or fragment is still alive, then work inside a try block that swallows any exception.
 * Several branches hop between threads: they do work on the current thread and then post a
 * follow-up with runOnUiThread, or hand work to a short-lived executor. The largest branch, kind
 * 0x0D, builds, cleans and loads an entry's HTML page into a WebView.
 */
package app.dispatch

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.text.TextUtils
import android.text.format.DateUtils
import android.util.Pair
import android.util.Log
import android.view.InputDevice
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

/**
 * Each kind expects a fixed pair of target and argument types. The casts sit before each branch's
 * try block, so a mismatched pair throws ClassCastException out of run() instead of being
 * swallowed.
 */
class TaskRunnable(
    val target: Any?,
    val kind: Int,
    val argument: Any?
) : Runnable {

    override fun run() {
        // Any kind without a case here does nothing.
        when (kind) {
            // Clears all stored data on the calling thread and runs a follow-up job on a new pool.
            // It then posts the next step to the UI thread, but only if the activity is still
            // alive.
            0x06 -> {
                val holder = target as StartActivity.ActivityHolder
                val activity = argument as StartActivity
                try {
                    val applicationContext = activity.applicationContext
                    StartActivity.clearAllData(applicationContext)
                    // A new pool is created on every call. Calling shutdown right after execute
                    // lets the queued job finish but accepts nothing more, so the pool's threads
                    // end once that job returns.
                    val executor = Executors.newFixedThreadPool(3)
                    executor.execute(t1_2(applicationContext, 11))
                    executor.shutdown()
                    if (!activity.isDestroyed && !activity.isFinishing) {
                        activity.runOnUiThread(g(holder, 7))
                    }
                } catch (_: Exception) {
                }
            }
            // resolveContent runs on the current thread. Its result goes back to the UI thread as
            // the argument of a new runnable built with kind 6, and only while the activity is
            // alive.
            0x07 -> {
                val holder = target as DeepLinkActivity.DeepLinkResolver
                val activity = argument as DeepLinkActivity
                try {
                    val bundle = holder.resolveContent()
                    if (!activity.isDestroyed && !activity.isFinishing) {
                        activity.runOnUiThread(app.tasks.TaskRunnable(holder, 6, bundle))
                    }
                } catch (_: Exception) {
                }
            }
            // serverKind stays -1 when no case matches. The hashCode switch followed by an equals
            // check is the usual form of a string when, and with -1 nothing is loaded.
            0x08 -> {
                val holder = target as PlayerActivity
                val serverId = argument as String
                var serverKind = -1
                try {
                    if (!holder.isDestroyed && !holder.isFinishing && !TextUtils.isEmpty(serverId)) {
                        when (serverId.hashCode()) {
                            1587 -> {
                                if (serverId.equals("", false)) serverKind = 1
                            }
                            2457 -> {
                                if (serverId.equals("", false)) serverKind = 0
                            }
                            2780 -> {
                                if (serverId.equals("", false)) serverKind = 2
                            }
                        }
                        // Kinds 0 and 1 restart stream loading only after a player error has been
                        // recorded, meaning playerErrorCode is greater than 0. Otherwise this
                        // branch does nothing for them.
                        if (serverKind == 0 || serverKind == 1) {
                            if (holder.playerErrorCode > 0) {
                                PlayerActivity.StreamLoader(holder).startLoading()
                            }
                        } else if (serverKind == 2) {
                            // Creates the WebView on first use. If setup still leaves it null, the
                            // whole load is skipped.
                            if (holder.webView == null) holder.setupWebView()
                            val webView = holder.webView
                            if (webView != null) {
                                // Loading a blank page first clears the previous server's page
                                // before the new source starts.
                                webView.loadUrl("about:blank")
                                val defaultUrl = holder.getDefaultUrl()
                                val server = holder.getServer()
                                // There are three ways to load, checked in order. A jsoup server
                                // is fetched on a one-off pool away from the calling thread. An
                                // iframe server is wrapped by loadIframe. Any other server is
                                // loaded directly, with the request headers when there are any.
                                if (server != null && server.isJsoup) {
                                    Log.d("", "loadDataWithJSoup() url = $defaultUrl")
                                    val executor = Executors.newFixedThreadPool(3)
                                    executor.execute(h_2(holder, 7, defaultUrl))
                                    executor.shutdown()
                                } else {
                                    val server1 = holder.getServer()
                                    if (server1 != null && server1.isLoadWithIFrame) {
                                        holder.loadIframe(defaultUrl)
                                    } else {
                                        val map = holder.getRequestHeaders()
                                        if (!map.isEmpty()) {
                                            holder.webView!!.loadUrl(defaultUrl, map)
                                        } else {
                                            holder.webView!!.loadUrl(defaultUrl)
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (_: Exception) {
                }
            }
            // Sends one synthetic tap to the centre of the WebView. The down event starts at the
            // current uptime and the up event follows 2 ms later. For example, left 0 and width
            // 1080 give x = 540.
            0x09 -> {
                val holder = target as PlayerActivity
                val webView = argument as WebView
                if (!holder.isDestroyed && !holder.isFinishing) {
                    try {
                        val uptimeMillis = SystemClock.uptimeMillis()
                        val centerX = (webView.left + webView.width / 2).toFloat()
                        val centerY = (webView.top + webView.height / 2).toFloat()
                        val downEvent = MotionEvent.obtain(uptimeMillis, uptimeMillis + 100, MotionEvent.ACTION_DOWN, centerX, centerY, 0)
                        downEvent.source = InputDevice.SOURCE_CLASS_POINTER
                        val upEvent = MotionEvent.obtain(uptimeMillis, uptimeMillis + 100 + 2, MotionEvent.ACTION_UP, centerX, centerY, 0)
                        upEvent.source = InputDevice.SOURCE_CLASS_POINTER
                        webView.dispatchTouchEvent(downEvent)
                        webView.dispatchTouchEvent(upEvent)
                    } catch (_: Exception) {
                    }
                }
                // This runs even when the tap threw. For servers with isRepeatAutoPlay it
                // schedules the next round, so tapping repeats for as long as scheduleAutoPlay
                // keeps posting this kind.
                val server = holder.getServer()
                if (server != null && server.isRepeatAutoPlay) {
                    holder.scheduleAutoPlay(webView)
                }
            }
            // Polls the page for the server's marker elements. If the CSS query finds any, the
            // details are parsed from this HTML. If not, the check is retried later through
            // DelayedActionRunnable. A delay of 3 seconds becomes 3000 ms.
            0x0A -> {
                val html = target as String
                val activity = argument as StreamPlayerActivity
                try {
                    val baseUrl = activity.getBaseUrl()
                    val page = Jsoup.parse(html, baseUrl)
                    val server = activity.getServer()
                    if (page.select(server.checkElementsCss).isNotEmpty()) {
                        StreamPlayerActivity.parseDetails(activity, html)
                    } else {
                        activity.mainHandler.postDelayed(
                            DelayedActionRunnable(activity, 1),
                            TimeUnit.SECONDS.toMillis(server.checkElementsDelaySeconds.toLong())
                        )
                    }
                } catch (_: Exception) {
                }
            }
            // Shows a filled heart when a saved record exists and an outline heart when it is
            // null, tinted white in both cases. If the drawable cannot be loaded, the icon stays
            // unchanged.
            0x0B -> {
                val holder = target as MavPlayerExoActivity
                val savedRecord = argument as SettingsRecordD?
                try {
                    val drawable = if (savedRecord != null) {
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
            // Same favourite-icon rule as kind 0x0B, driven here by whether a saved post entity
            // exists.
            0x0C -> {
                val holder = target as MubPlayerExoActivity
                val savedPost = argument as MubPostEntity?
                try {
                    val drawable = if (savedPost != null) {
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
            // Copies the entry into the fragment's state, builds the page HTML from a template,
            // removes unwanted elements, loads the result into the WebView and schedules the
            // footer. Nothing happens when the entry is null or the fragment is gone or being
            // removed.
            0x0D -> {
                val holder = target as EntryDetailFragment.EntryLoadTask
                val entry = argument as SortedItem?
                if (entry != null) {
                    try {
                        val f = holder.fragmentRef.get()
                        if (f != null && f.isAdded() && !f.isRemoving()) {
                            val context = f.requireContext()
                            var description = entry.description
                            // The raw description is stored first. An empty one is then replaced
                            // by the localized untitled string with angle brackets stripped, and
                            // the replacement is stored as well.
                            f.shareDescription = description
                            try {
                                if (TextUtils.isEmpty(description)) {
                                    description = context.getString(android.R.string.untitled)
                                        .replace("<", "")
                                        .replace(">", "")
                                    f.shareDescription = description
                                }
                            } catch (_: Exception) {
                            }
                            f.shareTitle = entry.postId
                            f.entryUrl = entry.link
                            // Only the single-layout variant lists the related entries, once the entry's link is known.
                            if (f.singleLayout) f.taskRunner.singleThreadExecutor.execute(t1_2(f, 17))
                            f.entrySummary = entry.imageUrl
                            val content = entry.content
                            val feedTitle = entry.title
                            val author = entry.author
                            val rawDate = entry.source
                            var showFeedTitle = 0
                            var visitWebsite = 0L
                            // The visit-website link is kept only when both the remote flag and
                            // the entry's own visitWebsite value allow it. Otherwise CSS added
                            // below hides it.
                            if (FirebaseRemoteConfig.getInstance().getBoolean("is_visit_website") && entry.visitWebsite == 1) {
                                visitWebsite = 1L
                            }
                            // Only entries carrying stream JSON change the WebView's media gesture
                            // setting. If the data parses to null, the setting becomes false.
                            if (!TextUtils.isEmpty(entry.streamDataJson)) {
                                f.streamDataJson = entry.streamDataJson
                                f.webView.getSettings().setMediaPlaybackRequiresUserGesture(f.parseStreamData()?.isMediaRequiresUserGesture ?: false)
                            }
                            f.bookmarkState = entry.bookmarkState
                            f.requireActivity().invalidateOptionsMenu()
                            // baseUrl is the scheme plus host of the entry link. It is replaced by
                            // the stream data's baseUrl when that resolves to an http or https
                            // URL. It stays null if parsing throws, and then no skip prefix is
                            // set.
                            var baseUrl: String? = null
                            try {
                                var url = URL(f.entryUrl)
                                val data = f.parseStreamData()
                                val streamBaseUrl = if (data != null && !TextUtils.isEmpty(data.baseUrl)) {
                                    ActivityUtils.resolveUrl(null, data.baseUrl)
                                } else {
                                    ""
                                }
                                if (!TextUtils.isEmpty(streamBaseUrl) && (URLUtil.isHttpsUrl(streamBaseUrl) || URLUtil.isHttpUrl(streamBaseUrl))) {
                                    url = URL(streamBaseUrl)
                                }
                                baseUrl = "${url.protocol}://${url.host}"
                                f.skipPrefix = baseUrl
                            } catch (_: Exception) {
                            }
                            var dateText = rawDate
                            try {
                                // sortMode is read as epoch seconds. A nonzero value gives a short
                                // relative time such as "5 min. ago". Zero falls back to
                                // formatting the raw date string, and the raw string is kept if
                                // formatting returns empty.
                                val dateMillis = entry.sortMode * 1000L
                                if (dateMillis != 0L) {
                                    val relativeTimeSpanString = DateUtils.getRelativeTimeSpanString(dateMillis, System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS, DateUtils.FORMAT_ABBREV_ALL)
                                    if (!TextUtils.isEmpty(relativeTimeSpanString)) {
                                        dateText = relativeTimeSpanString.toString()
                                    }
                                } else {
                                    val format = TimeFormatter.format(rawDate)
                                    if (!TextUtils.isEmpty(format)) {
                                        dateText = format
                                    }
                                }
                            } catch (_: Exception) {
                            }
                            // Each meta span is produced only for a non-empty value, and its text
                            // is HTML-escaped, so empty parts add no markup.
                            val feedTitleSpan: CharSequence = if (TextUtils.isEmpty(feedTitle)) "" else "<span id=\"feedTitle\">${TextUtils.htmlEncode(feedTitle)}</span>"
                            if (AppConfigs.isShowFeedTitle && !TextUtils.isEmpty(feedTitleSpan)) showFeedTitle = 1
                            val authorSpan = if (TextUtils.isEmpty(author)) "" else "<span id=\"entryAuthor\">${TextUtils.htmlEncode(author)}</span>"
                            val spanDate = if (TextUtils.isEmpty(dateText)) "" else "<span id=\"entryDate\">${TextUtils.htmlEncode(dateText)}</span>"
                            // The feed title appears only when the app setting allows it and the
                            // entry does not hide it. The author part is added only when there is
                            // an author. Otherwise only the date remains.
                            val metaHtml = if (showFeedTitle != 0 && entry.hideFeedTitle == 0) {
                                if (!TextUtils.isEmpty(authorSpan)) String.format("", feedTitleSpan, "<span> / </span>", authorSpan, "<span> / </span>", spanDate)
                                else String.format("", feedTitleSpan, "<span> / </span>", spanDate)
                            } else {
                                String.format("", spanDate)
                            }
                            // The custom CSS is built first, and the rules below are appended to
                            // it. All of them must be added before the template step reads
                            // f.customCss.
                            EntryDetailFragment.buildCustomCss(f)
                            if (FirebaseRemoteConfig.getInstance().getBoolean("is_check_rtl")) {
                                try {
                                    // Direction is detected on the plain text of the content plus
                                    // the description, with a default left-to-right base (-2).
                                    // Text that is wholly right-to-left, or mixed with a
                                    // right-to-left base, switches the body CSS and the WebView
                                    // layout to RTL (1).
                                    val textonly = Jsoup.parse(content + f.shareDescription).text()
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
                            // Hides the visit-website link unless visitWebsite was set above.
                            if (visitWebsite == 0L) {
                                EntryDetailFragment.appendCustomCss(f, ".bodywrap_x #visitWeb{display:none !important;}")
                            }
                            val visitLabel = context.getString(R.string.browse_visit_website)
                            val tpl = PageTemplate.render(f.shareDescription, metaHtml, f.entryUrl, content, f.customCss, visitLabel)
                            val page = Jsoup.parse(tpl, "")
                            // In the single layout, inline images whose src contains the summary
                            // image URL are removed, so the lead image is not shown twice.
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
                                // Removal selectors come from remote-config JSON with an "items"
                                // array, and a built-in list is used when that string is empty.
                                // Each selector is trimmed before use. A selector that fails to
                                // parse stops the remaining ones, because the catch is outside the
                                // loop.
                                var json = FirebaseRemoteConfig.getInstance().getString("element_remove_css_query_json")
                                if (TextUtils.isEmpty(json)) {
                                    json = "{\"items\":[\"[id*=wpInsertInPostAd],[class*=wpInsertInPostAd]\",\":containsOwn(The post appeared first on)\"]}"
                                }
                                if (!TextUtils.isEmpty(json)) {
                                    val gson = Gson()
                                    try {
                                        val obj = gson.fromJson(json, MyItems::class.java)
                                        if (obj != null && obj.items != null && obj.items.isNotEmpty()) {
                                            for (cssQuery in obj.items) {
                                                if (!TextUtils.isEmpty(cssQuery)) {
                                                    page.select(cssQuery.trim()).remove()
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
                                            val srcPart = imageSrcContainsItems.items[index]
                                            try {
                                                if (!srcPart.equals("file:///", ignoreCase = true)) {
                                                    page.select("img[src*=$srcPart]").remove()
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
                                // Same idea as the list above, but it matches src endings with the
                                // $= selector, and it has no skip rule.
                                val json = FirebaseRemoteConfig.getInstance().getString("image_src_ends_with_json")
                                if (!TextUtils.isEmpty(json)) {
                                    val gson = Gson()
                                    val myItems = gson.fromJson(json, MyItems::class.java)
                                    if (myItems != null && myItems.items != null && myItems.items.isNotEmpty()) {
                                        for (srcSuffix in myItems.items) {
                                            page.select("img[src$=$srcSuffix]").remove()
                                        }
                                    }
                                }
                            } catch (_: Exception) {}
                            try {
                                val linkBase = baseUrl
                                if (linkBase != null && !TextUtils.isEmpty(linkBase)) {
                                    val linkHost = if (linkBase.startsWith("https://")) linkBase.substring(8)
                                    else if (linkBase.startsWith("http://")) linkBase.substring(7)
                                    else linkBase
                                    val list = page.select("a[href*=$linkHost] > img")
                                    if (list.isNotEmpty()) {
                                        for (element in list) {
                                            val imageSrc = element.attr("src")
                                            if (imageSrc.startsWith("file:///")) continue
                                            val parent = element.parent()
                                            if (parent != null) {
                                                val imageTag = "<img src=\"" + imageSrc + ""
                                                parent.after(imageTag)
                                                parent.remove()
                                            }
                                        }
                                    }
                                }
                            } catch (_: Exception) {}
                            // Switches embedded Twitter blockquotes to their dark theme when the
                            // app uses a dark theme.
                            if (ActivityUtils.isDarkTheme(context)) {
                                page.select("blockquote[class*=\"twitter\"]").attr("data-theme", "dark")
                            }
                            // Gives every iframe, object and embed the fragment's media background
                            // colour, replacing any inline style they had.
                            page.select("iframe,object,embed").attr("style", "background-color: ${f.mediaBackgroundColor};")
                            val html = page.html()
                            // The page loads with baseUrl, so relative links resolve against the
                            // entry's host. If baseUrl is null, the WebView uses its default base.
                            f.webView.loadDataWithBaseURL(baseUrl, html, "text/html", "UTF-8", null)
                            // Posts the footer task on the main looper after the remote-config
                            // delay. Values below 1, including an unset 0, fall back to 2000 ms.
                            if (f.isAdded() && !f.isRemoving()) {
                                val handler = Handler(Looper.getMainLooper())
                                val footerTask = k_2(f, 15)
                                val footerDelayMillis = FirebaseRemoteConfig.getInstance().getLong("app_footer_delay_millis")
                                handler.postDelayed(footerTask, if (footerDelayMillis < 1L) 2000L else footerDelayMillis)
                            }
                        }
                    } catch (_: Exception) {}
                }
            }
            // Hands the loaded ids to the pager adapter and opens the current entry. For ids [4,
            // 9, 7] and entryId 9 the position is 1. An id that is not found leaves the position
            // at 0.
            0x0E -> {
                val holder = target as EntryPagerFragment.EntryLoader
                val entryIds = argument as IntArray?
                try {
                    val host = holder.hostRef.get()
                    if (host != null && host.isAdded() && entryIds != null && entryIds.isNotEmpty()) {
                        val adapter = host.pagerAdapter
                        if (adapter != null) {
                            adapter.entryIds = entryIds
                            val entryId = host.entryId
                            var position = 0
                            if (entryId != 0) {
                                for (i in entryIds.indices) {
                                    if (entryIds[i] == entryId) {
                                        position = i
                                        break
                                    }
                                }
                                host.pageIndicator?.onPageChanged(position, entryIds.size)
                            } else {
                                host.entryId = entryIds[0]
                                host.pageIndicator?.onPageChanged(0, entryIds.size)
                            }
                            // The adapter is set again after its ids change so the pager rebuilds
                            // its pages. setCurrentItem then jumps to the position without
                            // animation.
                            host.viewPager.adapter = adapter
                            host.viewPager.setCurrentItem(position, false)
                        }
                    }
                } catch (_: Exception) {}
            }
            0x0F -> showRating()
            0x10 -> updateFavoriteIcon()
            // Runs the save task synchronously on the current thread. Its follow-up is posted to
            // the UI thread only while the activity exists and the fragment is added.
            0x11 -> {
                val task = target as PostDetailFragment.SavePostTask
                val fragment = argument as PostDetailFragment
                try {
                    task.run()
                    if (!fragment.requireActivity().isDestroyed && fragment.isAdded()) {
                        fragment.requireActivity().runOnUiThread(g(task, 15))
                    }
                } catch (_: Exception) {}
            }
            0x12 -> saveStreamRecord()
        }
    }

    /**
     * Shows the rating badge only when the fragment is alive, the data has an aggregate rating and
     * the value is above zero. For example, 7.5 is formatted into the badge_rating string.
     * Otherwise the badge keeps its current visibility.
     */
    private fun showRating() {
        val holder = target as BaseFragment.Holder
        val imdb = argument as IMDbJson?
        try {
            val fragment = holder.fragmentRef.get()
            if (fragment != null && fragment.isAdded() && !fragment.isRemoving() && imdb != null) {
                val aggregateRating = imdb.aggregateRating
                if (aggregateRating != null) {
                    val rating = aggregateRating.ratingValue.toFloat()
                    if (rating > 0.0f) {
                        val ratingText = fragment.requireContext().getString(R.string.badge_rating, rating.toString())
                        fragment.ratingView.visibility = View.VISIBLE
                        fragment.ratingView.text = ratingText
                    }
                }
            }
        } catch (_: Exception) {}
    }

    /**
     * Same favourite-icon rule as kinds 0x0B and 0x0C, applied to a fragment reached through a
     * weak reference. It returns early once that fragment is gone.
     */
    private fun updateFavoriteIcon() {
        val holder = target as RelatedPostsFragment.PostsLoader
        val savedRecord = argument as SettingsRecordD?
        try {
            val fragment = holder.fragmentRef.get()
            if (fragment == null || !fragment.isAdded() || fragment.isRemoving()) return
            val drawable = if (savedRecord != null) {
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

    /**
     * Turns a video into a single-server StreamData, stores its JSON in a new record and inserts
     * that record on the calling thread. Any failure, including the application-context cast,
     * means nothing is saved.
     */
    private fun saveStreamRecord() {
        val holder = target as VideoListFragment
        val video = argument as app.youtube.model.VideoItem
        try {
            val context = holder.requireContext().applicationContext
            val appContainer = (context as com.jalnenex.app.MyApplication).repository
            val videoId = video.videoId
            val channelId = video.channelId
            val title = video.title
            val duration = video.duration
            val postUrl = String.format("", videoId)
            val embedUrlFormat = AppConfigs.youtubeEmbedNoCookieUrl
            val locale = Locale.US
            val embedUrl = String.format(locale, embedUrlFormat, videoId)
            // Live videos that have a channel id use the live embed format keyed by channel. All
            // others use the embed format keyed by video id. Locale.US keeps the number formatting
            // fixed regardless of the device language.
            val embedUrlLive = if (video.isLive == 1 && !TextUtils.isEmpty(channelId)) {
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
            val streamDataJson = gsonBuilder.create().toJson(streamData)
            // The record's player is read back from the server placed in the list above, so the
            // record and the serialized stream data agree.
            val player = servers[0].player
            val videoRecord = SettingsRecordB()
            videoRecord.module = ""
            videoRecord.player = player
            videoRecord.postId = videoId
            videoRecord.title = title
            videoRecord.duration = duration
            videoRecord.poster = video.thumbUrl
            videoRecord.content = video.channel
            videoRecord.format = "video"
            videoRecord.dateMillis = video.dateMillis
            videoRecord.date = video.date
            videoRecord.streamData = streamDataJson
            videoRecord.url = postUrl
            // Stamps the record with the insertion time in epoch milliseconds, separate from the
            // video's own dateMillis.
            videoRecord.timestamp = System.currentTimeMillis()
            appContainer.database.settingsDao().insert(videoRecord)
        } catch (_: Exception) {}
    }
}
