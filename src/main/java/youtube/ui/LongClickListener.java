/*
 * Long-click listener that consumes every long click: both switch branches return true, so the
 * kind value has no effect.
 */
package youtube.ui;

import android.view.View;

public final class LongClickListener implements View.OnLongClickListener {

    public final int kind;

    public LongClickListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final boolean onLongClick(View view) {
        int kind = this.kind;
        switch (kind) {
            case 0:
                return true;
            default:
                return true;
        }
    }
}
