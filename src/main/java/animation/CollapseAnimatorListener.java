/*
 * When a collapse animation ends, restores the collapsed line limit, clears the expanded and
 * animating flags and hands the height back to wrap content, so the view sizes to its shortened
 * text.
 */
package animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.ViewGroup;

import com.jalnenex.app.ui.view.ExpandableTextView;

/** Ends a collapse: back to the collapsed line limit and a wrapped height. */
public final class CollapseAnimatorListener extends AnimatorListenerAdapter {
    private final ExpandableTextView view;

    public CollapseAnimatorListener(ExpandableTextView view) {
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        view.setMaxLines(view.collapsedMaxLines);
        view.expanded = false;
        view.animating = false;
        view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        view.requestLayout();
    }
}
