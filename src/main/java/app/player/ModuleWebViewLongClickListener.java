/*
 * Long-click listener built with a mode number, though the mode does not change what it returns.
 */
package app.player;

import android.view.View;

public final class ModuleWebViewLongClickListener implements View.OnLongClickListener {
    public final int mode;

    public ModuleWebViewLongClickListener(int mode) {
        this.mode = mode;
    }

    // Every mode consumes the long click
    @Override
    public final boolean onLongClick(View v) {
        switch (mode) {
            case 0:
                return true;
        }
        return true;
    }
}
