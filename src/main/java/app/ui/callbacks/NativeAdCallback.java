package app.ui.callbacks;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.view.View;

import androidx.fragment.app.c1_2;

import com.google.android.gms.ads.nativead.NativeAd;

import ads.AdDisplayHelper;
import media.Format;
import model.Logger;
import app.rallanor.RelatedPostsFragment;
import storage.EventDatabase;
import util.Callbacks;

/**
 * One object serves three interfaces; target, argument and extra take different types in each
 * method.
 */
public final class NativeAdCallback implements Callbacks.Callback,
        NativeAd.OnNativeAdLoadedListener,
        EventDatabase.Transaction {

    public final Object target;
    public final Object argument;
    public final Object extra;

    public NativeAdCallback(Object a, Object b, Object c) {
        this.target = a;
        this.argument = b;
        this.extra = c;
    }

    @Override
    public void invoke(Object object) {
        PageActions.PageAction action = ((PageActions.PageAction) target);
        Format format = ((Format) argument);
        PageActions a = ((PageActions) object);
        // clearAll runs before attach, so the format is attached to cleared actions.
        a.clearAll();
        a.attach(action, format);
    }

    @Override
    public void onNativeAdLoaded(NativeAd nativeAd) {
        RelatedPostsFragment fragment = (RelatedPostsFragment) target;
        Activity activity = (Activity) argument;
        View b = ((View) extra);
        int flag = RelatedPostsFragment.ZERO_FLAG;
        // When the activity is going away or fragment.A or fragment.m is set, the new ad is
        // destroyed at once and never shown.
        boolean closing = activity.isDestroyed() || activity.isFinishing() ||
                fragment.A || fragment.m;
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

    /**
     * Runs statement s, passes each row of query c to a c1_2 built with db, and last deletes
     * events with 16 or more attempts.
     */
    @Override
    public Object apply(Object object) {
        EventDatabase db = ((EventDatabase) target);
        String s = ((java.lang.String) argument);
        String c = ((java.lang.String) extra);
        SQLiteDatabase database = ((SQLiteDatabase) object);
        Logger l = EventDatabase.logger;
        SQLiteStatement statement = database.compileStatement(s);
        statement.execute();
        Cursor cursor = database.rawQuery(c, null);
        EventDatabase.forEachRow(
                cursor, new c1_2(db, 17));
        statement = database.compileStatement("DELETE FROM events WHERE num_attempts >= 16");
        statement.execute();
        return null;
    }


}
