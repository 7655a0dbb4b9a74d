/*
 * Long-click listener built with a mode number; modes 0, 1 and 2 and the default branch share one
 * result, so the mode has no effect on behaviour.
 */
package app.player;

import android.view.View;

public final class MultiTargetLongClickListener implements View.OnLongClickListener {
    public final int mode;

    public MultiTargetLongClickListener(int mode) {
        this.mode = mode;
    }

    // Every mode consumes the long click
    @Override
    public final boolean onLongClick(View v) {
        switch (mode) {
            case 0:
                return true;
            case 1:
                return true;
            case 2:
                return true;
        }
        return true;
    }
}
