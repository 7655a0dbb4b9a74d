/*
 * Runnable that holds a load event, its media load data and two untyped objects, and dispatches by
 * type code. Code 0 reports the load as canceled through a forwarding listener's outer event
 * listener, using a pair of Integer and media period id. Any other code reports it as completed
 * directly to a media source event listener, using the window index and period id from a dispatch
 * info. Both branches pass the same load info and media data through unchanged.
 */
package app.dispatch2;

import android.util.Pair;

public final class PairRunnable implements Runnable {
    public final int type;
    public final Object first;
    public final Object second;
    public final d2.LoadEventInfo loadEventInfo;
    public final d2.MediaLoadData mediaLoadData;

    @Override
    public final void run() {
        int type = this.type;
        d2.MediaLoadData mediaLoadData = this.mediaLoadData;
        d2.LoadEventInfo loadEventInfo = this.loadEventInfo;
        Object second = this.second;
        Object first = this.first;
        switch (type) {
            case 0:
                {
                    SourceList.ForwardingListener listener = (SourceList.ForwardingListener) first;
                    Pair pair = (Pair) second;
                    listener.this$0.eventListener.onLoadCanceled((Integer) pair.first,
                            (d2.MediaSource.MediaPeriodId) pair.second, loadEventInfo, mediaLoadData);
                    return;
                }
            default:
                {
                    d2.MediaSourceEventListener.DispatchInfo info = (d2.MediaSourceEventListener.DispatchInfo) first;
                    ((d2.MediaSourceEventListener) second).onLoadCompleted(info.windowIndex, info.mediaPeriodId,
                            loadEventInfo, mediaLoadData);
                    return;
                }
        }
    }

    public PairRunnable(Object first, Object second, d2.LoadEventInfo loadEventInfo, d2.MediaLoadData mediaLoadData,
            int type) {
        this.type = type;
        this.first = first;
        this.second = second;
        this.loadEventInfo = loadEventInfo;
        this.mediaLoadData = mediaLoadData;
    }
}
