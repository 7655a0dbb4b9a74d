/*
 * Server-list click listener shared by StreamPlayerActivity (kind 0) and YoutubePlayerActivity
 * (any other kind). Clicking the server that is already selected only closes the dialog. Otherwise
 * it stops the web view, marks a switch in progress and writes the new index into the static
 * BaseActivity.selectedServerIndex. It then compares getServerType before and after: a changed
 * type restarts through switchPlayer, and an unchanged one reloads in the current player. The
 * dialog is dismissed in every case.
 */
package app.player;

import android.content.DialogInterface;
import android.webkit.WebView;

import com.jalnenex.app.model.streaming.Server;

import java.util.List;
import java.util.Objects;

public final class ServerDialogClickListener implements DialogInterface.OnClickListener {
    public final BaseActivity target;

    /**
     * Position of the server selected when the dialog was built; clicking that same position only
     * dismisses the dialog.
     */
    public final int index;

    public final int kind;

    public ServerDialogClickListener(BaseActivity target, int index, int kind) {
        this.kind = kind;
        this.target = target;
        this.index = index;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0: {
                StreamPlayerActivity a = (StreamPlayerActivity) target;
                // Objects.equals boxes both ints, so this is a plain value comparison.
                if (!Objects.equals(index, which)) {
                    a.isServerAutoSelected = false;
                    List<Server> servers = a.getServers();
                    if (servers != null && !servers.isEmpty() && !a.isServerAutoSelected) {
                        WebView w = a.webView;
                        if (w != null) {
                            // The web view is stopped first, so a page load for the old server
                            // does not keep running after the switch.
                            w.stopLoading();
                        }
                        a.isServerAutoSelected = true;

                        String before = a.getServerType();
                        // The type is read on either side of the index write, so a type change
                        // caused by the new index is detected.
                        BaseActivity.selectedServerIndex = which;
                        String afterTypeM3U8 = a.getServerType();

                        if (!Objects.equals(before, afterTypeM3U8)) {
                            a.switchPlayer(a.getPlayerArgs());
                        } else {
                            a.loadCurrentUrl();
                        }
                    }
                }
                dialog.dismiss();
            }
            break;

            default: {
                // Same steps as kind 0, using isServerSwitching and loadVideoUrl.
                YoutubePlayerActivity a = (YoutubePlayerActivity) target;
                if (!Objects.equals(index, which)) {
                    a.isServerSwitching = false;
                    List<Server> servers = a.getServers();
                    if (servers != null && !servers.isEmpty() && !a.isServerSwitching) {
                        WebView w = a.webView;
                        if (w != null) {
                            w.stopLoading();
                        }
                        a.isServerSwitching = true;
                        String before = a.getServerType();
                        BaseActivity.selectedServerIndex = which;
                        String afterTypeM3U8 = a.getServerType();
                        if (!Objects.equals(before, afterTypeM3U8)) {
                            a.switchPlayer(a.getPlayerArgs());
                        } else {
                            a.loadVideoUrl();
                        }
                    }
                }
                dialog.dismiss();
            }
            break;
        }
    }
}
