/*
 * Applies each animation frame's value as the height of an ExpandableTextView, the same way for
 * every kind. The animated value must be an Integer, as produced by ValueAnimator.ofInt, or the
 * cast throws ClassCastException.
 */
package app.ui.listeners;

import android.animation.ValueAnimator;
import android.view.View;

import com.jalnenex.app.ui.view.ExpandableTextView;

public final class AnimationUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    public final View target;
    public final int kind;

    public AnimationUpdateListener(View target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        switch (kind) {
            default -> {
                ExpandableTextView textView = (ExpandableTextView) target;
                textView.setHeight((Integer) valueAnimator.getAnimatedValue());
            }
        }
    }
}
