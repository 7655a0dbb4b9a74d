/*
 * When an expansion animation ends, marks the view expanded and no longer animating and returns
 * its height to wrap content; unlike the collapse listener, it does not touch the line limit.
 */
package animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.ViewGroup;

import com.jalnenex.app.ui.view.ExpandableTextView;

/** Ends an expansion: expanded, with a wrapped height. */
public final class ExpandAnimatorListener extends AnimatorListenerAdapter {
    private final ExpandableTextView view;

    public ExpandAnimatorListener(ExpandableTextView view) {
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        view.expanded = true;
        view.animating = false;
        view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        view.requestLayout();
    }
}
