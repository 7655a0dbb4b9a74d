// Library-copy parts of app/runner/DispatchRunnable.kt (first commit), left out of the build: no app code reaches them.
import app.playback.PlayerSession
import app.resources.ActiveResource
import app.resources.ObserverOwner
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
            else -> gi.f(target as gi)
