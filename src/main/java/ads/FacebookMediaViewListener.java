/*
 * Listens to playback events of a Facebook native ad's media view and records only fullscreen
 * entry and exit, while every other callback does nothing. Each recorded event writes a freshly
 * generated random UUID through NullCheck.setString with the held context, so the value stored
 * under that event's key differs on every occurrence.
 */
package ads;

import android.content.Context;

import com.facebook.ads.MediaView;
import com.facebook.ads.MediaViewListener;

import java.util.UUID;

public final class FacebookMediaViewListener implements MediaViewListener {

    public final Context context;

    public FacebookMediaViewListener(Context context) {
        this.context = context;
    }

    @Override
    public void onVolumeChange(MediaView mediaView, float v) {;}

    @Override
    public void onPause(MediaView mediaView) {;}

    @Override
    public void onPlay(MediaView mediaView) {;}

    @Override
    public void onComplete(MediaView mediaView) {;}

    @Override
    public void onEnterFullscreen(MediaView mediaView) {
        // A new random value on each call makes repeated entries distinguishable even when nothing
        // else about the event changes.
        String nonce = UUID.randomUUID().toString();
        app.storage.NullCheck.setString(context, 0, "on_native_ad_enter_fullscreen", nonce);
    }

    @Override
    public void onExitFullscreen(MediaView mediaView) {
        String nonce = UUID.randomUUID().toString();
        app.storage.NullCheck.setString(context, 0, "on_native_ad_exit_fullscreen", nonce);
    }

    @Override
    public void onFullscreenBackground(MediaView mediaView) {;}

    @Override
    public void onFullscreenForeground(MediaView mediaView) {;}
}
