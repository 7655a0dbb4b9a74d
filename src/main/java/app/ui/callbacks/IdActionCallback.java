/*
 * When invoked, the object must be a PageActions or the cast throws; it then calls selectAction
 * with the stored index and action.
 */
package app.ui.callbacks;

import util.Callbacks;

public final class IdActionCallback implements Callbacks.Callback {
    public final PageActions.PageAction action;
    public final int index;

    public IdActionCallback(int i, long id, PageActions.PageAction a) {
        action = a;
        index = i;
    }

    @Override
    public void invoke(Object object) {
        PageActions actions = ((PageActions) object);
        actions.selectAction(index, action);
    }
}
