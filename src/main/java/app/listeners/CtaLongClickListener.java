/*
 * On long press, shows the call-to-action button's current label in a short toast; the activity
 * serves only as the toast's context.
 */
package app.listeners;

import android.view.View;
import android.widget.Button;
import android.widget.Toast;

public final class CtaLongClickListener implements View.OnLongClickListener {
    public final UpdateBaseActivity activity;
    public final Button button;

    public CtaLongClickListener(UpdateBaseActivity activity, Button button) {
        this.activity = activity;
        this.button = button;
    }

    @Override
    public final boolean onLongClick(View view) {
        Toast.makeText(activity, button.getText(), Toast.LENGTH_SHORT).show();
        // Returning true reports the long click as consumed.
        return true;
    }
}
