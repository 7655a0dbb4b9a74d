/*
 * When invoked with a PageActions, it calls beginPair and then pair with the stored index, the
 * first and second selection bounds in that order, and the action.
 */
package app.ui.callbacks;

import media.Selection;
import util.Callbacks;

public final class PairActionCallback implements Callbacks.Callback {
    public final PageActions.PageAction action;
    public final int index;
    public final Selection.Bounds first;
    public final Selection.Bounds second;

    public PairActionCallback(int i, Selection.Bounds f, Selection.Bounds g, PageActions.PageAction a) {
        action = a;
        index = i;
        first = f;
        second = g;
    }

    @Override
    public void invoke(Object object) {
        PageActions a = ((PageActions) object);
        a.beginPair();
        Selection.Bounds bounds = first;
        Selection.Bounds bounds1 = second;
        a.pair(index, bounds, bounds1, (action));
    }
}
