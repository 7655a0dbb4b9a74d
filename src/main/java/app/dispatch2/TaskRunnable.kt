package app.dispatch2

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import async.ResultHandler
import audio.AudioEventListener
import checks.Assertions
import com.jalnenex.app.R
import com.jalnenex.app.db.AppDatabase
import com.jalnenex.app.model.streaming.Server
import com.jalnenex.app.ui.activities.feed.EntryDetailActivity
import com.jalnenex.app.ui.activities.modules.mic.MicPlayerExoActivity
import com.jalnenex.app.ui.activities.modules.muv.MuvPlayerExoActivity
import com.ironsource.EventReporter
import com.ironsource.EventSender
import com.ironsource.mediationsdk.ads.nativead.LevelPlayNativeAd
import com.ironsource.mediationsdk.logger.IronSourceError
import com.smaato.sdk.core.mvvm.repository.SmaatoSdkRepository
import com.smaato.sdk.core.util.Threads
import com.smaato.sdk.core.util.fi.Consumer
import app.ui.entries.EntryDetailFragment
import executors.SerialExecutor
import mic.FavoriteTrack
import model.Entry
import model.HistoryEntry
import app.rallanor.MubTabsFragment
import muv.FavoriteVideo
import app.ui.muv.MuvTabsFragment
import nullness.NullCheck
import org.jsoup.nodes.Document
import player.BasePlayerActivity
import player.TextCodec
import app.player.WebPlayerActivity
import sync.EntrySyncTask
import utils.FileUtils
import utils.PrefsHelper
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
            /** Applies a playback info update once all pending operations are acknowledged. */
            0 -> {
                val player = target as PlayerImpl
                val update = argument as PlayerImplInternal.PlaybackInfoUpdate
                // This update's acks are subtracted first, and its playback info is applied only
                // when none remain. For example, with 3 pending and an update carrying 2, one is
                // left, so this update only records its discontinuity and play-when-ready reasons.
                player.pendingOperationAcks -= update.operationAcks
                val remainingAcks = player.pendingOperationAcks
                // The flag and reason are stored on the player so that a discontinuity arriving
                // while acks are still outstanding is reported by the later update that is
                // applied.
                if (update.positionDiscontinuity) {
                    player.pendingDiscontinuityReason = update.discontinuityReason
                    player.pendingDiscontinuity = true
                }
                if (update.hasPlayWhenReadyChangeReason) {
                    player.pendingPlayWhenReadyChangeReason = update.playWhenReadyChangeReason
                }
                if (remainingAcks == 0) {
                    val newTimeline = update.playbackInfo.timeline
                    // When the timeline goes from non-empty to empty, the masking position is
                    // reset to index -1 at 0 ms.
                    if (!player.playbackInfo.timeline.isEmpty() && newTimeline.isEmpty()) {
                        player.maskingWindowIndex = -1
                        player.maskingWindowPositionMs = 0L
                    }
                    if (!newTimeline.isEmpty()) {
                        // The new timeline must be a PlaylistTimeline. Its child timelines are
                        // copied one-to-one onto mediaSourceHolders, so checkState fails unless
                        // both counts match.
                        val timelines = Arrays.asList(*(newTimeline as PlaylistTimeline).timelines)
                        Assertions.checkState(timelines.size == player.mediaSourceHolders.size)
                        for (i in timelines.indices) {
                            player.mediaSourceHolders[i].timeline = timelines[i]
                        }
                    }
                    var positionDiscontinuity = true
                    // Unset time value
                    var discontinuityWindowStartPositionUs = -9223372036854775807L
                    if (player.pendingDiscontinuity) {
                        // A pending discontinuity is dropped when the period is unchanged and its
                        // start equals the current position, because playback did not move.
                        if (update.playbackInfo.periodId == player.playbackInfo.periodId &&
                            update.playbackInfo.discontinuityStartPositionUs == player.playbackInfo.positionUs
                        ) {
                            positionDiscontinuity = false
                        }
                        if (positionDiscontinuity) {
                            // For content periods the start is moved from period time to window
                            // time by adding the period's offset in the window. For example,
                            // 2,000,000 µs into a period that begins 500,000 µs into the window
                            // gives 2,500,000 µs. Ad periods and empty timelines keep the raw
                            // period position.
                            if (!newTimeline.isEmpty() && !update.playbackInfo.periodId.isAd()) {
                                val playbackInfo = update.playbackInfo
                                val periodId = playbackInfo.periodId
                                val startPositionUs = playbackInfo.discontinuityStartPositionUs
                                val periodUid = periodId.periodUid
                                val period = player.period
                                // This fills the shared player.period in place, and
                                // positionInWindowUs is read from it on the next line.
                                newTimeline.getPeriodByUid(periodUid, period)
                                discontinuityWindowStartPositionUs = startPositionUs + period.positionInWindowUs
                            } else {
                                discontinuityWindowStartPositionUs = update.playbackInfo.discontinuityStartPositionUs
                            }
                        }
                    } else {
                        discontinuityWindowStartPositionUs = -9223372036854775807L
                        positionDiscontinuity = false
                    }
                    // This is cleared before updatePlaybackInfo so that a discontinuity is
                    // reported only once.
                    player.pendingDiscontinuity = false
                    player.updatePlaybackInfo(
                        update.playbackInfo,
                        1,
                        player.pendingPlayWhenReadyChangeReason,
                        positionDiscontinuity,
                        player.pendingDiscontinuityReason,
                        discontinuityWindowStartPositionUs,
                        -1,
                        false
                    )
                }
            }
            /** Reports an audio sink error to the listener. */
            1 -> {
                val notifier = target as AudioEventListener.ErrorNotifier
                val error = argument as Exception
                notifier.listener.onAudioSinkError(error)
            }
            2 -> {
                NullCheck.checkNotNull(target)
                throw NullPointerException()
            }
            /** Runs a command and then schedules the next queued one. */
            3 -> {
                val command = target as Runnable
                val executor = argument as SerialExecutor
                try {
                    command.run()
                } finally {
                    // This runs in finally so the queue keeps draining even when the command
                    // throws.
                    executor.scheduleNext()
                }
            }
            4 -> {
                val context = target as Context
                val prefs = argument as PrefsHelper
                try {
                    AppDatabase.migrateData(context, AppDatabase.readLegacyData(context, prefs))
                } catch (e: Exception) {
                }
            }
            /** Loads a URL into the player's web view, with request headers when there are any. */
            5 -> {
                val activity = target as BasePlayerActivity
                val url = argument as String
                try {
                    // The web view is created on first use.
                    if (activity.webView == null) {
                        activity.initWebView()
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
                val activity = target as WebPlayerActivity
                val url = argument as String
                val headRemoveSelector: String
                val headHtml: String
                val videoSelector: String
                val bodyRemoveSelector: String
                val document: Document
                try {
                    // All selectors are decoded and the page is fetched before any rewriting, so a
                    // failure in any of these shows nothing.
                    headRemoveSelector = TextCodec.unwrap(TextCodec.decode(activity.getHeadRemoveSelector()))
                    headHtml = TextCodec.unwrap(TextCodec.decode(activity.getHeadAppendHtml()))
                    videoSelector = TextCodec.unwrap(TextCodec.decode(activity.getVideoSelector()))
                    bodyRemoveSelector = TextCodec.unwrap(TextCodec.decode(activity.getBodyRemoveSelector()))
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
                        val css = FileUtils.readAsset(activity.applicationContext, "style_video.css")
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
                }
            }
            /** Updates the favorite button of the music player. */
            7 -> {
                val activity: BasePlayerActivity = target as MicPlayerExoActivity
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
                        activity.favoriteButton.setImageDrawable(drawable)
                    }
                } catch (e: Exception) {
                }
            }
            /** Updates the favorite button of the video player. */
            8 -> {
                val activity: BasePlayerActivity = target as MuvPlayerExoActivity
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
                        activity.favoriteButton.setImageDrawable(drawable)
                    }
                } catch (e: Exception) {
                }
            }
            /** Opens a different entry in a new detail screen, or loads the link in place. */
            9 -> {
                val loader = target as EntryDetailFragment.LinkLoader
                val entry = argument as Entry?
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
                    // new EntryDetailActivity and this activity finishes. Otherwise the link loads
                    // in place, and any failure on the first path also falls back to loading in
                    // place.
                    if (entry != null && !entry.url!!.equals(fragment.currentUrl, ignoreCase = true)) {
                        val bundle = Bundle()
                        bundle.putInt("entry_id", entry.entryId)
                        bundle.putString("post_id", entry.postId)
                        bundle.putString("title", entry.title)
                        bundle.putString("thumb_url", entry.thumbUrl)
                        bundle.putString("b_url", entry.url)
                        val intent = Intent(fragment.requireContext(), EntryDetailActivity::class.java)
                        intent.putExtra("i_bundle", bundle)
                        intent.putExtra("is_single_layout", true)
                        intent.putExtra("is_go_home", fragment.isGoHome)
                        // The interstitial state is read before showInterstitial runs on the
                        // following lines.
                        intent.putExtra("is_interstitial_loaded", fragment.isInterstitialLoaded(fragment.requireActivity()))
                        fragment.startActivity(intent)
                        fragment.showInterstitial(fragment.requireActivity())
                        fragment.requireActivity().finish()
                    } else {
                        fragment.loadUrl(url)
                    }
                } catch (e: Exception) {
                    try {
                        fragment.loadUrl(url)
                    } catch (e2: Exception) {
                    }
                }
            }
            10 -> {
                val task = target as MubTabsFragment.TabRefreshTask
                val fragment = argument as MubTabsFragment
                try {
                    // hasNewPosts runs on the calling thread. Only the result is posted to the UI
                    // thread, and only while the activity lives and the fragment is added.
                    val hasNewPosts = MubTabsFragment.hasNewPosts(fragment)
                    if (!fragment.requireActivity().isDestroyed && fragment.isAdded) {
                        fragment.requireActivity().runOnUiThread { task.onRefreshResult(hasNewPosts) }
                    }
                } catch (e: Exception) {
                }
            }
            11 -> {
                val task = target as MuvTabsFragment.TabRefreshTask
                val fragment = argument as MuvTabsFragment
                try {
                    // As in the tab refresh above, only the result is posted to the UI thread.
                    val hasNewPosts = MuvTabsFragment.hasNewPosts(fragment)
                    if (!fragment.requireActivity().isDestroyed && fragment.isAdded) {
                        fragment.requireActivity().runOnUiThread { task.onRefreshResult(hasNewPosts) }
                    }
                } catch (e: Exception) {
                }
            }
            /** Copies a feed's entries into the history table, skipping those already stored. */
            12 -> {
                val task = target as EntrySyncTask
                val feedUrl = argument as String
                val holder = task.databaseHolder
                val entries: List<Entry>?
                val newHistory: ArrayList<HistoryEntry>
                try {
                    entries = (holder.database as AppDatabase).entryDao().getEntries(feedUrl)
                    // A null or empty list leaves history untouched.
                    if (entries == null || entries.isEmpty()) {
                        return
                    }
                    newHistory = ArrayList()
                } catch (e: Exception) {
                    return
                }
                try {
                    for (i in entries.indices) {
                        val history: HistoryEntry
                        try {
                            val entry = entries[i]
                            history = HistoryEntry()
                            history.entryId = entry.entryId
                            history.feedId = entry.feedId
                            history.feedName = entry.feedName
                            history.feedUrl = entry.feedUrl
                            history.feedIcon = entry.feedIcon
                            history.feedType = entry.feedType
                            history.title = entry.title
                            history.summary = entry.summary
                            history.content = entry.content
                            history.author = entry.author
                            // viewedAt is the time of copying, not a value taken from the entry.
                            history.viewedAt = System.currentTimeMillis()
                            history.url = entry.url
                            history.thumbUrl = entry.thumbUrl
                            history.category = entry.category
                            history.publishedAt = entry.publishedAt
                            history.commentCount = entry.commentCount
                            history.videoUrl = entry.videoUrl
                        } catch (e: Exception) {
                            continue
                        }
                        // Entries are matched to stored history by URL, and a failed lookup counts
                        // as absent, so that entry is inserted.
                        val exists = try {
                            (holder.database as AppDatabase).historyDao().findByUrl(history.url) != null
                        } catch (e: Exception) {
                            false
                        }
                        try {
                            if (!exists) {
                                newHistory.add(history)
                            }
                        } catch (e: Exception) {
                        }
                    }
                    // All new rows go in one insertAll call, and nothing is written when every
                    // entry is already stored.
                    if (!newHistory.isEmpty()) {
                        (holder.database as AppDatabase).historyDao().insertAll(newHistory)
                    }
                } catch (e: Exception) {
                }
            }
            /** Runs an action and reports success or failure to the owning handler. */
            13 -> {
                val action = target as Runnable
                val callback = argument as ResultHandler.Callback
                try {
                    // onSuccess is reached only if the action returns normally. Any Exception goes
                    // to onFailure instead, while Errors are not caught.
                    action.run()
                    (callback as ResultHandler.RunCallback).`this$0`.onSuccess(null)
                } catch (e: Exception) {
                    (callback as ResultHandler.RunCallback).`this$0`.onFailure(e)
                }
            }
            14 -> EventSender.send(target as EventSender, argument as String)
            15 -> EventReporter.report(target as EventReporter, argument as String)
            16 -> LevelPlayNativeAd.notifyLoadFailed(target as LevelPlayNativeAd, argument as IronSourceError)
            17 -> SmaatoSdkRepository.deliverError(target as Consumer<*>, argument as Exception)
            else -> Threads.runAndFlag(target as Runnable, argument as AtomicBoolean)
        }
    }
}
