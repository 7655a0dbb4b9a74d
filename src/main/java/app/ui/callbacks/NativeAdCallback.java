package app.ui.callbacks;

import android.app.Activity;
import android.view.View;

import com.google.android.gms.ads.nativead.NativeAd;

import ads.AdDisplayHelper;
import app.rallanor.RelatedPostsFragment;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

/** The MUB related list's AdMob native ad (target the fragment, argument its activity, extra the root view). */
public final class NativeAdCallback implements NativeAd.OnNativeAdLoadedListener {

    public final Object target;
    public final Object argument;
    public final Object extra;

    public NativeAdCallback(Object a, Object b, Object c) {
        this.target = a;
        this.argument = b;
        this.extra = c;
    }

    @Override
    public void onNativeAdLoaded(NativeAd nativeAd) {
        RelatedPostsFragment fragment = (RelatedPostsFragment) target;
        Activity activity = (Activity) argument;
        View b = ((View) extra);
        // When the activity is going away or fragment.isHidden() or fragment.isRemoving() is set, the new ad is
        // destroyed at once and never shown.
        boolean closing = activity.isDestroyed() || activity.isFinishing() ||
                fragment.isHidden() || fragment.isRemoving();
        if (!closing) {
            NativeAd nativeAd2 = fragment.nativeAd;
            // The ad already held is destroyed before it is replaced, so the fragment holds only
            // one ad.
            if(nativeAd2 != null){
                nativeAd2.destroy();
            }

            fragment.nativeAd = nativeAd;
            AdDisplayHelper.showNativeAd(activity, b, nativeAd);
        }else{
            nativeAd.destroy();
        }


    }
}
