package feeds;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** A feed's sync record. */
@Entity(tableName = "feed_sync")
public class SyncRow {
    @PrimaryKey
    public int feedId;
}
