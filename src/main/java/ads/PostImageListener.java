/*
 * Completes a post notification once Glide delivers or fails to deliver the thumbnail. Both
 * callbacks first set a style and then funnel into show. show adds the title, tap target and open
 * button, then posts through the shared NotificationHelper. All texts, the post bundle and the id
 * are fixed at construction, and the builder is changed in place.
 */
package ads;

import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.jalnenex.app.R;
import com.jalnenex.app.ui.activities.DeepLinkActivity;

/**
 * Glide target of a module post's thumbnail: posts the post notification with the picture, or
 * without it when the load fails, and a button that opens the post's page. A tap opens the post through
 * the deep-link router.
 */
public class PostImageListener extends CustomTarget<Bitmap> {
    private final NotificationHelper store;
    private final NotificationCompat.Builder builder;
    private final String titleText;
    private final String contentText;
    private final Bundle post;
    private final String contentTitle;
    private final String notificationId;

    public PostImageListener(NotificationHelper store, NotificationCompat.Builder builder, String titleText,
                             String contentText, Bundle post, String contentTitle, String notificationId) {
        this.store = store;
        this.builder = builder;
        this.titleText = titleText;
        this.contentText = contentText;
        this.post = post;
        this.contentTitle = contentTitle;
        this.notificationId = notificationId;
    }

    @Override
    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
        // The same bitmap serves as the collapsed large icon and the expanded picture. titleText
        // heads the expanded view and contentText becomes its summary line.
        builder.setLargeIcon(resource).setStyle(new NotificationCompat.BigPictureStyle()
                .bigPicture(resource).setBigContentTitle(titleText).setSummaryText(contentText));
        show();
    }

    @Override
    public void onLoadFailed(@Nullable Drawable errorDrawable) {
        // Without a picture the expanded view shows the whole content text instead, with no large
        // icon set.
        builder.setStyle(new NotificationCompat.BigTextStyle().setBigContentTitle(titleText).bigText(contentText));
        show();
    }

    @Override
    public void onLoadCleared(@Nullable Drawable placeholder) {
    }

    private void show() {
        // The tap intent is explicit to DeepLinkActivity with the post URL as data. Because the
        // data takes part in PendingIntent matching, posts with different URLs get separate
        // intents even though the request code is always 0.
        builder.setContentTitle(contentTitle).setContentText(contentText).setContentIntent(PendingIntent.getActivity(store, 0,
                new Intent(Intent.ACTION_VIEW, Uri.parse(post.getString("b_url")), store, DeepLinkActivity.class), PendingIntent.FLAG_IMMUTABLE));
        // The button reuses the post URL and notification id, so its broadcast carries the same
        // tag and int id the next line posts under.
        store.addCtaAction(builder, store.getString(R.string.notification_action_open), post.getString("b_url"), notificationId);
        store.showNotification(builder, notificationId);
    }
}
