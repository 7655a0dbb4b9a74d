package app.dispatch2

import android.graphics.drawable.Drawable
import android.text.TextUtils
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import ads.ActivityUtils
import com.jalnenex.app.R
import com.jalnenex.app.db.AppDatabase
import com.jalnenex.app.model.streaming.Server
import com.jalnenex.app.ui.activities.modules.mic.MicPlayerExoActivity
import com.jalnenex.app.ui.activities.modules.muv.MuvPlayerExoActivity
import entity.FavoriteTrack
import app.rallanor.MubTabsFragment
import model.FavoriteVideo
import app.ui.muv.MuvTabsFragment
import org.jsoup.nodes.Document
import app.player.PlayerActivity
import app.player.BaseActivity
import app.player.StreamPlayerActivity
import android.content.Intent
import android.os.Bundle
import app.config.SortedItem
import app.ui.entries.EntryDetailFragment
import com.jalnenex.app.ui.activities.feed.EntryDetailActivity
import android.content.Context
import com.ironsource.mediationsdk.logger.IronSourceError
import java.util.Arrays
import java.util.concurrent.atomic.AtomicBoolean

/** Runs one of several deferred tasks, chosen by [taskId], on [target] with [argument]. */
class TaskRunnable(
    @JvmField val target: Any?,
    @JvmField val taskId: Int,
    @JvmField val argument: Any?
) : Runnable {

    override fun run() {
        when (taskId) {
            5 -> {
                val activity = target as PlayerActivity
                val url = argument as String
                try {
                    // The web view is created on first use.
                    if (activity.webView == null) {
                        activity.setupWebView()
                    }
                    val headers = activity.getRequestHeaders()
                    // The header overload is used only when there are headers to send.
                    if (!headers.isEmpty()) {
                        activity.webView.loadUrl(url, headers)
                    } else {
                        activity.webView.loadUrl(url)
                    }
                } catch (e: Exception) {
                }
            }
            /** Fetches a page and rewrites it so only the video is shown, then displays it. */
            6 -> {
                val activity = target as StreamPlayerActivity
                val url = argument as String
                val headRemoveSelector: String
                val headHtml: String
                val videoSelector: String
                val bodyRemoveSelector: String
                val document: Document
                try {
                    // All selectors are decoded and the page is fetched before any rewriting, so a
                    // failure in any of these shows nothing.
                    headRemoveSelector = BaseActivity.buildScript(BaseActivity.combineScripts(activity.getHeadRemoveSelector()))
                    headHtml = BaseActivity.buildScript(BaseActivity.combineScripts(activity.getHeadAppendHtml()))
                    videoSelector = BaseActivity.buildScript(BaseActivity.combineScripts(activity.getVideoSelector()))
                    bodyRemoveSelector = BaseActivity.buildScript(BaseActivity.combineScripts(activity.getBodyRemoveSelector()))
                    document = activity.fetchDocument(url, activity.getRequestHeaders())
                } catch (e: Exception) {
                    return
                }
                try {
                    // Each removal and append has its own try, so one bad selector or fragment
                    // does not stop the rest of the rewrite.
                    document.head().select(headRemoveSelector).remove()
                } catch (e: Exception) {
                }
                try {
                    document.head().append(headHtml)
                } catch (e: Exception) {
                }
                try {
                    val server: Server? = activity.getServer()
                    // The bundled style_video.css is appended unless the server reports isWvCss,
                    // and a null server also gets it.
                    if (!(server != null && server.isWvCss)) {
                        val css = ActivityUtils.loadJsonFile(activity.applicationContext, "style_video.css")
                        document.head().append("<style type='text/css'>" + css + "</style>")
                    }
                    document.body().attr(
                        "style",
                        "margin: 0 !important;padding:0 !important; overflow: hidden !important; background: #000 !important"
                    )
                    // The bodywrap_x and content_x divs are the anchors that later steps look up.
                    // If building them fails, the page is never shown.
                    document.body().prepend("<div class='bodywrap_x'><div class='content_x'></div></div>")
                } catch (e: Exception) {
                    return
                }
                try {
                    document.body().select(bodyRemoveSelector).remove()
                } catch (e: Exception) {
                }
                try {
                    val videoElement = document.body().selectFirst(videoSelector)
                    if (videoElement != null) {
                        // A div is given the video box classes and moved itself, while any other
                        // element is wrapped in a new x_vid_box_x div carrying those classes.
                        // Existing classes are kept ahead of the added ones, so "player" becomes
                        // "player videoBox widescreen vimeo".
                        if (videoElement.tagName() == "div") {
                            val existingClass: String
                            if (!TextUtils.isEmpty(videoElement.attr("class").trim())) {
                                existingClass = videoElement.attr("class").trim()
                            } else {
                                existingClass = ""
                            }
                            if (!TextUtils.isEmpty(existingClass)) {
                                videoElement.attr("class", String.format("%s %s", existingClass, "videoBox widescreen vimeo"))
                            } else {
                                videoElement.attr("class", "videoBox widescreen vimeo")
                            }
                            videoElement.appendTo(document.body().selectFirst("div[class=content_x]")!!)
                        } else {
                            document.body().selectFirst("div[class=content_x]")!!
                                .append("<div id='x_vid_box_x' class='videoBox widescreen vimeo'></div>")
                            videoElement.appendTo(document.body().selectFirst("div[id=x_vid_box_x]")!!)
                        }
                    }
                    // Move scripts into the wrapper so they survive removing everything else
                    val scripts = document.body().select("script")
                    if (!scripts.isEmpty()) {
                        for (script in scripts) {
                            script.appendTo(document.body().selectFirst("div[class=bodywrap_x]")!!)
                        }
                    }
                    // Everything beside the wrapper is removed here, which is why the scripts were
                    // moved inside it first.
                    document.body().selectFirst("div[class=bodywrap_x]")!!.siblingElements().remove()
                    val movedScripts = document.body().select("script")
                    if (!movedScripts.isEmpty()) {
                        for (script in movedScripts) {
                            // The scripts end up as direct children of body again, placed after
                            // the wrapper.
                            script.appendTo(document.body())
                        }
                    }
                    val html = document.outerHtml()
                    // showPage touches the activity's views, so it is posted only while the
                    // activity is alive.
                    if (!activity.isDestroyed && !activity.isFinishing) {
                        activity.runOnUiThread { activity.showPage(url, html) }
                    }
                } catch (e: Exception) {
                    // The page is still shown as it stands when the video step fails.
                    val html = document.outerHtml()
                    if (!activity.isDestroyed && !activity.isFinishing) {
                        activity.runOnUiThread { activity.showPage(url, html) }
                    }
                }
            }
            /** Updates the favorite button of the music player. */
            7 -> {
                val activity: PlayerActivity = target as MicPlayerExoActivity
                val favorite = argument as FavoriteTrack?
                try {
                    val drawable: Drawable?
                    if (favorite != null) {
                        // A non-null favorite selects the filled icon and null selects the
                        // outline, and both are tinted white.
                        drawable = AppCompatResources.getDrawable(activity, R.drawable.ic_favorite_24dp)
                    } else {
                        drawable = AppCompatResources.getDrawable(activity, R.drawable.ic_favorite_outline_24dp)
                    }
                    if (drawable != null) {
                        DrawableCompat.setTint(drawable, ContextCompat.getColor(activity, android.R.color.white))
                        activity.iconFavorite.setImageDrawable(drawable)
                    }
                } catch (e: Exception) {
                }
            }
            /** Updates the favorite button of the video player. */
            8 -> {
                val activity: PlayerActivity = target as MuvPlayerExoActivity
                val favorite = argument as FavoriteVideo?
                try {
                    val drawable: Drawable?
                    if (favorite != null) {
                        // Same icon choice as the music player, keyed on FavoriteVideo.
                        drawable = AppCompatResources.getDrawable(activity, R.drawable.ic_favorite_24dp)
                    } else {
                        drawable = AppCompatResources.getDrawable(activity, R.drawable.ic_favorite_outline_24dp)
                    }
                    if (drawable != null) {
                        DrawableCompat.setTint(drawable, ContextCompat.getColor(activity, android.R.color.white))
                        activity.iconFavorite.setImageDrawable(drawable)
                    }
                } catch (e: Exception) {
                }
            }
            /** Opens a different entry in a new detail screen, or the link itself through openLinkWithAd. */
            9 -> {
                val loader = target as EntryDetailFragment.UrlOpenTask
                val entry = argument as SortedItem?
                val fragment: EntryDetailFragment
                try {
                    // The fragment is held weakly. A cleared reference, or a fragment that is not
                    // added or is being removed, ends the task without loading anything.
                    fragment = loader.fragmentRef.get() ?: return
                    if (!fragment.isAdded) {
                        return
                    }
                    if (fragment.isRemoving) {
                        return
                    }
                } catch (e: Exception) {
                    return
                }
                val url = loader.url
                try {
                    // An entry whose URL differs from the current one, ignoring case, opens in a
                    // new EntryDetailActivity and this activity finishes. Otherwise the link opens
                    // through openLinkWithAd, and any failure on the first path also falls back
                    // to it.
                    if (entry != null && !entry.link!!.equals(fragment.entryUrl, ignoreCase = true)) {
                        val bundle = Bundle()
                        bundle.putInt("entry_id", entry.sequence)
                        bundle.putString("post_id", entry.postId)
                        bundle.putString("title", entry.description)
                        bundle.putString("thumb_url", entry.imageUrl)
                        bundle.putString("b_url", entry.link)
                        val intent = Intent(fragment.requireContext(), EntryDetailActivity::class.java)
                        intent.putExtra("i_bundle", bundle)
                        intent.putExtra("is_single_layout", true)
                        intent.putExtra("is_go_home", fragment.goHome)
                        // The interstitial state is read before showInterstitial runs on the
                        // following lines.
                        intent.putExtra("is_interstitial_loaded", fragment.isInterstitialReady(fragment.requireActivity()))
                        fragment.startActivity(intent)
                        fragment.showInterstitial(fragment.requireActivity())
                        fragment.requireActivity().finish()
                    } else {
                        fragment.openLinkWithAd(url)
                    }
                } catch (e: Exception) {
                    try {
                        fragment.openLinkWithAd(url)
                    } catch (e2: Exception) {
                    }
                }
            }
            10 -> {
                val ref = target as MubTabsFragment.ResumeRef
                val fragment = argument as MubTabsFragment
                try {
                    // hasSavedPosts (recent rows) runs on the calling thread. Only the result is
                    // posted to the UI thread, and only while the activity lives and the fragment is added.
                    val hasNewPosts = MubTabsFragment.hasSavedPosts(fragment)
                    if (!fragment.requireActivity().isDestroyed && fragment.isAdded) {
                        fragment.requireActivity().runOnUiThread(app.rallanor.TabRefreshTask(0, ref, hasNewPosts))
                    }
                } catch (e: Exception) {
                }
            }
            11 -> {
                val task = target as MuvTabsFragment.RefreshTaskRef
                val fragment = argument as MuvTabsFragment
                try {
                    // As in the tab refresh above, only the result is posted to the UI thread.
                    val hasNewPosts = MuvTabsFragment.hasSavedPosts(fragment)
                    if (!fragment.requireActivity().isDestroyed && fragment.isAdded) {
                        fragment.requireActivity().runOnUiThread(app.rallanor.TabRefreshTask(1, task, hasNewPosts))
                    }
                } catch (e: Exception) {
                }
            }
        }
    }
}
