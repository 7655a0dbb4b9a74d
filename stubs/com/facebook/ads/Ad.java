// Stand-in for Facebook Audience Network (not served here): an ad, and the load settings of a full-screen ad.
package com.facebook.ads;

public interface Ad {
    final class LoadAdConfig<L extends AdListener> {
        L listener;

        public LoadAdConfig<L> withAdListener(L adListener) {
            listener = adListener;
            return this;
        }

        public LoadAdConfig<L> withFailOnCacheFailureEnabled(boolean enabled) {
            return this;
        }

        public LoadAdConfig<L> build() {
            return this;
        }
    }
}
