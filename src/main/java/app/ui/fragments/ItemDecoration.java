package app.ui.fragments;

import androidx.recyclerview.widget.DividerItemDecoration;

/** The divider between a video list's rows. */
public final class ItemDecoration extends DividerItemDecoration {
    public ItemDecoration(VideoListFragment fragment) {
        super(fragment.requireContext(), VERTICAL);
    }
}
