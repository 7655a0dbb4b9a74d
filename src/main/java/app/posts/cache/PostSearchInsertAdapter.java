package app.posts.cache;

import model.MavPostSearch;
import com.jalnenex.app.db.AppDatabase;

/**
 * Binds one MavPostSearch to the 20 placeholders of the insert in b(). Each slot number must match
 * the position of its column in that list, so a new column needs a new slot here and in the SQL.
 */
public final class PostSearchInsertAdapter extends b4.d_2 {
    /**
     * Every nullable string field is tested first and takes the T branch when null, otherwise o
     * with its text. The two long fields, dateMillis and timestamp, have no null branch and always
     * go through A.
     */
    @Override
    public final void d(g4.f_2 statement, Object obj) {
        MavPostSearch record = (MavPostSearch) obj;
        String str = record.postId;
        if (str == null) {
            statement.T(1);
        } else {
            statement.o(1, str);
        }
        String str2 = record.module;
        if (str2 == null) {
            statement.T(2);
        } else {
            statement.o(2, str2);
        }
        String str3 = record.player;
        if (str3 == null) {
            statement.T(3);
        } else {
            statement.o(3, str3);
        }
        String str4 = record.title;
        if (str4 == null) {
            statement.T(4);
        } else {
            statement.o(4, str4);
        }
        String str5 = record.date;
        if (str5 == null) {
            statement.T(5);
        } else {
            statement.o(5, str5);
        }
        // Slot 6 is dateMillis, a primitive, so it is bound even when 0.
        statement.A(6, record.dateMillis);
        String str6 = record.content;
        if (str6 == null) {
            statement.T(7);
        } else {
            statement.o(7, str6);
        }
        String str7 = record.format;
        if (str7 == null) {
            statement.T(8);
        } else {
            statement.o(8, str7);
        }
        String str8 = record.duration;
        if (str8 == null) {
            statement.T(9);
        } else {
            statement.o(9, str8);
        }
        String str9 = record.poster;
        if (str9 == null) {
            statement.T(10);
        } else {
            statement.o(10, str9);
        }
        String str10 = record.thumb;
        if (str10 == null) {
            statement.T(11);
        } else {
            statement.o(11, str10);
        }
        String str11 = record.thumbFull;
        if (str11 == null) {
            statement.T(12);
        } else {
            statement.o(12, str11);
        }
        String str12 = record.streamData;
        if (str12 == null) {
            statement.T(13);
        } else {
            statement.o(13, str12);
        }
        String str13 = record.url;
        if (str13 == null) {
            statement.T(14);
        } else {
            statement.o(14, str13);
        }
        String str14 = record.categories;
        if (str14 == null) {
            statement.T(15);
        } else {
            statement.o(15, str14);
        }
        String str15 = record.tags;
        if (str15 == null) {
            statement.T(16);
        } else {
            statement.o(16, str15);
        }
        String str16 = record.badge1;
        if (str16 == null) {
            statement.T(17);
        } else {
            statement.o(17, str16);
        }
        String str17 = record.badge2;
        if (str17 == null) {
            statement.T(18);
        } else {
            statement.o(18, str17);
        }
        String str18 = record.badge3;
        if (str18 == null) {
            statement.T(19);
        } else {
            statement.o(19, str18);
        }
        // Slot 20 is the last placeholder; timestamp is also the sort key of both search queries.
        statement.A(20, record.timestamp);
    }

    public PostSearchInsertAdapter(AppDatabase appDatabase) {
        super(appDatabase, 1);
    }

    @Override
    public final String b() {
        // OR REPLACE makes a row that clashes on a unique or primary key overwrite the stored one
        // instead of failing the batch.
        return "INSERT OR REPLACE INTO `mav_post_search` (`postId`,`module`,`player`,`title`,`date`,`dateMillis`,`content`,`format`,`duration`,`poster`,`thumb`,`thumbFull`,`streamData`,`url`,`categories`,`tags`,`badge1`,`badge2`,`badge3`,`timestamp`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }
}
