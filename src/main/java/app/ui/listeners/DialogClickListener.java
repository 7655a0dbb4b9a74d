/*
 * Handles clicks by kind against the target given at construction: kind 2 opens an IMDb page for
 * the current stream, kind 3 saves a post on a background thread, kinds 4 to 6 load more or
 * refresh a list, and every other kind composes a request email from a search screen. Each case
 * casts target to its own fragment type, so the kind must match the object passed in.
 */
package app.ui.listeners;

import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.SaveSheetStateTask;

import app.ads.RelatedPostsFragment;
import app.ads.rewarded.BaseFragment;
import mic.ui.RelatedPostsFragment2;
import app.ui.muv.MuvGridFragment;
import app.ui.muv.IxraRenSearchFragment;
import ads.ActivityUtils;
import ads.AppConfigs;

import com.jalnenex.app.R;
import com.jalnenex.app.model.streaming.StreamData;

import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public final class DialogClickListener implements View.OnClickListener {

    public final Object target;
    public final int kind;

    public DialogClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 2 -> {
                StreamData data = ((BaseFragment) target).getStreamData();
                // A missing StreamData or an empty dbId gives an empty id. The page opens only
                // when both the id and the URL template are non-empty.
                String imdbId = data != null && !TextUtils.isEmpty(data.dbId) ? data.dbId : "";
                if (!TextUtils.isEmpty(AppConfigs.getImdbUrl()) && !TextUtils.isEmpty(imdbId)) {
                    // The configured URL is used as a format string with the id substituted into
                    // it. Locale.US keeps the formatting independent of the device locale.
                    String url = String.format(Locale.US, AppConfigs.getImdbUrl(), imdbId);
                    ActivityUtils.openUrl(((BaseFragment) target).requireActivity(), url);
                }
            }
            case 3 -> {
                var f = (RelatedPostsFragment) target;
                RelatedPostsFragment.SavePostTask task =
                        new RelatedPostsFragment.SavePostTask(f, ((RelatedPostsFragment) target).postBundle);
                // The task starts only while the fragment is still referenced, isAdded() is true and isRemoving()
                // is false. Any exception here is swallowed silently.
                try {
                    var fragment = task.fragmentRef.get();
                    if (fragment != null && fragment.isAdded() && !fragment.isRemoving()) {
                        // Each click creates a new single-thread executor. Calling shutdown()
                        // right after execute() lets the queued save finish and then lets the
                        // thread end, without blocking the click handler.
                        ExecutorService executor = Executors.newSingleThreadExecutor();
                        executor.execute(new SaveSheetStateTask(task, 8, fragment));
                        executor.shutdown();
                    }
                } catch (Exception ignored) {
                }
            }
            case 4 -> {
                var viewModel = ((mic.ui.RelatedPostsFragment) target).viewModel;
                if (viewModel != null) viewModel.loadMoreRelated();
            }
            case 5 -> {
                var viewModel = ((RelatedPostsFragment2) target).viewModel;
                if (viewModel != null) viewModel.loadMoreRelated();
            }
            case 6 -> {
                ((MuvGridFragment) target).refreshData();
            }
            default -> {
                // Reached for kind 1 and for any kind outside 2 to 6.
                var f = (IxraRenSearchFragment) target;
                // With request text R and titles M and T, the subject is R — [M], or R — [M | T]
                // when both are searched. A region code such as US is lowercased to us and passed
                // to getCountryName, and the result is appended, giving R — [M] [name].
                String subject = String.format("%s — [%s]", f.getString(R.string.request), f.getString(R.string.title_muv));
                if (AppConfigs.isSearchMuvAndTamWeb()) {
                    subject = String.format("%s — [%s | %s]",
                            f.getString(R.string.request),
                            f.getString(R.string.title_muv),
                            f.getString(R.string.title_tam)
                    );
                }
                String query1 = ActivityUtils.getRegionCode(f.requireContext());
                if (!TextUtils.isEmpty(query1)) {
                    subject = String.format("%s [%s]", subject,
                            ActivityUtils.getCountryName(query1.toLowerCase(Locale.US)));
                }
                String emailRecipient = FirebaseRemoteConfig.getInstance().getString("contact_email_muv");
                // The search query is passed along with the subject and the address read from the
                // contact_email_muv Remote Config key.
                ActivityUtils.sendEmail(f.requireActivity(), subject, f.searchQuery, emailRecipient);
            }
        }
    }
}
