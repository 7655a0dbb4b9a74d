package androidx.fragment.app;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.lifecycle.Observer;
import androidx.paging.PagedList;
import androidx.work.WorkInfo;

import com.google.android.gms.tasks.OnFailureListener;
import com.jalnenex.app.ui.activities.DeepLinkActivity;

import java.util.List;

import app.ads.RelatedPostsFragment2;
import app.rallanor.MubPostSearchFragment2;
import app.ui.fragments.VideoListFragment;
import app.ui.muv.IxraRenSearchFragment;
import mic.ui.MicPostListFragment;

/** The app's failure, fullscreen and work-state steps, chosen by id. */
public final class c1_2 implements OnFailureListener, web.AdLoadState.Listener, Observer {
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
        activity.setRequestedOrientation(isFullscreen
                ? ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR
                : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /**
     * 8, 10, 15: a list's load-more work runs (RelatedPostsFragment2's loading view, the MIC list's and
     * the kind's load-more bars); 13: the MUB search's paged results; 14: the MUV search's progress
     * while it runs; when it found nothing, the web search page.
     */
    @Override
    public void onChanged(Object value) {
        if (id == 13) {
            ((MubPostSearchFragment2) target).getResultsAdapter().differ.submitList((PagedList) value);
            return;
        }
        List<WorkInfo> infos = (List<WorkInfo>) value;
        if (infos == null || infos.isEmpty()) return;
        if (id == 14) {
            IxraRenSearchFragment f = (IxraRenSearchFragment) target;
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
        boolean running = !infos.get(0).getState().isFinished();
        if (id == 8) {
            if (running) ((RelatedPostsFragment2) target).showLoading();
            else ((RelatedPostsFragment2) target).hideLoading();
            return;
        }
        View bar = id == 10 ? ((MicPostListFragment) target).loadMoreProgress : ((VideoListFragment) target).getLoadMoreProgressBar();
        if (bar != null) bar.setVisibility(running ? View.VISIBLE : View.GONE);
    }
}
