/*
 * Dismiss listener that clears the host PlayerActivity's isTrackDialogOpen flag whenever the
 * watched dialog closes, however it was closed.
 */
package app.player;

import android.content.DialogInterface;

public final class DialogDismissResetListener implements DialogInterface.OnDismissListener {
    public final PlayerActivity host;

    public DialogDismissResetListener(PlayerActivity host) {
        this.host = host;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        host.isTrackDialogOpen = false;
    }
}
