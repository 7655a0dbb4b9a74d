/*
 * Carries a background result back to its target and dispatches on id: 6 hands media items to a
 * stream loader, 9 replaces a detail fragment's related list, and any other id does nothing.
 */
package callbacks;

import androidx.media3.common.MediaItem;

import java.util.List;

import app.config.SortedItem;
import app.player.PlayerActivity;
import app.ui.entries.EntryDetailFragment;

/** UI-thread step posted by a background task when its result is ready; the id picks the step. */
public final class CallbackRunnable implements Runnable {
    public final Object target;
    public final int id;
    public final Object result;

    public CallbackRunnable(Object target, int id, Object result) {
        this.target = target;
        this.id = id;
        this.result = result;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void run() {
        switch (id) {
            case 6 -> {
                // The pattern match skips the step when the target is of another type.
                if (target instanceof PlayerActivity.StreamLoader loader) {
                    loader.onStreamsLoaded((List<MediaItem>) result);
                }
            }
            case 9 -> {
                EntryDetailFragment f = ((EntryDetailFragment.RelatedLoadTask) target).fragmentRef.get();
                // fragmentRef can yield null, and a fragment no longer attached or a null result
                // leaves the list as it was.
                if (f != null && f.isAdded() && result != null) {
                    f.relatedAdapter.items = (List<SortedItem>) result;
                    f.relatedAdapter.notifyDataSetChanged();
                }
            }
            default -> {
            }
        }
    }
}
