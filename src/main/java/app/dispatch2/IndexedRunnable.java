/*
 * Runnable that delivers a DRM-session-acquired event with an int value, routed by type code. Code
 * 0 goes through a forwarding listener to its outer class's event listener and takes the Integer
 * and media period id from a pair. Any other code calls a DRM session listener directly with the
 * window index and period id from a dispatch info.
 */
package app.dispatch2;

import android.util.Pair;

public final class IndexedRunnable implements Runnable {
    public final int type;
    public final Object first;
    public final Object second;
    public final int value;

    @Override
    public final void run() {
        int type = this.type;
        int value = this.value;
        Object second = this.second;
        Object first = this.first;
        switch (type) {
            case 0:
                {
                    SourceList.ForwardingListener listener = (SourceList.ForwardingListener) first;
                    Pair pair = (Pair) second;
                    listener.this$0.eventListener.onDrmSessionAcquired((Integer) pair.first,
                            (d2.MediaSource.MediaPeriodId) pair.second, value);
                    return;
                }
            default:
                {
                    x1.DrmSessionEventListener.DispatchInfo info = (x1.DrmSessionEventListener.DispatchInfo) first;
                    x1.DrmSessionEventListener listener = (x1.DrmSessionEventListener) second;
                    int windowIndex = info.windowIndex;
                    // The legacy no-argument callback runs before the full one, so a listener that
                    // overrides both sees them in that order.
                    listener.onDrmSessionAcquiredLegacy();
                    listener.onDrmSessionAcquired(windowIndex, info.mediaPeriodId, value);
                    return;
                }
        }
    }

    /**
     * The argument order differs from the fields: the int value comes first and the type code
     * second.
     */
    public IndexedRunnable(int value, int type, Object first, Object second) {
        this.type = type;
        this.first = first;
        this.second = second;
        this.value = value;
    }
}
