// Library-copy parts of app/runner/DispatchRunnable.kt (first commit), left out of the build: no app code reaches them.
import app.playback.PlayerSession
import app.resources.ActiveResource
import app.resources.ObserverOwner
            /**
             * Kind 0 counts down under the tracker's lock: with remaining 2, the first run leaves
             * 1 and does nothing, the second reaches 0 and completes; a run that takes an
             * uncompleted count below 0 fails the tracker with IllegalStateException instead.
             */
            0 -> {
                val tracker = target as CountdownTracker
                synchronized(tracker.lock) {
                    // Once the tracker is completed, later runs leave the count untouched.
                    if (!tracker.isCompleted) {
                        tracker.remaining -= 1L
                        val remaining = tracker.remaining
                        if (remaining <= 0L) {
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
                // A run posted after the session is released does nothing, so the listener never
                // hears about a released session.
                if (!holder.isReleased) holder.listener.onSessionReady(holder)
            }
            2 -> {
                val lifecycleObj = target as ActiveResource
                // Clearing the flag, cancelling the job and closing the optional closeable all
                // happen under one lock, so code holding that lock never sees them half done; a
                // null closeable is skipped.
                synchronized(lifecycleObj.lock) {
                    lifecycleObj.active = false
                    lifecycleObj.job.cancel()
                    lifecycleObj.closeable?.close()
                }
            }
            3 -> {
                // The cast runs first, so a target of another type throws ClassCastException
                // before the NullPointerException is reached.
                target as ObserverOwner
                // This task always fails.
                throw NullPointerException()
            }
            /**
             * Kind 4 hands target to c_2.b; any kind with no branch of its own falls through to
             * gi.f with target cast to gi, so a mismatched target throws ClassCastException.
             */
            4 -> c_2.b(target as c_2)
            else -> gi.f(target as gi)
// App parts of app/runner/DispatchRunnable.kt (first commit) left out: PostListFragment, MubPostListFragment, MavSearchFragment,
// PostSyncTask, PostEntry, HistoryEntry, channelsEntryDao and ArticleFragment.handleMenuItem/itemData exist nowhere; no creator posts these ids.
import app.data.AppContainer
import app.entities.HistoryEntry
import app.entities.MicEntry
import app.entities.PostEntry
import app.entities.PostSearchEntity
import app.rallanor.MavSearchFragment
import app.rallanor.MubPostListFragment
import app.posts.PostListFragment
import app.sync.PostSyncTask
            15 -> {
                val fragment = target as PostListFragment
                // Kinds 15, 18 and 20 share this guard: the action runs only while G() is true and
                // m is false, otherwise the run is dropped without retry.
                if (fragment.G() && !fragment.m) {
                    fragment.loadPosts(fragment.itemData)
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
            25 -> {
                val task = target as PostSyncTask
                val container = task.container
                // Every failure in the rebuild, including database, DAO or insert errors, is
                // caught here and dropped, so the task ends quietly with the table unchanged.
                try {
                    // Bundle.getString yields null when the key is absent, and that null is passed
                    // to the lookup as is.
                    val postId = task.extras.getString("post_id")
                    val database = container.database as AppDatabase
                    val existing = database.postEntryDao().getByPostId(postId)
                    // Only rebuild when the post store exists but holds nothing for this post
                    if (existing != null && existing.isEmpty()) {
                        val entries = ArrayList<PostEntry>()
                        val historyEntries = database.historyEntryDao().getAll()
                        val micEntries = database.micEntryDao().getAll()
                        val searchEntities = database.postSearchEntityDao().getAll()
                        // Only the first non-empty source is copied, in the order history, mic,
                        // search; for example 3 history rows and 5 mic rows give 3 entries, and
                        // the mic rows are never read.
                        if (historyEntries != null && !historyEntries.isEmpty()) {
                            for (i in historyEntries.indices) {
                                // Each row has its own try, so a row that fails its cast or a
                                // field copy is skipped and the following rows are still copied.
                                try {
                                    val source = historyEntries[i] as HistoryEntry
                                    val entry = PostEntry()
                                    // All 17 fields are copied one to one, and the same list
                                    // appears in all three loops, so a field added to PostEntry
                                    // must be added in each loop.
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
                        // One insertAll call writes every copied entry; when no row survived,
                        // nothing is written.
                        if (!entries.isEmpty()) {
                            (container.database as AppDatabase).postEntryDao().insertAll(entries)
                        }
                    }
                } catch (ignored: Exception) {}
            }
            26 -> {
                // Kind 26 deletes every row of the channels table through the container's
                // database, with no guard or error handling.
                val dao = target as AppContainer
                (dao.database as AppDatabase).channelsEntryDao().clearAll()
            }
