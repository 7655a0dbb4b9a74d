/*
 * Builds a WorkScheduler from a context, an EventDatabase and a SchedulerConfig, each fetched from
 * its provider on every get call. Because get constructs the scheduler with new, each call returns
 * a new instance.
 */
package app.scheduling;

import android.content.Context;

import clock.Clock;
import clock.UptimeClockFactory;

import config.SchedulerConfigProvider;

import di.ValueProvider;

import factory.InstanceFactory;

import storage.EventDatabase;

import uploader.SchedulerConfig;
import uploader.WorkScheduler;

public final class EventSenderFactory implements InstanceFactory {
    public final ValueProvider<Context> contextProvider;
    /**
     * Despite its name, this provider supplies the EventDatabase, and eventStoreProvider supplies
     * the SchedulerConfig.
     */
    public final ValueProvider<EventDatabase> clockProvider;
    public final ValueProvider<SchedulerConfig> eventStoreProvider;
    public final ValueProvider<Clock> uptimeProvider;

    public EventSenderFactory(ValueProvider<Context> contextProvider, ValueProvider<EventDatabase> clockProvider, SchedulerConfigProvider eventStoreProvider) {
        this.contextProvider = contextProvider;
        this.clockProvider = clockProvider;
        this.eventStoreProvider = eventStoreProvider;
        // The clock provider is not passed in; it always comes from the shared UptimeClockFactory
        // holder.
        this.uptimeProvider = UptimeClockFactory.InstanceHolder.INSTANCE;
    }

    @Override
    public Object get() {
        Context context = contextProvider.get();
        EventDatabase guard = clockProvider.get();
        SchedulerConfig eventStore = eventStoreProvider.get();
        Clock uptimeMachine = uptimeProvider.get();
        return new WorkScheduler(context, guard, eventStore);
    }
}
