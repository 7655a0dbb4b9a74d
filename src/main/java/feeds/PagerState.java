package feeds;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** The entry pager position kept for a feed. */
@Entity(tableName = "feed_pager_state")
public class PagerState {
    @PrimaryKey
    public int feedId;
    public int position;
}
