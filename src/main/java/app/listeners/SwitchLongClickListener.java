/*
 * A long-press listener that toasts the button's text. It casts host to UpdateBaseActivity when
 * kind is 0 and to NoneActivity for any other kind. Apart from the cast, both branches do the same
 * thing and consume the press.
 */
package app.listeners;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnenex.app.ui.activities.NoneActivity;

public final class SwitchLongClickListener implements View.OnLongClickListener {
    public final int kind;
    public final androidx.appcompat.app.AppCompatActivity host;
    public final Button button;

    public SwitchLongClickListener(final androidx.appcompat.app.AppCompatActivity host, final Button button, final int kind) {
        this.kind = kind;
        this.host = host;
        this.button = button;
    }

    @Override
    public final boolean onLongClick(final View view) {
        final TextView textView;
        // If host is not the type the kind expects, the cast throws ClassCastException when the
        // press happens.
        switch (kind) {
            case 0:
                textView = button;
                final UpdateBaseActivity updateBaseActivity = (UpdateBaseActivity) host;
                Toast.makeText(
                        updateBaseActivity,
                        textView.getText(),
                        Toast.LENGTH_SHORT
                ).show();
                break;
            default:
                textView = button;
                final NoneActivity activity = (NoneActivity) host;
                Toast.makeText(
                        activity,
                        textView.getText(),
                        Toast.LENGTH_SHORT
                ).show();
                break;
        }
        // Returning true reports the long click as consumed.
        return true;
    }
}
