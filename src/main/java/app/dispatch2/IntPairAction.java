/*
 * Listener-set event that reports a stored width and height to each player listener's
 * onSurfaceSizeChanged callback.
 */
package app.dispatch2;

public final class IntPairAction implements o1.ListenerSet.Event {
    public final int width;
    public final int height;

    @Override
    public final void invoke(Object obj) {
        ((l1.Player.Listener) obj).onSurfaceSizeChanged(width, height);
    }

    public IntPairAction(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
