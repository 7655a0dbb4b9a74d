/*
 * Receives the result of a Glide bitmap load and turns it into a posted notification. On success
 * the builder gets a big-picture style with the loaded bitmap. On failure it gets a big-text style
 * with the same title and content. Either path ends in show(), which adds the CTA action and posts
 * through NotificationHelper under the push's notificationId.
 */
package ads;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.work.Data;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * Glide target of a push's big picture: posts the push notification with the picture, or without
 * it when the load fails, and the push's CTA button (its label, opening launchURL).
 */
public class FeedImageListener extends CustomTarget<Bitmap> {
    private final NotificationHelper helper;
    private final NotificationCompat.Builder builder;
    private final Bitmap largeIcon;
    private final String content;
    private final Data pushData;
    private final String title;

    public FeedImageListener(NotificationHelper helper, NotificationCompat.Builder builder, Bitmap largeIcon,
                             String content, Data pushData, String title) {
        this.helper = helper;
        this.builder = builder;
        this.largeIcon = largeIcon;
        this.content = content;
        this.pushData = pushData;
        this.title = title;
    }

    @Override
    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
        builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(resource)
                .bigLargeIcon(largeIcon).setBigContentTitle(title).setSummaryText(content));
        show();
    }

    @Override
    public void onLoadFailed(@Nullable Drawable errorDrawable) {
        builder.setStyle(new NotificationCompat.BigTextStyle().setBigContentTitle(title).bigText(content));
        show();
    }

    /**
     * Nothing to release here: the loaded bitmap goes into the builder's style, not into a view.
     */
    @Override
    public void onLoadCleared(@Nullable Drawable placeholder) {
    }

    private void show() {
        // The same id is given to the action and to the notification. A missing key gives null to
        // both, as Data.getString does for absent keys.
        String notificationId = pushData.getString("notificationId");
        helper.addCtaAction(builder, pushData.getString("CTA"), pushData.getString("launchURL"), notificationId);
        helper.showNotification(builder, notificationId);
    }
}
