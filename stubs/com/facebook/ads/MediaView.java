// Stand-in for Facebook Audience Network (not served here): a native ad's media view, playing nothing.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {
    MediaViewListener listener;

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(MediaViewListener mediaViewListener) {
        listener = mediaViewListener;
    }
}
