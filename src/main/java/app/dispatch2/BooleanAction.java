/*
 * Listener-set event that passes its stored boolean to each player listener's onIsLoadingChanged
 * callback.
 */
package app.dispatch2;

public final class BooleanAction implements o1.ListenerSet.Event {
    public final boolean value;

    @Override
    public final void invoke(Object obj) {
        ((l1.Player.Listener) obj).onIsLoadingChanged(value);
    }

    public BooleanAction(boolean value) {
        this.value = value;
    }
}
