/*
 * When invoked with a PageActions, it calls begin and then flagged with the stored action and
 * flag, always in that order.
 */
package app.ui.callbacks;

import util.Callbacks;

public final class FlagActionCallback implements Callbacks.Callback {
    public final PageActions.PageAction action;
    public final boolean flag;

    public FlagActionCallback(PageActions.PageAction a, boolean flag) {
        action = a;
        this.flag = flag;
    }

    @Override
    public void invoke(Object object) {
        PageActions actions = ((PageActions) object);
        actions.begin();
        actions.flagged(action, flag);
    }
}
