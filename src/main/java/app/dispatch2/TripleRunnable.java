/*
 * Runnable that holds three untyped objects and a type code and makes one deferred call chosen by
 * that code. Code 0 reports discarded upstream media data through a forwarding listener's outer
 * event listener. Code 1 reports an audio input format change with decoder reuse info. Any other
 * code hands a saved post and its HTTP response to the save callback's outer worker.
 */
package app.dispatch2;

import android.util.Pair;

import com.jalnenex.app.service.modules.mav.MavPostSavedWorker;

public final class TripleRunnable implements Runnable {
    public final int type;
    public final Object first;
    public final Object second;
    public final Object third;

    @Override
    public final void run() {
        int type = this.type;
        Object third = this.third;
        Object second = this.second;
        Object first = this.first;
        switch (type) {
            case 0:
                {
                    SourceList.ForwardingListener listener = (SourceList.ForwardingListener) first;
                    Pair pair = (Pair) second;
                    d2.MediaLoadData mediaLoadData = (d2.MediaLoadData) third;
                    listener.this$0.eventListener.onUpstreamDiscarded((Integer) pair.first,
                            (d2.MediaSource.MediaPeriodId) pair.second, mediaLoadData);
                    return;
                }
            case 1:
                {
                    u1.AudioListener.EventDispatcher dispatcher = (u1.AudioListener.EventDispatcher) first;
                    l1.Format format = (l1.Format) second;
                    DecoderReuseInfo reuseInfo = (DecoderReuseInfo) third;
                    u1.AudioListener listener = dispatcher.listener;
                    // The legacy no-argument format callback fires before the one that takes the
                    // format and reuse info.
                    listener.onLegacyInputFormatChanged();
                    listener.onInputFormatChanged(format, reuseInfo);
                    return;
                }
            default:
                {
                    MavPostSavedWorker.SaveCallback callback = (MavPostSavedWorker.SaveCallback) first;
                    y6.SavedPost post = (y6.SavedPost) second;
                    kh.HttpResponse response = (kh.HttpResponse) third;
                    // handleResult runs on the outer worker instance that owns this callback, not
                    // on the callback itself.
                    callback.this$0.handleResult(post, response);
                    return;
                }
        }
    }

    public TripleRunnable(Object first, Object second, Object third, int type) {
        this.type = type;
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
