/*
 * Handles a click in the season list of a StreamPlayerActivity. If the chosen season has no
 * episodes yet, it clears the host's loading state and server list and stores the season url. It
 * then loads that url directly or through the server's season script, shows a loading dialog and
 * arms a timeout runnable. If episodes are already present, it drops the episode lists of the
 * other seasons and opens a second, single-choice dialog of this season's episodes. which must be
 * a valid index into host.seasons, which is both read and changed here.
 */
package app.player;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.t1_2;

import com.jalnenex.app.R;
import com.jalnenex.app.model.streaming.Episode;
import com.jalnenex.app.model.streaming.Season;
import com.jalnenex.app.model.streaming.Server;
import ads.AppPrefs;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class SeasonSelectClickListener implements DialogInterface.OnClickListener {
    public final StreamPlayerActivity host;

    public SeasonSelectClickListener(StreamPlayerActivity host) {
        this.host = host;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ArrayList<Season> seasons = host.seasons;
        Season season = seasons.get(which);
        List<Episode> episodes = season.episodes;
        // A null or empty episode list means the season still has to be fetched.
        if (episodes == null || episodes.isEmpty()) {
            host.isLoadingPage = false;
            host.currentUrl = "";
            host.servers = new ArrayList<>();
            // save sv count
            Context c = host.getApplicationContext();
            AppPrefs.setDynamicServerCount(c, 0);

            if (!host.isLoadingPage && TextUtils.isEmpty(host.currentUrl)) {
                host.isLoadingPage = true;
                host.currentSeasonUrl = seasons.get(which).url;
                Bundle b = new Bundle();
                b.putString("b_url", host.currentSeasonUrl);
                host.updateDetails(b);
                // A value starting with http is opened as a page; anything else is substituted
                // into the current server's season script.
                if (host.currentSeasonUrl.startsWith("http")) {
                    host.loadCurrentUrl();
                } else {
                    Server s = host.getServer();
                    List<String> ss;
                    if (s != null && s.wvJsSeason != null && !s.wvJsSeason.isEmpty()) {
                        ss = s.wvJsSeason;
                    } else {
                        ss = new ArrayList<>();
                    }
                    String js = BaseActivity.combineScripts(ss);
                    js = BaseActivity.buildScript(js);
                    // If the built script comes out empty, nothing is loaded into the web view.
                    if (!TextUtils.isEmpty(js)) {
                        // %ID% is replaced with the season value and %RAND% with the result of
                        // randomLetters(6), so one template can carry both.
                        if (js.contains("%ID%")) {
                            js = js.replace("%ID%", host.currentSeasonUrl);
                        }
                        if (js.contains("%RAND%")) {
                            js = js.replace("%RAND%",
                                    StreamPlayerActivity.randomLetters(6));
                        }
                        host.webView.loadUrl(js);
                    }

                }
                // Let user know
                host.dialog = new Dialog(host);
                // The loading dialog is stored on host.dialog and can be cancelled, so the user
                // can back out while the season loads.
                host.dialog.setContentView(R.layout.layout_loading_center);
                host.dialog.setCancelable(true);
                host.dialog.show();
                // Clear cb
                try {
                    // Any earlier timeout is cancelled and its handler dropped first, so only the
                    // runnable posted below can fire; exceptions during this cleanup are ignored.
                    Handler mainHandler = host.mainHandler;
                    if (mainHandler != null) {
                        mainHandler.removeCallbacksAndMessages(null);
                        host.mainHandler = null;
                    }
                } catch (Exception e) {
                    // Skip
                }
                Handler h = new Handler(Looper.getMainLooper());
                host.mainHandler = h;
                Runnable r = new t1_2(host, 15);
                // The timeout defaults to 5 s, and a server seasonDelaySeconds of 1 or more
                // overrides it: 8 gives 8000 ms, while 0 or a negative value keeps 5000 ms.
                long delay = TimeUnit.SECONDS.toMillis(5L);
                Server s = host.getServer();
                if (s != null) {
                    long sec = s.seasonDelaySeconds;
                    if (sec >= 1) {
                        delay = TimeUnit.SECONDS.toMillis(sec);
                    }
                }
                h.postDelayed(r, delay);
            }
        } else {
            host.currentSeasonUrl = season.url;
            // Drop the episode lists of every other season
            for (int i = 0; i < seasons.size(); i++) {
                // Seasons are matched by url, so another season with the same url keeps its
                // episodes.
                if (!seasons.get(i).url.equals(season.url)) {
                    seasons.get(i).episodes = new ArrayList<>();
                }
            }
            ArrayList<String> urls = new ArrayList<>();
            CharSequence[] titles = new CharSequence[episodes.size()];
            for (int i = 0; i < episodes.size(); i++) {
                urls.add(episodes.get(i).url);
                titles[i] = episodes.get(i).title;
            }
            // The position of currentEpisodeUrl in the episode urls, e.g. 2 when it matches the
            // third episode; -1 leaves no item checked.
            int checked = !TextUtils.isEmpty(host.currentEpisodeUrl) && urls.contains(host.currentEpisodeUrl)
                    ? urls.indexOf(host.currentEpisodeUrl) : -1;
            AlertDialog.Builder builder = new AlertDialog.Builder(host);
            // The title uses which + 1, so the first season is shown as 1.
            builder.setTitle(host.getString(R.string.title_tam_season_num, String.valueOf(which + 1)));
            builder.setSingleChoiceItems(titles, checked, new EpisodeSelectClickListener(host, episodes, dialog));
            // The season dialog is passed to the cancel handler (kind 1), which dismisses it
            // together with the episode dialog.
            builder.setNegativeButton(R.string.cancel, new DialogButtonClickListener(dialog, 1));
            builder.create().show();
        }

    }
}
