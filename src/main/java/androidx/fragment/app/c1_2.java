package androidx.fragment.app;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.lifecycle.Observer;
import androidx.work.WorkInfo;

import com.google.android.gms.tasks.OnFailureListener;
import com.jalnenex.app.ui.activities.DeepLinkActivity;

import java.util.List;

import app.ui.fragments.VideoListFragment;
import app.ui.muv.IxraRenSearchFragment;
import mic.ui.MicPostListFragment;

/** The app's failure, fullscreen and work-state steps, chosen by id. */
public final class c1_2 implements OnFailureListener, web.AdLoadState.Listener, Observer<List<WorkInfo>> {
    private final Object target;
    private final int id;

    public c1_2(Object target, int id) {
        this.target = target;
        this.id = id;
    }

    /** 5: no dynamic link; the intent's own link is resolved. */
    @Override
    public void onFailure(@NonNull Exception e) {
        ((DeepLinkActivity) target).resolveIntent();
    }

    /** 6: the full-screen player's video enters or leaves fullscreen: system bars hidden, free rotation. */
    @Override
    public void setFullscreen(boolean isFullscreen) {
        Activity activity = (Activity) target;
        activity.getWindow().getDecorView().setSystemUiVisibility(isFullscreen
                ? View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                : View.SYSTEM_UI_FLAG_VISIBLE);
        activity.setRequestedOrientation(isFullscreen ? 10 : -1);
    }

    /**
     * 15 (10: the MIC list's): the load-more bar shows while a kind's load-more work runs. 14: the
     * MUV search's progress while it runs; when it found nothing, the web search page. 8: the MAV related list's
     * progress while more load.
     */
    @Override
    public void onChanged(List<WorkInfo> infos) {
        if (id == 8) {
            if (infos == null || infos.isEmpty()) return;
            if (infos.get(0).getState().isFinished()) ((app.ads.RelatedPostsFragment2) target).hideLoading();
            else ((app.ads.RelatedPostsFragment2) target).showLoading();
            return;
        }
        if (id == 14) {
            IxraRenSearchFragment f = (IxraRenSearchFragment) target;
            if (infos == null || infos.isEmpty()) return;
            if (!infos.get(0).getState().isFinished()) {
                f.notFoundView.setVisibility(View.GONE);
                if (f.progressBar != null) f.progressBar.setVisibility(View.VISIBLE);
                return;
            }
            f.hasNoResults = infos.get(0).getOutputData().getBoolean("no_results_found", false);
            f.hasLoadError = infos.get(0).getOutputData().getBoolean("is_has_failed", false);
            if (f.hasNoResults) new app.dispatch2.CallbackHandler2(f, 11).onChanged(infos);
            else f.updateEmptyState();
            return;
        }
        View bar = id == 10 ? ((MicPostListFragment) target).loadMoreProgress : ((VideoListFragment) target).getLoadMoreProgressBar();
        if (bar != null && infos != null && !infos.isEmpty()) {
            bar.setVisibility(infos.get(0).getState().isFinished() ? View.GONE : View.VISIBLE);
        }
    }
}
