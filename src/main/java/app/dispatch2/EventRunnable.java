/*
 * Runnable that holds four untyped arguments and a type code, and on run casts them by that code
 * to make one deferred call. Code 0 passes a load-completed event from a forwarding listener to
 * its outer class's event listener. Any other code schedules a transport event through a
 * scheduler's backend registry and reports the outcome to a callback. Callers must pass objects in
 * the order and types each branch casts to, or run throws a ClassCastException.
 */
package app.dispatch2;

import a9.TransportContext;

import android.util.Pair;

import java.util.logging.Logger;

public final class EventRunnable implements Runnable {
    public final int type;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;

    @Override
    public final void run() {
        int type = this.type;
        Object fourth = this.fourth;
        Object third = this.third;
        Object second = this.second;
        Object first = this.first;
        switch (type) {
            case 0:
                {
                    // The pair's first element is cast to Integer and its second to a media period
                    // id, and these become the first two arguments of the call.
                    SourceList.ForwardingListener listener = (SourceList.ForwardingListener) first;
                    Pair pair = (Pair) second;
                    d2.LoadEventInfo loadEventInfo = (d2.LoadEventInfo) third;
                    d2.MediaLoadData mediaLoadData = (d2.MediaLoadData) fourth;
                    listener.this$0.eventListener.onLoadCompleted((Integer) pair.first,
                            (d2.MediaSource.MediaPeriodId) pair.second, loadEventInfo, mediaLoadData);
                    return;
                }
            default:
                {
                    app.scheduling.DefaultScheduler scheduler = (app.scheduling.DefaultScheduler) first;
                    TransportContext context = (TransportContext) second;
                    x8.TransportScheduleCallback callback = (x8.TransportScheduleCallback) third;
                    a9.EventInternal event = (a9.EventInternal) fourth;
                    Logger logger = app.scheduling.DefaultScheduler.LOGGER;
                    try {
                        b9.TransportBackend backend = scheduler.backendRegistry.get(context.getBackendName());
                        // An unregistered backend name does not throw; it is logged and handed to
                        // the callback as an IllegalArgumentException.
                        if (backend == null) {
                            String message = String.format("Transport backend '%s' is not registered",
                                    context.getBackendName());
                            logger.warning(message);
                            callback.onSchedule(new IllegalArgumentException(message));
                        } else {
                            a9.PreparedEvent decorated = backend.decorate(event);
                            // The decorated event goes into the guard's critical section together
                            // with the scheduler and context, and the callback gets null only
                            // after that section returns without throwing.
                            scheduler.guard.runCriticalSection(new mic.ui.QuadRunnable(scheduler, context, decorated, 2));
                            callback.onSchedule(null);
                        }
                    } catch (Exception e) {
                        logger.warning("Error scheduling event " + e.getMessage());
                        callback.onSchedule(e);
                    }
                    return;
                }
        }
    }

    public EventRunnable(Object first, Object second, Object third, Object fourth, int type) {
        this.type = type;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }
}
