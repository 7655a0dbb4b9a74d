package mic.ui;

import android.app.Activity;
import android.view.View;

import com.google.android.gms.ads.nativead.NativeAd;

import app.scheduling.DefaultEventSender;
import app.sync.SyncRunner;
import ads.AdDisplayHelper;
import common.EventPayload;
import common.EventTarget;

/**
 * One class serves two roles. onNativeAdLoaded treats owner as RelatedPostsFragment when kind is 0
 * and as RelatedPostsFragment2 otherwise. execute ignores kind and treats owner as
 * DefaultEventSender.
 */
public final class NativeAdLoadListener implements NativeAd.OnNativeAdLoadedListener, SyncRunner.Task {
    public final int kind;
    public final Object view;
    public final Object owner;
    public final Object argument;

    @Override
    public final void onNativeAdLoaded(NativeAd ad) {
        switch (kind) {
            case 0:
                RelatedPostsFragment fragment = (RelatedPostsFragment)owner;
                Activity activity = (Activity)argument;
                View adView = (View)view;

                int i = RelatedPostsFragment.DEFAULT_ID;

                // If the activity or fragment is already going away when the ad arrives, the new
                // ad is destroyed instead of shown.
                if (activity.isDestroyed() || activity.isFinishing() || fragment.A || fragment.m) {
                    ad.destroy();
                    break;
                }

                // The previously held ad is destroyed before being replaced, so the fragment
                // references a single live ad.
                NativeAd nativeAd = fragment.admobNativeAd;
                if (nativeAd != null) {
                    nativeAd.destroy();
                }

                fragment.admobNativeAd = ad;
                AdDisplayHelper.showAdmobNativeAd(activity, adView, ad);
                break;

            default:
                RelatedPostsFragment2 fragment2 = (RelatedPostsFragment2)owner;
                Activity activity2 = (Activity)argument;
                View adView2 = (View)view;

                int i2 = RelatedPostsFragment2.defaultFlag;

                if (activity2.isDestroyed() || activity2.isFinishing() || fragment2.A || fragment2.m) {
                    ad.destroy();
                    break;
                }

                NativeAd nativeAd2 = fragment2.admobNativeAd;
                if (nativeAd2 != null) {
                    nativeAd2.destroy();
                }

                fragment2.admobNativeAd = ad;
                AdDisplayHelper.showAdmobNativeAd(activity2, adView2, ad);
                break;
        }
    }

    @Override
    public final Object execute() {
        // In this role the fields are reread: owner is the sender, argument is the target, and
        // view is the payload.
        DefaultEventSender defaultEventSender = (DefaultEventSender)owner;

        EventTarget target = (EventTarget)argument;
        EventPayload payload = (EventPayload)view;

        defaultEventSender.guard.record(target, payload);
        defaultEventSender.transport.dispatch(target, 1);
        
        return null;
    }

    /**
     * The parameter order (owner, argument, view, type) differs from the field declaration order.
     */
    public NativeAdLoadListener(Object owner, Object argument, Object view, int type) {
        kind = type;
        this.owner = owner;
        this.argument = argument;
        this.view = view;
    }
}
