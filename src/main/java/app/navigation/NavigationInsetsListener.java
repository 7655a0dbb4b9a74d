/*
 * Recomputes, on every global layout pass, which edges of a navigation view draw their inset
 * foreground, judged from the view's on-screen position. The top edge counts when the view sits at
 * screen y 0, which also updates the presenter's header padding. The left edge counts when the
 * view starts at x 0 or ends there. The bottom and right edges need the window bounds of the host
 * activity, found by walking the context wrapper chain.
 */
package app.navigation;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import com.google.android.material.navigation.NavigationView;

import gb.h_2;

public final class NavigationInsetsListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public final NavigationView navigationView;

    public NavigationInsetsListener(NavigationView navigationView) {
        this.navigationView = navigationView;
    }

    @Override
    public final void onGlobalLayout() {
        // getLocationOnScreen writes x into index 0 and y into index 1, which the checks below
        // read as left and top.
        navigationView.getLocationOnScreen(navigationView.l);
        boolean drawRightInset = true;
        final boolean isTopInsetScrimEnabled = navigationView.l[1] == 0;
        h_2 presenter = navigationView.i;
        // Padding is touched only when the flag changes, so repeated passes at the same top
        // position do no view work.
        if (presenter.w != isTopInsetScrimEnabled) {
            presenter.w = isTopInsetScrimEnabled;
            // header gets top padding only while the menu has no header views
            int topPadding = presenter.b.getChildCount() == 0 && presenter.w ? presenter.y : 0;
            View header = presenter.a;
            header.setPadding(0, topPadding, 0, header.getPaddingBottom());
        }
        navigationView.setDrawTopInsetForeground(isTopInsetScrimEnabled && navigationView.o);

        final int left = navigationView.l[0];
        boolean drawLeftInset = false;
        // Left 0 means the view starts at the screen's left edge; width plus left equal to 0 means
        // it lies just off-screen to the left, e.g. width 300 at x -300.
        if (left == 0 || navigationView.getWidth() + left == 0) {
            drawLeftInset = true;
        }
        navigationView.setDrawLeftInsetForeground(drawLeftInset);

        // find the activity hosting the view
        Context context = navigationView.getContext();
        Activity activity;
        while (true) {
            // A context that is not a ContextWrapper ends the walk with no activity, leaving the
            // bottom and right flags as they were.
            if (!(context instanceof ContextWrapper)) {
                activity = null;
                break;
            }
            if (context instanceof Activity) {
                activity = (Activity) context;
                break;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (activity != null) {
            WindowManager windowManager = (WindowManager) activity.getSystemService("window");
            Rect bounds;
            // From API 30 the current window bounds are used; earlier versions take the real
            // display size as a rect anchored at 0,0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                bounds = windowManager.getCurrentWindowMetrics().getBounds();
            } else {
                Display defaultDisplay = windowManager.getDefaultDisplay();
                Point point = new Point();
                defaultDisplay.getRealSize(point);
                bounds = new Rect();
                bounds.right = point.x;
                bounds.bottom = point.y;
            }
            // True when the view's bottom meets the bounds' bottom, e.g. bounds height 2400 minus
            // view height 2300 equals top 100.
            final boolean atBottom = bounds.height() - navigationView.getHeight() == navigationView.l[1];
            // A navigation bar color with alpha 0 leaves the bottom edge without foreground.
            boolean navBarVisible = Color.alpha(activity.getWindow().getNavigationBarColor()) != 0;
            navigationView.setDrawBottomInsetForeground(atBottom && navBarVisible && navigationView.p);
            // The right inset stays on only if the view starts at the right edge or ends there,
            // e.g. bounds width 1080 minus view width 280 equals x 800.
            if (bounds.width() != navigationView.l[0] && bounds.width() - navigationView.getWidth() != navigationView.l[0]) {
                drawRightInset = false;
            }
            navigationView.setDrawRightInsetForeground(drawRightInset);
        }
    }
}
