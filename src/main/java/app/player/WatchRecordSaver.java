/*
 * Builds a playback-position row for one item from its id, an index, a position value and the
 * current time. The row is inserted only when shouldStore is true. It runs as a Runnable, and the
 * catch swallows a null id or any database failure, so nothing is saved and no error reaches the
 * caller.
 */
package app.player;

import android.content.Context;

import com.jalnenex.app.MyApplication;
import com.jalnenex.app.db.AppDatabase;

import java.util.Objects;

import entity.PlaybackPosition;
import data.AppContainer;

public final class WatchRecordSaver implements Runnable {
    public final PlayerActivity context;
    public final String itemId;
    public final long value;
    public final boolean shouldStore;
    public final int kind;

    public WatchRecordSaver(PlayerActivity context, String itemId, int kind, long value, boolean shouldStore) {
        this.context = context;
        this.itemId = itemId;
        this.kind = kind;
        this.value = value;
        this.shouldStore = shouldStore;
    }

    @Override
    public final void run() {
        String itemId = this.itemId;
        PlayerActivity context = this.context;
        int kind = this.kind;
        long value = this.value;
        try {
            AppContainer data = ((MyApplication)context.getApplicationContext()).getRepository();

            PlaybackPosition record = new PlaybackPosition();
            // A null itemId throws here, before any field is set, and the catch drops it.
            Objects.requireNonNull(itemId);
            record.postId = itemId;
            record.itemIndex = kind;
            record.position = value;
            record.timestamp = System.currentTimeMillis();

            // With shouldStore false the record is built and then discarded.
            if (shouldStore) {
                ((AppDatabase) data.database).playbackPositionDao().insert(record);
            }
        } catch (Exception unused) {
        }
    }
}
