/*
 * Toggles a search screen's load-more bar from the work status list it observes, looking only at
 * the first entry.
 */
package app.observers;

import android.view.View;

import androidx.lifecycle.Observer;
import androidx.work.WorkInfo;

import java.util.List;

import app.ui.muv.IxraRenSearchFragment;

/** Shows the load-more bar while a search's next page loads; kind 16: the MUV search. */
public final class SimpleObserver implements Observer<List<WorkInfo>> {
    public final Object target;
    public final int kind;

    public SimpleObserver(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onChanged(List<WorkInfo> infos) {
        View bar = ((IxraRenSearchFragment) target).loadMoreBar;
        if (bar != null && infos != null && !infos.isEmpty()) {
            // Visible while that work is enqueued, blocked or running; gone once it has succeeded,
            // failed or been cancelled.
            bar.setVisibility(infos.get(0).getState().isFinished() ? View.GONE : View.VISIBLE);
        }
    }
}
