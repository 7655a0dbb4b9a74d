/*
 * Server-list click listener for PlayerActivity. When a different server is chosen, it stops the
 * web view, saves the playback position and writes the new static server index. It then switches
 * player if getServerType changed, or restarts stream loading in the current player otherwise. The
 * dialog closes in every case.
 */
package app.player;

import android.content.DialogInterface;
import android.webkit.WebView;

import com.jalnenex.app.model.streaming.Server;

import java.util.List;
import java.util.Objects;

public final class ServerSelectionClickListener implements DialogInterface.OnClickListener {
    public final int selectedIndex;

    public final PlayerActivity host;

    public ServerSelectionClickListener(PlayerActivity host, int selectedIndex) {
        this.host = host;
        this.selectedIndex = selectedIndex;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (!Objects.equals(selectedIndex, which)) {
            host.isServerSwitching = false;
            List<Server> servers = host.getServers();
            if (servers != null && !servers.isEmpty() && !host.isServerSwitching) {
                WebView w = host.webView;
                if (w != null) {
                    w.stopLoading();
                }

                // The position is saved before the index changes, while the old server's playback
                // is still the current one.
                host.savePlaybackPosition();

                host.isServerSwitching = true;

                String before = host.getServerType();
                // selectedServerIndex is static on BaseActivity, so any code that reads it sees
                // this choice.
                BaseActivity.selectedServerIndex = which;
                String afterTypeM3U8 = host.getServerType();
                if (!Objects.equals(before, afterTypeM3U8)) {
                    host.switchPlayer(host.getPlayerArgs());
                } else {
                    host.startStreamLoading();
                }
            }
        }

        dialog.dismiss();
    }
}
