/*
 * Listener-set event that calls each player listener's onTimelineChanged with the stored reason
 * code, keeping the period info passed in with it.
 */
package app.dispatch2;

public final class IndexedAction implements o1.ListenerSet.Event {
    public final PeriodInfo info;
    public final int reason;

    @Override
    public final void invoke(Object obj) {
        l1.Player.Listener listener = (l1.Player.Listener) obj;
        l1.Timeline timeline = this.info.timeline;
        listener.onTimelineChanged(reason);
    }

    public IndexedAction(PeriodInfo info, int reason) {
        this.info = info;
        this.reason = reason;
    }
}
