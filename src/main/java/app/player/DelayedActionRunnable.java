/*
 * Runnable that does one of two delayed actions on a StreamPlayerActivity, chosen by kind. Kind 0
 * shows the default banner ad module. Any other value makes the web view pass its page HTML to the
 * JavaScript interface.
 */
package app.player;

import android.webkit.WebView;

import ads.AppConfigs;
import ads.AppPrefs;

public final class DelayedActionRunnable implements Runnable {
    public final StreamPlayerActivity host;

    /**
     * Selects the action in run: 0 for the banner, anything else for the HTML hand-off.
     */
    public final int kind;

    public DelayedActionRunnable(StreamPlayerActivity host, int kind) {
        this.kind = kind;
        this.host = host;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                StreamPlayerActivity a = host;
                // The activity state and the hide-ad preference are checked when the runnable
                // runs, because either can change while its post is pending.
                if (!a.isDestroyed() && !a.isFinishing()) {
                    if (!AppPrefs.isTemporaryHideAd(a)) {
                        a.showBannerAd(AppConfigs.getDefaultBannerAdsModule(), false);
                    }
                }
            }
            break;

            default: {
                // A null web view makes this kind a no-op.
                WebView w = host.webView;
                // Sends the page HTML to the JavaScript interface
                if (w != null) {
                    w.loadUrl("javascript:window.MyJsInterface.checkElementsHTML('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
                }
            }
            break;
        }
    }
}
