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

    /** 15: the load-more bar shows while a kind's load-more work runs; 8: the MAV related list's progress while more load. */
    @Override
    public void onChanged(List<WorkInfo> infos) {
        if (id == 8) {
            if (infos == null || infos.isEmpty()) return;
            if (infos.get(0).getState().isFinished()) ((app.ads.RelatedPostsFragment2) target).hideLoading();
            else ((app.ads.RelatedPostsFragment2) target).showLoading();
            return;
        }
        View bar = ((VideoListFragment) target).getLoadMoreProgressBar();
        if (bar != null && infos != null && !infos.isEmpty()) {
            bar.setVisibility(infos.get(0).getState().isFinished() ? View.GONE : View.VISIBLE);
        }
    }
}
