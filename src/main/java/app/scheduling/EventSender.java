/*
 * Accepts one event record, together with its payload and schedule callback, for sending.
 */
package app.scheduling;

import runtime.EventPayload;
import runtime.ScheduleCallback;

import transport.EventRecord;

public interface EventSender {
    void send(EventRecord record, EventPayload formatter, ScheduleCallback destination);
}
