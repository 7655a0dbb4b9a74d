package app.posts.cache;

import androidx.room.EntityInsertionAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.model.settings.SettingsRecordE;
import com.jalnenex.app.db.AppDatabase;

/**
 * Binds one MavPostSearch to the 20 placeholders of the insert in createQuery(). Each slot number must match
 * the position of its column in that list, so a new column needs a new slot here and in the SQL.
 */
public final class PostSearchInsertAdapter extends EntityInsertionAdapter {
    /**
     * Every nullable string field is tested first and takes the bindNull branch when null, otherwise bindString
     * with its text. The two long fields, dateMillis and timestamp, have no null branch and always
     * go through bindLong.
     */
    @Override
    public final void bind(SupportSQLiteStatement statement, Object obj) {
        SettingsRecordE record = (SettingsRecordE) obj;
        String str = record.postId;
        if (str == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, str);
        }
        String str2 = record.module;
        if (str2 == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, str2);
        }
        String str3 = record.player;
        if (str3 == null) {
            statement.bindNull(3);
        } else {
            statement.bindString(3, str3);
        }
        String str4 = record.title;
        if (str4 == null) {
            statement.bindNull(4);
        } else {
            statement.bindString(4, str4);
        }
        String str5 = record.date;
        if (str5 == null) {
            statement.bindNull(5);
        } else {
            statement.bindString(5, str5);
        }
        // Slot 6 is dateMillis, a primitive, so it is bound even when 0.
        statement.bindLong(6, record.dateMillis);
        String str6 = record.content;
        if (str6 == null) {
            statement.bindNull(7);
        } else {
            statement.bindString(7, str6);
        }
        String str7 = record.format;
        if (str7 == null) {
            statement.bindNull(8);
        } else {
            statement.bindString(8, str7);
        }
        String str8 = record.duration;
        if (str8 == null) {
            statement.bindNull(9);
        } else {
            statement.bindString(9, str8);
        }
        String str9 = record.poster;
        if (str9 == null) {
            statement.bindNull(10);
        } else {
            statement.bindString(10, str9);
        }
        String str10 = record.thumb;
        if (str10 == null) {
            statement.bindNull(11);
        } else {
            statement.bindString(11, str10);
        }
        String str11 = record.thumbFull;
        if (str11 == null) {
            statement.bindNull(12);
        } else {
            statement.bindString(12, str11);
        }
        String str12 = record.streamData;
        if (str12 == null) {
            statement.bindNull(13);
        } else {
            statement.bindString(13, str12);
        }
        String str13 = record.url;
        if (str13 == null) {
            statement.bindNull(14);
        } else {
            statement.bindString(14, str13);
        }
        String str14 = record.categories;
        if (str14 == null) {
            statement.bindNull(15);
        } else {
            statement.bindString(15, str14);
        }
        String str15 = record.tags;
        if (str15 == null) {
            statement.bindNull(16);
        } else {
            statement.bindString(16, str15);
        }
        String str16 = record.badge1;
        if (str16 == null) {
            statement.bindNull(17);
        } else {
            statement.bindString(17, str16);
        }
        String str17 = record.badge2;
        if (str17 == null) {
            statement.bindNull(18);
        } else {
            statement.bindString(18, str17);
        }
        String str18 = record.badge3;
        if (str18 == null) {
            statement.bindNull(19);
        } else {
            statement.bindString(19, str18);
        }
        // Slot 20 is the last placeholder; timestamp is also the sort key of both search queries.
        statement.bindLong(20, record.timestamp);
    }

    public PostSearchInsertAdapter(AppDatabase appDatabase) {
        super(appDatabase);
    }

    @Override
    public final String createQuery() {
        // OR REPLACE makes a row that clashes on a unique or primary key overwrite the stored one
        // instead of failing the batch.
        return "INSERT OR REPLACE INTO `mav_post_search` (`postId`,`module`,`player`,`title`,`date`,`dateMillis`,`content`,`format`,`duration`,`poster`,`thumb`,`thumbFull`,`streamData`,`url`,`categories`,`tags`,`badge1`,`badge2`,`badge3`,`timestamp`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }
}
