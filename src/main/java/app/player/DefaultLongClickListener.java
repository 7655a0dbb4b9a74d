/*
 * Long-click listener that reports every long press as handled.
 */
package app.player;

import android.view.View;

public final class DefaultLongClickListener implements View.OnLongClickListener {
    // Consumes the long click
    @Override
    public final boolean onLongClick(View v) {
        return true;
    }
}
