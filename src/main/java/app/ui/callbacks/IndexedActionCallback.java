/*
 * Runs a stored index action on a PageActions: kind 0 selects the stored index for the stored
 * action, and any other kind removes it.
 */
package app.ui.callbacks;

import util.Callbacks;

public final class IndexedActionCallback implements Callbacks.Callback {
    public final int kind;
    public final int index;
    public final PageActions.PageAction action;

    public IndexedActionCallback(PageActions.PageAction a, int i, int kind) {
        this.kind = kind;
        this.action = a;
        this.index = i;
    }

    @Override
    public void invoke(Object object) {
        switch (kind) {
            case 0:
                PageActions actions = ((PageActions) object);
                actions.selectIndex(action, index);
                break;
            // Every non-zero kind, negative ones included, lands here, so kind 1 and kind 5 both
            // remove the index.
            default:
                PageActions.PageAction action = this.action;
                actions = ((PageActions) object);
                actions.removeIndex(action, index);
                break;
        }
    }
}
