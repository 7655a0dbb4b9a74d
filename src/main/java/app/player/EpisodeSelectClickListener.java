/*
 * Handles a tap in the episode list. The chosen episode becomes the host activity's current
 * episode, and the host's current URL and server list are reset. The episode is then loaded either
 * as a page or through a season script run in the web view. Both the episode dialog and the season
 * dialog close afterwards, whichever branch ran.
 */
package app.player;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.jalnenex.app.model.streaming.Episode;
import com.jalnenex.app.model.streaming.Server;

import java.util.ArrayList;
import java.util.List;

/** Episode picked: its page (http) or the server's season script with its id loads; both dialogs close. */
public final class EpisodeSelectClickListener implements DialogInterface.OnClickListener {
    public final StreamPlayerActivity host;
    public final List<Episode> episodes;
    public final DialogInterface seasonDialog;

    public EpisodeSelectClickListener(StreamPlayerActivity host, List<Episode> episodes, DialogInterface seasonDialog) {
        this.host = host;
        this.episodes = episodes;
        this.seasonDialog = seasonDialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        host.currentEpisodeUrl = episodes.get(which).url;
        // These are cleared before loading so the previous episode's URL and servers are not
        // reused for the new one.
        host.currentUrl = "";
        host.servers = new ArrayList<>();
        if (host.currentEpisodeUrl.startsWith("http")) {
            host.loadCurrentUrl();
        } else {
            Server server = host.getServer();
            // With no server, or no season scripts, an empty list is combined, which can give an
            // empty script; then nothing is loaded but the dialogs still close.
            String js = BaseActivity.buildScript(BaseActivity.combineScripts(
                    server != null && server.wvJsSeason != null ? server.wvJsSeason : new ArrayList<>()));
            if (!TextUtils.isEmpty(js)) {
                // %ID% takes the episode value itself and %RAND% takes six random letters, so each
                // load gets a different script string.
                host.webView.loadUrl(js.replace("%ID%", host.currentEpisodeUrl)
                        .replace("%RAND%", StreamPlayerActivity.randomLetters(6)));
            }
        }
        dialog.dismiss();
        seasonDialog.dismiss();
    }
}
