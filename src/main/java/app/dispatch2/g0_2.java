package app.dispatch2;

import android.view.View;

import androidx.lifecycle.Observer;
import androidx.work.WorkInfo;

import java.util.List;

import app.ui.fragments.YoutubeSearchFragment;

/** Kind 16: the YouTube search's first page runs; its progress bar shows until the work ends. */
public final class g0_2 implements Observer<List<WorkInfo>> {
    public final Object target;
    public final int kind;

    public g0_2(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onChanged(List<WorkInfo> infos) {
        View bar = ((YoutubeSearchFragment) target).getProgressBar();
        if (bar != null && infos != null && !infos.isEmpty()) {
            bar.setVisibility(infos.get(0).getState().isFinished() ? View.GONE : View.VISIBLE);
        }
    }
}
