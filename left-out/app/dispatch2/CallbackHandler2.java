// Library-copy parts of app/dispatch2/CallbackHandler2.java (first commit), left out of the build: no app code reaches them.
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.ironsource.d8_2;
import com.ironsource.y4_2;
import eventstore.EventStore;
import java.util.concurrent.CountDownLatch;
import analyticsbridge.EventForwarder;
import mediacommon.Player;
import mediasource.SourceEvents;
import mediautil.ListenerSet;
import taskqueue.TaskQueue;
    /**
     * Hands the bundle straight to the forwarder's handler.
     */
    @Override
    public final void handleEvent(Bundle bundle) {
        ((EventForwarder) this.target).handler.onEvent(bundle);
    }
    /**
     * Clears every row of log_event_dropped, then stamps global_log_event_state with the clock's
     * current time in last_metrics_upload_ms; the time is joined into the SQL text as a number.
     */
    @Override
    public final Object apply(Object obj) {
        EventStore eventStore = (EventStore) this.target;
        SQLiteDatabase database = (SQLiteDatabase) obj;
        database.compileStatement("DELETE FROM log_event_dropped").execute();
        database.compileStatement("UPDATE global_log_event_state SET last_metrics_upload_ms=" + eventStore.clock.getTime()).execute();
        return null;
    }

    /**
     * Completes the item's source with null whatever the task's outcome, so anything waiting on it
     * is released even when the task failed.
     */
    @Override
    public final void onComplete(Task task) {
        ((TaskQueue.Item) this.target).completionSource.trySetResult(null);
    }
    @Override
    public final void a(d8_2 event) {
        com.ironsource.sdk.controller.v_2.a((com.ironsource.sdk.controller.v_2) this.target, event);
    }

    /**
     * Counts the latch down on success and failure alike, so a thread waiting on the latch
     * proceeds either way.
     */
    @Override
    public final Object then(Task task) {
        ((CountDownLatch) this.target).countDown();
        return null;
    }

    /**
     * Kind 0 reports the current playback details; any other kind reports the engine state read
     * from the relay's owner.
     */
    @Override
    public final void invoke(Object obj) {
        int i = this.kind;
        Object obj2 = this.target;
        switch (i) {
            case 0:
                PlaybackSnapshot playbackSnapshot = (PlaybackSnapshot) obj2;
                ((Player.Listener) obj).onPlaybackInfoChanged(playbackSnapshot.details.current);
                return;
            default:
                PlayerEngine.EventRelay eventRelay = (PlayerEngine.EventRelay) obj2;
                ((Player.Listener) obj).onEngineStateChanged(eventRelay.owner.currentState);
                return;
        }
    }
