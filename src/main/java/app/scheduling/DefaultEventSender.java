/*
 * Implements EventSender by handing each send request to an executor, so the caller returns
 * without doing the work itself. The store, uploader, database and sync runner are held as public
 * fields, and the EventRunnable built in send receives this instance.
 */
package app.scheduling;

import app.dispatch2.EventRunnable;
import app.sync.SyncRunner;

import backends.BackendRegistry;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

import runtime.EventPayload;
import runtime.EventRuntime;
import runtime.ScheduleCallback;

import storage.EventDatabase;

import transport.EventRecord;

import uploader.EventUploader;

public final class DefaultEventSender implements EventSender {
    /**
     * The logger is named after EventRuntime, not after this class.
     */
    public static final Logger LOGGER = Logger.getLogger(EventRuntime.class.getName());
    public final Executor executor;
    public final BackendRegistry eventStore;
    public final EventUploader transport;
    public final EventDatabase guard;
    public final SyncRunner synchronizer;

    public DefaultEventSender(Executor executor, BackendRegistry eventStore, EventUploader transport, EventDatabase guard, SyncRunner synchronizer) {
        this.executor = executor;
        this.eventStore = eventStore;
        this.transport = transport;
        this.guard = guard;
        this.synchronizer = synchronizer;
    }

    /**
     * All three arguments go, with the fixed value 1, into one EventRunnable together with this
     * sender.
     */
    @Override
    public void send(EventRecord recordRequest, EventPayload responder, ScheduleCallback stopChecker) {
        // The actual work runs on the executor
        executor.execute(new EventRunnable(this, stopChecker, recordRequest, responder, 1));
    }
}
