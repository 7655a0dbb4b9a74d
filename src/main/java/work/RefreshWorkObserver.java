package work;

import android.view.View;

import androidx.lifecycle.Observer;
import androidx.work.WorkInfo;

import java.util.List;

import app.ui.muv.MuvGridFragment;

/** Shows the load-more bar while a list's load-more work runs; kind 17: the MUV category grid. */
public final class RefreshWorkObserver implements Observer<List<WorkInfo>> {
    public final Object target;
    public final int kind;

    public RefreshWorkObserver(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onChanged(List<WorkInfo> infos) {
        if (infos == null || infos.isEmpty()) return;
        MuvGridFragment fragment = (MuvGridFragment) target;
        fragment.loadMoreProgress.setVisibility(infos.get(0).getState().isFinished() ? View.GONE : View.VISIBLE);
    }
}
