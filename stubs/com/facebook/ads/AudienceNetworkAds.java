// Stand-in for Facebook Audience Network, which is not served here: initializing only marks it initialized
// and tells the init listener on the main looper.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AudienceNetworkAds {
    static boolean initialized;

    public interface InitListener {
        void onInitialized(InitResult result);
    }

    public static final class InitResult {
    }

    public static final class InitSettingsBuilder {
        InitListener listener;

        public InitSettingsBuilder withInitListener(InitListener initListener) {
            listener = initListener;
            return this;
        }

        public void initialize() {
            initialized = true;
            if (listener != null) {
                new Handler(Looper.getMainLooper()).post(() -> listener.onInitialized(new InitResult()));
            }
        }
    }

    public static boolean isInitialized(Context context) {
        return initialized;
    }

    public static InitSettingsBuilder buildInitSettings(Context context) {
        return new InitSettingsBuilder();
    }
}
