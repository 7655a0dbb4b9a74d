/*
 * Consumes every long click by always reporting it as handled.
 */
package app.ui.muv;

import android.view.View;

public class ConsumingLongClickListener implements View.OnLongClickListener {

    @Override
    public boolean onLongClick(View v) {
        return true;
    }
}
