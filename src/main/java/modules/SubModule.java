package modules;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One tab of a module section, seeded from the module JSON assets (mav_module also holds the
 * YouTube kinds, told apart by type). moduleId is the row id the workers get as module_id.
 */
@Entity(tableName = "mav_module")
public class SubModule {
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    public int moduleId;
    public String type;
    public String catId;
    public String title;
    public String layout;
    public String orderBy;
    public int isChannel;
    public int index;
}
