package app.config;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * Adds only a public int sequence to the fields of EntrySummary.
 */
@Entity(tableName = "feed_entry")
public final class SortedItem extends EntrySummary {
    @PrimaryKey(autoGenerate = true)
    public int sequence;
}
