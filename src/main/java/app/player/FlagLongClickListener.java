package app.player;

import android.view.View;

/**
 * Returning true stops any context menu or further long-press handling.
 */
public final class FlagLongClickListener implements View.OnLongClickListener {
    // Consumes the long click
    @Override
    public final boolean onLongClick(View v) {
        return true;
    }
}
