package app.posts.cache;

import androidx.room.EntityInsertionAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.model.settings.SettingsRecordA;
import com.jalnenex.app.db.AppDatabase;

/**
 * Binds one MavPost to the 22 placeholders of the insert in createQuery(). The slot order follows that
 * column list exactly, so adding or moving a column means renumbering every later slot here.
 */
public final class PostInsertAdapter extends EntityInsertionAdapter {
    @Override
    public final void bind(SupportSQLiteStatement statement, Object obj) {
        SettingsRecordA record = (SettingsRecordA) obj;
        // A non-zero id makes INSERT OR REPLACE overwrite the stored row with that id. Two records
        // with the same non-zero id in one batch leave only the last one.
        statement.bindLong(1, record.id);
        String str = record.postId;
        if (str == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, str);
        }
        // mavModuleId has no nullif wrapper, so 0 is stored as 0. Only id gets the zero-to-NULL
        // rule.
        statement.bindLong(3, record.mavModuleId);
        String str2 = record.module;
        if (str2 == null) {
            statement.bindNull(4);
        } else {
            statement.bindString(4, str2);
        }
        String str3 = record.player;
        if (str3 == null) {
            statement.bindNull(5);
        } else {
            statement.bindString(5, str3);
        }
        String str4 = record.title;
        if (str4 == null) {
            statement.bindNull(6);
        } else {
            statement.bindString(6, str4);
        }
        String str5 = record.date;
        if (str5 == null) {
            statement.bindNull(7);
        } else {
            statement.bindString(7, str5);
        }
        statement.bindLong(8, record.dateMillis);
        String str6 = record.content;
        if (str6 == null) {
            statement.bindNull(9);
        } else {
            statement.bindString(9, str6);
        }
        String str7 = record.format;
        if (str7 == null) {
            statement.bindNull(10);
        } else {
            statement.bindString(10, str7);
        }
        String str8 = record.duration;
        if (str8 == null) {
            statement.bindNull(11);
        } else {
            statement.bindString(11, str8);
        }
        String str9 = record.poster;
        if (str9 == null) {
            statement.bindNull(12);
        } else {
            statement.bindString(12, str9);
        }
        String str10 = record.thumb;
        if (str10 == null) {
            statement.bindNull(13);
        } else {
            statement.bindString(13, str10);
        }
        String str11 = record.thumbFull;
        if (str11 == null) {
            statement.bindNull(14);
        } else {
            statement.bindString(14, str11);
        }
        String str12 = record.streamData;
        if (str12 == null) {
            statement.bindNull(15);
        } else {
            statement.bindString(15, str12);
        }
        String str13 = record.url;
        if (str13 == null) {
            statement.bindNull(16);
        } else {
            statement.bindString(16, str13);
        }
        String str14 = record.categories;
        if (str14 == null) {
            statement.bindNull(17);
        } else {
            statement.bindString(17, str14);
        }
        String str15 = record.tags;
        if (str15 == null) {
            statement.bindNull(18);
        } else {
            statement.bindString(18, str15);
        }
        String str16 = record.badge1;
        if (str16 == null) {
            statement.bindNull(19);
        } else {
            statement.bindString(19, str16);
        }
        String str17 = record.badge2;
        if (str17 == null) {
            statement.bindNull(20);
        } else {
            statement.bindString(20, str17);
        }
        String str18 = record.badge3;
        if (str18 == null) {
            statement.bindNull(21);
        } else {
            statement.bindString(21, str18);
        }
        // Slot 22 closes the list: 22 columns and 22 placeholders, counting the one inside nullif.
        statement.bindLong(22, record.timestamp);
    }

    public PostInsertAdapter(AppDatabase appDatabase) {
        super(appDatabase);
    }

    // An id of 0 is stored as NULL so that SQLite assigns a new row id.
    @Override
    public final String createQuery() {
        return "INSERT OR REPLACE INTO `mav_post` (`id`,`postId`,`mavModuleId`,`module`,`player`,`title`,`date`,`dateMillis`,`content`,`format`,`duration`,`poster`,`thumb`,`thumbFull`,`streamData`,`url`,`categories`,`tags`,`badge1`,`badge2`,`badge3`,`timestamp`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }
}
