package app.ui.callbacks;

<<<<<<< HEAD
import androidx.lifecycle.Observer;

import java.util.List;

import app.config.SortedItem;
import app.ui.entries.EntryListFragment;

/** A list's data or work observer; kind 3: the entries of EntryListFragment into its adapter. */
public final class LoadStateObserver implements Observer {
=======
import android.widget.TextView;

import androidx.appcompat.widget.u1_2;
import androidx.lifecycle.Observer;
import androidx.work.WorkInfo;

import java.util.List;

import ads.HttpHelper;
import app.ui.muv.MuvGridFragment;
import com.jalnenex.app.R;

/**
 * Follows a list's refresh work; kind 16: the MUV category grid (spinner while it runs, the error
 * view with its message when it failed).
 */
public final class LoadStateObserver implements Observer<List<WorkInfo>> {
>>>>>>> h-mods2
    public final Object target;
    public final int kind;

    public LoadStateObserver(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
<<<<<<< HEAD
    public void onChanged(Object value) {
        switch (kind) {
            case 3 -> {
                EntryListFragment fragment = (EntryListFragment) target;
                fragment.adapter.entries = (List<SortedItem>) value;
                fragment.recyclerView.getAdapter().notifyDataSetChanged();
            }
            default -> throw new IllegalArgumentException("kind " + kind);
=======
    public void onChanged(List<WorkInfo> infos) {
        if (infos == null || infos.isEmpty()) return;
        MuvGridFragment fragment = (MuvGridFragment) target;
        WorkInfo info = infos.get(0);
        if (!info.getState().isFinished()) {
            fragment.swipeRefresh.setRefreshing(true);
            fragment.recyclerView.hideLoading();
        } else {
            fragment.swipeRefresh.postOnAnimationDelayed(new u1_2(fragment, 16), 250L);
            if (info.getOutputData().getBoolean("is_has_failed", false)) {
                fragment.recyclerView.showLoading();
                ((TextView) fragment.errorView.findViewById(R.id.error_msg)).setText(HttpHelper.isInternetConnected(fragment.requireContext())
                        ? R.string.error : R.string.error_msg_not_network_connection);
            } else {
                fragment.recyclerView.hideLoading();
            }
>>>>>>> h-mods2
        }
    }
}
