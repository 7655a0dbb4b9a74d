// Library-copy parts of app/dispatch/TaskRunnable.kt (first commit), left out of the build: no app code reaches them.
import com.ironsource.environment.thread.IronSourceThreadManager
import com.smaato.sdk.core.linkhandler.LinkHandler
import com.smaato.sdk.core.mvvm.model.AdResponse
import com.smaato.sdk.core.mvvm.repository.SmaatoSdkRepository
import com.smaato.sdk.core.util.fi.Consumer
import exo.ExoHost
import exo.ExoSink
import html.HtmlElement
import invalidation.ObserverHost
            /**
             * Each branch casts target and argument to the types its kind expects. A mismatched
             * pair throws ClassCastException at the cast.
             */
            0x01 -> {
                val pending = target as ResultDispatcher.Pending
                val record = argument as Pair<*, *>
                // The pair's first element must be an Int and its second a
                // TrackNameProvider.Entry, or the cast throws.
                pending.owner.host.deliver(record.first as Int, record.second as TrackNameProvider.Entry)
            }
            0x02 -> {
                val registration = target as ExoHost.Registration
                val format = argument as Format
                val host = registration.owner
                // When the host has no listeners or the registration was cancelled, the format is
                // dropped and nothing is queued.
                if (host.listenerCount != 0 && !registration.cancelled) {
                    val looper = host.looper
                    // The handle is built on the host's looper with the registration's priority.
                    // It is stored on the registration before the registration joins pending.
                    registration.handle = host.createHandle(looper, registration.priority, format, false)
                    host.pending.add(registration)
                }
            }
            0x03 -> {
                val pending = target as ExoSink.Pending
                (argument as ExoSink).deliver(pending.eventId, pending.payload)
            }
            0x04 -> {
                val host = target as ObserverHost
                @Suppress("UNCHECKED_CAST")
                val tables = argument as Array<String>
                val flags = ObserverHost.Tags.flags
                val liveData = host.liveData
                // Every observer gets this one copy of the table names, not the caller's array.
                val ss = tables.copyOf()
                // Code that also locks observers cannot add or remove entries while invalidations
                // are sent.
                synchronized(liveData.observers) {
                    val iterator = liveData.observers.iterator()
                    while (iterator.hasNext()) {
                        val entry = iterator.next()
                        val key = entry.key
                        val value = entry.value
                        if (key !is ObserverHost.Silent) {
                            value.dispatchInvalidated(ss)
                        }
                    }
                }
            }
            0x05 -> {
                val host = target as QueryHost
                val c1 = argument as String
                throw NullPointerException()
            }
    private fun handleLinks() {
        val h = target as LinkHandler
        @Suppress("UNCHECKED_CAST")
        val clickTrackingUrlList = argument as List<String>
        LinkHandler.c(h, clickTrackingUrlList)
    }

    private fun notifyAdResponse() {
        @Suppress("UNCHECKED_CAST")
        val consumer = target as Consumer<Any>
        // An argument that is not an AdResponse fails here, before the repository is called.
        val a11 = argument as AdResponse
        SmaatoSdkRepository.o(consumer, a11)
    }
