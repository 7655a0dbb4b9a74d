package feeds;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** A feed category of the bundled module_feeds.json set for the device language. */
@Entity(tableName = "feed_category")
public class Category {
    @PrimaryKey(autoGenerate = true)
    public int id;
    public String title;
    public boolean isExpanded;
}
