/*
 * A click listener whose behaviour is picked by kind, with first and second holding whatever
 * objects that branch casts them to. Kind 0 opens the system developer settings. Kind 1 dismisses
 * a dialog and finishes the task. Any other kind shares a bundle to ShareTarget.WHATSAPP from a
 * fragment's activity.
 */
package app.listeners;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.ads.rewarded.BaseFragment;
import app.ui.base.ShareDialogFragment;

import share.ShareTarget;

import com.jalnenex.app.ui.activities.NoneActivity;

public final class SwitchClickListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick. If an object has the wrong type for the chosen branch,
     * ClassCastException is thrown at click time, not at construction.
     */
    public final int kind;
    public final Object first;
    public final Object second;

    public SwitchClickListener(final Object first, final int kind, final Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void onClick(final View view) {
        switch (kind) {
            case 0:
                // Only second is read in this branch, so callers may pass any object as first.
                final UpdateBaseActivity activity = (UpdateBaseActivity) second;
                activity.startActivity(new Intent("android.settings.APPLICATION_DEVELOPMENT_SETTINGS"));
                break;
            case 1:
                final Activity activity0 = (NoneActivity) first;
                final Dialog dialog = (Dialog) second;
                dialog.dismiss();
                try {
                    // finishAffinity closes this activity and those below it in the task with the
                    // same affinity; finish is the fallback if it throws.
                    activity0.finishAffinity();
                } catch (final Exception ignore__) {
                    activity0.finish();
                }
                break;
            default:
                final androidx.fragment.app.Fragment fragment = (BaseFragment) first;
                final Bundle bundle = (Bundle) second;
                // Calling valueOf on WHATSAPP's own name just yields ShareTarget.WHATSAPP.
                ShareTarget shareTarget = ShareTarget.valueOf(
                        ShareTarget.WHATSAPP.name()
                );
                new ShareDialogFragment().shareTo(fragment.requireActivity(), bundle, shareTarget);
                break;
        }
    }
}
