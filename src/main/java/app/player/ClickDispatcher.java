/*
 * One click listener shared by five screens, where the int mode decides how target is cast and
 * which action runs. Mode 0 reloads a web module page when online. Mode 1 grants premium on the
 * seventh counted tap. Mode 2 saves a post on a one-off background thread. Mode 3 resubmits the
 * stored search query, and mode 4 asks the related-posts view model for more items. A mode with no
 * case does nothing, and a target of the wrong type for its mode throws ClassCastException.
 */
package app.player;

import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.jalnenex.app.ui.activities.modules.ModuleWebViewActivity;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ads.AppPrefs;
import ads.HttpHelper;
import app.ads.rewarded.PremiumPromptFragment;
import app.dispatch.TaskRunnable;
import app.rallanor.RelatedPostsFragment;
import app.viewmodel2.RelatedPostsViewModel;
import mic.ui.MicSearchFragment;
import mic.ui.PostDetailFragment;

public final class ClickDispatcher implements View.OnClickListener {
    /**
     * Chooses the branch in onClick and must agree with the runtime type of target.
     */
    public final int mode;
    public final Object target;

    public ClickDispatcher(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
		int mode = this.mode;
        Object target = this.target;
		switch (mode) {
            case 0:
                {
					ModuleWebViewActivity activity = (ModuleWebViewActivity) target;
					// Without a connection the click is ignored, and nothing is shown to the user.
					if (HttpHelper.isInternetConnected(activity.getApplicationContext())) {
						activity.loadPage(true);
					}
					break;
				}
                
			case 1:
                {
					PremiumPromptFragment fragment = (PremiumPromptFragment) target;
					// tapCount is only compared and reset here. Premium is granted when it is
					// exactly 7, then the count starts again at 0.
					if (fragment.tapCount == 7) {
						fragment.tapCount = 0;
						AppPrefs.setHasPremium(fragment.requireContext(), true);
					}
					break;
				}
                
			case 2:
                {
					PostDetailFragment fragment = (PostDetailFragment) target;
					PostDetailFragment.SavePostTask task = new PostDetailFragment.SavePostTask(fragment, fragment.postBundle);
					try {
						// Re-reads the fragment through the task's reference and skips saving when
						// it is gone, detached or being removed.
						PostDetailFragment current = (PostDetailFragment) task.activityRef.get();
						if (current == null || !current.isAdded() || current.isRemoving()) {
							return;
						}
						// A new single-thread executor runs task action 17. shutdown lets that
						// queued task finish and then releases the thread.
						ExecutorService executor = Executors.newSingleThreadExecutor();
						executor.execute(new TaskRunnable(task, 17, current));
						executor.shutdown();
					} catch (Exception ignored) {}
					break;
				}
                
			case 3:
                {
					MicSearchFragment fragment = (MicSearchFragment) target;
					// A null or empty query returns early. The true argument to setQuery also
					// submits the query.
					if (TextUtils.isEmpty(fragment.searchQuery)) {
						return;
					}
					if (fragment.searchView != null) {
						fragment.searchView.setQuery(fragment.searchQuery, true);
					}
					break;
				}
                
            case 4:
                {
					RelatedPostsFragment fragment = (RelatedPostsFragment) target;
                    RelatedPostsViewModel viewModel = fragment.viewModel;
					// A null view model means nothing is loaded yet, so the click does nothing.
					if (viewModel != null) {
						viewModel.enqueueRelatedLoadMore();
					}
                    break;
                }

        }
    }
	
}
