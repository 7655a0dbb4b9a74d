/*
 * Repositions a showing PopupWindow held by the player view whenever the view is laid out with a
 * new width or height; a layout that only moves the view is ignored.
 */
package app.ui.listeners;

import android.view.View;
import android.widget.PopupWindow;

public final class PlayerLayoutListener implements View.OnLayoutChangeListener {

    public final androidx.media3.ui.c_2 playerView;

    public PlayerLayoutListener(androidx.media3.ui.c_2 playerView) {
        this.playerView = playerView;
    }

    @Override
    public final void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Update the popup window when the view's size changes.
        if (((right - left) != (oldRight - oldLeft)) || ((bottom - top) != (oldBottom - oldTop))) {
            final PopupWindow popupWindow = playerView.k;
            if (popupWindow.isShowing()) {
                playerView.q();
                // For example, player width 1080, a popup of 400 by 300 and l of 16 give x = 664
                // and y = -316. The -1 width and height keep the popup's current size, and the
                // offsets are measured from the anchor's bottom-left corner.
                final int x = playerView.getWidth() - popupWindow.getWidth() - playerView.l;
                final int y = -popupWindow.getHeight() - playerView.l;
                popupWindow.update(v, x, y, -1, -1);
            }
        }
    }
}
