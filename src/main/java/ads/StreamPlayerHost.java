package ads;

import android.app.Activity;
import android.util.DisplayMetrics;

/** Sizes for the images the native ad views load. */
public final class StreamPlayerHost {

    /** The pixel size images are loaded at: the screen's shorter side, the most an ad view can show. */
    public static int getImageSize(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        return Math.min(metrics.widthPixels, metrics.heightPixels);
    }
}
