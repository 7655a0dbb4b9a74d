// Library-copy parts of app/dispatch2/TaskRunnable.kt (first commit), left out of the build: no app code reaches them.
import com.ironsource.EventReporter
import com.ironsource.EventSender
import com.ironsource.mediationsdk.ads.nativead.LevelPlayNativeAd
import com.ironsource.mediationsdk.logger.IronSourceError
import com.smaato.sdk.core.mvvm.repository.SmaatoSdkRepository
import com.smaato.sdk.core.util.Threads
import com.smaato.sdk.core.util.fi.Consumer
import executors.SerialExecutor
            /** Applies a playback info update once all pending operations are acknowledged. */
            0 -> {
                // Subtracts this update's acknowledged operations from the player's pending count.
                // Discontinuity and play-when-ready reasons are stored every time, but the update
                // is applied only when the count reaches zero. Example: 3 pending minus 2 leaves
                // 1, so only the pending fields change.
                val player = target as PlayerImpl
                val update = argument as PlayerImplInternal.PlaybackInfoUpdate
                player.pendingOperationAcks -= update.operationAcks
                val remainingAcks = player.pendingOperationAcks
                if (update.positionDiscontinuity) {
                    player.pendingDiscontinuityReason = update.discontinuityReason
                    player.pendingDiscontinuity = true
                }
                if (update.hasPlayWhenReadyChangeReason) {
                    player.pendingPlayWhenReadyChangeReason = update.playWhenReadyChangeReason
                }
                if (remainingAcks == 0) {
                    val newTimeline = update.playbackInfo.timeline
                    // A timeline that goes from non-empty to empty makes the masked window
                    // position meaningless, so the index and position are reset.
                    if (!player.playbackInfo.timeline.isEmpty() && newTimeline.isEmpty()) {
                        player.maskingWindowIndex = -1
                        player.maskingWindowPositionMs = 0L
                    }
                    if (!newTimeline.isEmpty()) {
                        // Each media source holder gets the child timeline at its own index;
                        // checkState fails if the two counts differ.
                        val timelines = Arrays.asList(*(newTimeline as PlaylistTimeline).timelines)
                        Assertions.checkState(timelines.size == player.mediaSourceHolders.size)
                        for (i in timelines.indices) {
                            player.mediaSourceHolders[i].timeline = timelines[i]
                        }
                    }
                    var positionDiscontinuity = true
                    // Unset time value
                    var discontinuityWindowStartPositionUs = -9223372036854775807L
                    // A pending discontinuity is dropped when the update keeps the same period and
                    // its discontinuity start equals the current position, since the position did
                    // not move.
                    if (player.pendingDiscontinuity) {
                        if (update.playbackInfo.periodId == player.playbackInfo.periodId &&
                            update.playbackInfo.discontinuityStartPositionUs == player.playbackInfo.positionUs
                        ) {
                            positionDiscontinuity = false
                        }
                        if (positionDiscontinuity) {
                            // For a non-ad period, the period-relative start is shifted into
                            // window time by adding the period's positionInWindowUs. Example: a
                            // start of 5,000,000 us in a period placed 1,000,000 us into the
                            // window gives 6,000,000 us. Ad periods and empty timelines keep the
                            // raw start.
                            if (!newTimeline.isEmpty() && !update.playbackInfo.periodId.isAd()) {
                                val playbackInfo = update.playbackInfo
                                val periodId = playbackInfo.periodId
                                val startPositionUs = playbackInfo.discontinuityStartPositionUs
                                val periodUid = periodId.periodUid
                                val period = player.period
                                // getPeriodByUid fills the player's shared period object, which
                                // the next line reads.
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
                    // Cleared before updatePlaybackInfo, so the next batch starts without a stale
                    // discontinuity.
                    player.pendingDiscontinuity = false
                    // The discontinuity flag and window start computed above are passed here,
                    // together with the pending reasons gathered from this update and earlier
                    // ones.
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
                // Passes the exception unchanged to the listener's onAudioSinkError.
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
                    executor.scheduleNext()
                }
            }
            /**
             * onSuccess sits inside the try, so an exception thrown by onSuccess itself is also
             * reported through onFailure.
             */
            13 -> {
                val action = target as Runnable
                val callback = argument as ResultHandler.Callback
                try {
                    action.run()
                    (callback as ResultHandler.RunCallback).`this$0`.onSuccess(null)
                } catch (e: Exception) {
                    (callback as ResultHandler.RunCallback).`this$0`.onFailure(e)
                }
            }
            /**
             * Kinds 14 to 17, and any kind not listed, forward target and argument to static
             * helpers; arguments of the wrong type fail with ClassCastException.
             */
            14 -> EventSender.send(target as EventSender, argument as String)
            15 -> EventReporter.report(target as EventReporter, argument as String)
            16 -> LevelPlayNativeAd.notifyLoadFailed(target as LevelPlayNativeAd, argument as IronSourceError)
            17 -> SmaatoSdkRepository.deliverError(target as Consumer<*>, argument as Exception)
            else -> Threads.runAndFlag(target as Runnable, argument as AtomicBoolean)
// App parts of app/dispatch2/TaskRunnable.kt (first commit) left out: PrefsHelper, AppDatabase.migrateData/readLegacyData,
// EntrySyncTask, model.Entry and model.HistoryEntry exist nowhere; no creator posts ids 4 or 12.
import model.Entry
import model.HistoryEntry
import sync.EntrySyncTask
import utils.PrefsHelper
            /**
             * Reads the legacy data and migrates it in one step; any exception from reading or
             * migrating is swallowed.
             */
            4 -> {
                val context = target as Context
                val prefs = argument as PrefsHelper
                try {
                    AppDatabase.migrateData(context, AppDatabase.readLegacyData(context, prefs))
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
                    // Returns without writing anything when the query fails or yields no entries.
                    if (entries == null || entries.isEmpty()) {
                        return
                    }
                    newHistory = ArrayList()
                } catch (e: Exception) {
                    return
                }
                try {
                    for (i in entries.indices) {
                        // Each entry is copied field by field, and viewedAt is stamped when that
                        // entry is copied, so entries in one call may differ. An entry whose copy
                        // throws is skipped.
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
                        // A failed lookup counts as not stored, so the entry is added. Only stored
                        // rows are checked, so two entries with the same url in one feed are both
                        // added.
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
                    // The batch is inserted in one call and only if it is non-empty; an insert
                    // failure is swallowed and not retried.
                    if (!newHistory.isEmpty()) {
                        (holder.database as AppDatabase).historyDao().insertAll(newHistory)
                    }
                } catch (e: Exception) {
                }
            }
