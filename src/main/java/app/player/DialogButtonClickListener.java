/*
 * Dialog click listener with two behaviours chosen by kind. Kind 0 treats target as a
 * StreamPlayerActivity and switches to the server at the clicked position. Any other value treats
 * target as a second dialog and dismisses both.
 */
package app.player;

import android.content.DialogInterface;

public final class DialogButtonClickListener implements DialogInterface.OnClickListener {
    /**
     * A StreamPlayerActivity for kind 0 and a DialogInterface otherwise; the cast in onClick
     * throws if target does not match kind.
     */
    public final Object target;

    public final int kind;

    public DialogButtonClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0: {
                StreamPlayerActivity a = (StreamPlayerActivity) target;
                // The auto-select flag and currentUrl are reset before selectServer, so the chosen
                // server loads from a clean state.
                a.isServerAutoSelected = false;
                a.currentUrl = "";
                // which is the clicked list position, passed on unchanged as the server index.
                a.selectServer(which);
                dialog.dismiss();
            }
            break;

            default: {
                // In the season flow, target is the season dialog, so cancelling the episode
                // dialog closes both levels.
                DialogInterface dd = (DialogInterface) target;
                if (dialog != null) {
                    dialog.dismiss();
                }
                if (dd != null) {
                    dd.dismiss();
                }
            }
            break;
        }
    }
}
