/*
 * When invoked with a PageActions, it applies the stored name to the stored action through named
 * and then calls done, so done always follows named.
 */
package app.ui.callbacks;

import util.Callbacks;

public final class NamedActionCallback implements Callbacks.Callback {
    public final String name;
    public final PageActions.PageAction action;

    public NamedActionCallback(PageActions.PageAction a, String n, long id, long sortKey) {
        action = a;
        name = n;
    }

    @Override
    public void invoke(Object object) {
        PageActions actions = ((PageActions) object);
        actions.named(action, name);
        actions.done();
    }
}
