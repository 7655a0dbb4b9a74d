package app.ui.callbacks;

import android.view.View;

import androidx.lifecycle.Observer;
import androidx.work.WorkInfo;

import app.rallanor.MubPostSearchFragment;
import app.viewmodel2.SavedPostsViewModel;

import java.util.List;

/** Shared callback; kind 5 follows the MUB saved refresh work: progress while it runs, then the saved posts load. */
public final class WhatsAppClickListener implements Observer {
    public final int kind;
    public final Object target;
    public final Object argument;

    public WhatsAppClickListener(Object target, int kind, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public void onChanged(Object object) {
        MubPostSearchFragment fragment = (MubPostSearchFragment) target;
        List<WorkInfo> infos = (List<WorkInfo>) object;
        if (infos == null || infos.isEmpty()) return;
        boolean finished = infos.get(0).getState().isFinished();
        if (fragment.progressBar != null) fragment.progressBar.setVisibility(finished ? View.GONE : View.VISIBLE);
        if (finished) ((SavedPostsViewModel) argument).loadSavedPosts();
    }
}
