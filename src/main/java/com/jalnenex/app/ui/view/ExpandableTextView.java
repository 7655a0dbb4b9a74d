/*
 * Extends a text view that animates between its XML maxLines limit and unlimited lines. expand
 * measures the text twice, at the collapsed limit and then unlimited, and animates a ValueAnimator
 * between the two heights. collapse animates from the current height back to the height recorded
 * by the last expand. The expanded and animating flags gate both calls, so a call made
 * mid-animation or in the wrong state returns at once. Registered ExpansionListeners are told
 * before each animation starts.
 */
package com.jalnenex.app.ui.view;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.appcompat.widget.AppCompatTextView;

import app.ui.listeners.AnimationUpdateListener;

import com.jalnenex.app.R;
import animation.CollapseAnimatorListener;
import animation.ExpandAnimatorListener;

import java.util.ArrayList;

public class ExpandableTextView extends AppCompatTextView {
    /**
     * Read after the super constructor has applied the XML attributes. getMaxLines gives -1 when
     * no line-count limit was set, and expand and collapse then do nothing.
     */
    public final int collapsedMaxLines;
    public final ArrayList listeners;
    public TimeInterpolator collapseInterpolator;
    public TimeInterpolator expandInterpolator;
    public long animationDuration;
    public boolean expanded;
    public boolean animating;
    /**
     * Set only by expand, so collapse always returns to the height measured just before the last
     * expansion.
     */
    public int collapsedHeight;

    public ExpandableTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs, 0);

        final TypedArray typedArray = context.obtainStyledAttributes(
                attrs, R.styleable.ExpandableTextView, 0, 0);
        // Duration comes from index 0 of R.styleable.ExpandableTextView, defaulting to 750 ms.
        animationDuration = typedArray.getInt(0, 750);
        typedArray.recycle();

        collapsedMaxLines = getMaxLines();
        listeners = new ArrayList();

        expandInterpolator = new AccelerateDecelerateInterpolator();
        collapseInterpolator = new AccelerateDecelerateInterpolator();
    }

    public final void collapse() {
        // collapse depends on the height that expand recorded, and it only runs when expanded is
        // true.
        if (!expanded || animating || (collapsedMaxLines < 0)) {
            return;
        }

        for (final ExpansionListener listener : (ArrayList<ExpansionListener>) listeners) {
            listener.onCollapse();
        }

        // The current height is the start value, so the animation begins from whatever the view
        // shows now.
        final int finalHeight = getMeasuredHeight();
        animating = true;
        final ValueAnimator valueAnimator = ValueAnimator.ofInt(finalHeight, collapsedHeight);
        valueAnimator.addUpdateListener(new AnimationUpdateListener(this, 1));
        valueAnimator.addListener(new CollapseAnimatorListener(this));
        valueAnimator.setInterpolator(collapseInterpolator);
        valueAnimator.setDuration(animationDuration).start();
    }

    public final void expand() {
        if (expanded || animating || (collapsedMaxLines < 0)) {
            return;
        }

        for (final ExpansionListener listener : (ArrayList<ExpansionListener>) listeners) {
            listener.onExpand();
        }

        // Measured at the exact current width with unbounded height, still at the collapsed line
        // limit, to record the start height.
        measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        collapsedHeight = getMeasuredHeight();
        animating = true;
        // Lifting the limit before the second measure yields the full text height. For example,
        // three lines of 50 px give 150, ten lines give 500, and the animation runs from 150 to
        // 500 over animationDuration.
        setMaxLines(Integer.MAX_VALUE);
        measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        final int finalHeight = getMeasuredHeight();
        final ValueAnimator valueAnimator = ValueAnimator.ofInt(collapsedHeight, finalHeight);
        valueAnimator.addUpdateListener(new AnimationUpdateListener(this, 1));
        valueAnimator.addListener(new ExpandAnimatorListener(this));
        valueAnimator.setInterpolator(expandInterpolator);
        valueAnimator.setDuration(animationDuration).start();
    }

    @Override
    public final void onMeasure(final int widthMeasureSpec, int heightMeasureSpec) {
        // With zero max lines the collapsed view takes no height at all
        if ((collapsedMaxLines == 0) && !expanded && !animating) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Sets both directions at once; the two setters below change one direction each.
     */
    public void setInterpolator(TimeInterpolator interpolator) {
        expandInterpolator = interpolator;
        collapseInterpolator = interpolator;
    }

    public TimeInterpolator getCollapseInterpolator() {
        return collapseInterpolator;
    }

    public TimeInterpolator getExpandInterpolator() {
        return expandInterpolator;
    }

    public void setAnimationDuration(long duration) {
        animationDuration = duration;
    }

    public void setCollapseInterpolator(TimeInterpolator interpolator) {
        collapseInterpolator = interpolator;
    }

    public void setExpandInterpolator(TimeInterpolator interpolator) {
        expandInterpolator = interpolator;
    }

    public interface ExpansionListener {
        void onExpand();

        void onCollapse();
    }
}
