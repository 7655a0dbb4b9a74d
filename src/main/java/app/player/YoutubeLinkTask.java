/*
 * Runnable that carries one player event to the YouTube player activity. For action -100, the
 * error text is checked for 101 or 150; when either appears, the video is opened outside the
 * embedded player, or the channel if no usable video id is found. Actions 0 and 1 only null-check
 * the activity, and other codes do nothing. Links are opened through the activity held in the
 * JsBridge reference, so nothing opens once that activity is cleared, finishing or destroyed.
 */
package app.player;

import android.net.Uri;
import android.text.TextUtils;

import ads.ActivityUtils;

import java.lang.ref.Reference;

public final class YoutubeLinkTask implements Runnable {
    /**
     * Holder whose activityRef supplies the activity that opens links.
     */
    public final YoutubePlayerActivity.JsBridge activityHolder;
    public final int action;
    public final YoutubePlayerActivity activity;
    /**
     * Error text when action is -100.
     */
    public final String link;

    public YoutubeLinkTask(YoutubePlayerActivity.JsBridge jsBridge, int action, String str, YoutubePlayerActivity youtubePlayerActivity) {
        this.activityHolder = jsBridge;
        this.action = action;
        this.link = str;
        this.activity = youtubePlayerActivity;
    }

    @Override
    public final void run() {
        this.activityHolder.getClass();
        int actionCode = this.action;
        YoutubePlayerActivity youtubePlayerActivity = this.activity;
        switch (actionCode) {
            case -100:
                String error = this.link;
                // Errors 101 and 150 mean the video cannot be played embedded, so it is opened elsewhere
                if (!TextUtils.isEmpty(error) && (error.contains("101") || error.contains("150"))) {
                    String videoId = ActivityUtils.extractVideoId(youtubePlayerActivity.extras.getString("b_url"));
                    // A module post's b_url is its page, not a video: then the video is the one the server plays.
                    if (TextUtils.isEmpty(videoId)) videoId = ActivityUtils.extractVideoId(youtubePlayerActivity.getDefaultUrl());
                    // The channel comes from the channel query parameter of the default URL. If
                    // parsing throws, channel keeps the whole default URL, and it is still used
                    // only if it starts with UC.
                    String channel = youtubePlayerActivity.getDefaultUrl();
                    try {
                        channel = Uri.parse(channel).getQueryParameter("channel");
                    } catch (Exception unused) {
                    }
                    boolean isEmpty = TextUtils.isEmpty(videoId);
                    Reference reference = this.activityHolder.activityRef;
                    // A usable id is non-empty, is not live_stream in any letter case, and has
                    // exactly 11 characters; a 12-character id, for example, falls back to the
                    // channel.
                    if (isEmpty || videoId.equalsIgnoreCase("live_stream") || videoId.length() != 11) {
                        if (!TextUtils.isEmpty(channel) && channel.startsWith("UC")) {
                            // The flag is set before the held activity is checked, so it stays set
                            // even when nothing is opened.
                            youtubePlayerActivity.openedExternally = true;
                            YoutubePlayerActivity heldActivity = (YoutubePlayerActivity) reference.get();
                            if (heldActivity != null && !heldActivity.isDestroyed() && !heldActivity.isFinishing()) {
                                ActivityUtils.openUrl(heldActivity, String.format("https://www.youtube.com/channel/%s", new Object[]{channel}));
                                return;
                            }
                            return;
                        }
                        return;
                    }
                    youtubePlayerActivity.openedExternally = true;
                    YoutubePlayerActivity heldActivity = (YoutubePlayerActivity) reference.get();
                    if (heldActivity != null && !heldActivity.isDestroyed() && !heldActivity.isFinishing()) {
                        ActivityUtils.openUrl(heldActivity, String.format("https://youtu.be/%s", new Object[]{videoId}));
                        return;
                    }
                    return;
                }
                return;
            case 0: {
                // Only a null check on the activity, with no other effect.
                youtubePlayerActivity.getClass();
                return;
            }
            case 1: {
                youtubePlayerActivity.getClass();
                return;
            }
            default:
                return;
        }
    }
}
