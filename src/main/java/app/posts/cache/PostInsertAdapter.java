package app.posts.cache;

import model.MavPost;
import com.jalnenex.app.db.AppDatabase;

/**
 * Binds one MavPost to the 22 placeholders of the insert in b(). The slot order follows that
 * column list exactly, so adding or moving a column means renumbering every later slot here.
 */
public final class PostInsertAdapter extends b4.d_2 {
    @Override
    public final void d(g4.f_2 statement, Object obj) {
        MavPost record = (MavPost) obj;
        // A non-zero id makes INSERT OR REPLACE overwrite the stored row with that id. Two records
        // with the same non-zero id in one batch leave only the last one.
        statement.A(1, record.id);
        String str = record.postId;
        if (str == null) {
            statement.T(2);
        } else {
            statement.o(2, str);
        }
        // mavModuleId has no nullif wrapper, so 0 is stored as 0. Only id gets the zero-to-NULL
        // rule.
        statement.A(3, record.mavModuleId);
        String str2 = record.module;
        if (str2 == null) {
            statement.T(4);
        } else {
            statement.o(4, str2);
        }
        String str3 = record.player;
        if (str3 == null) {
            statement.T(5);
        } else {
            statement.o(5, str3);
        }
        String str4 = record.title;
        if (str4 == null) {
            statement.T(6);
        } else {
            statement.o(6, str4);
        }
        String str5 = record.date;
        if (str5 == null) {
            statement.T(7);
        } else {
            statement.o(7, str5);
        }
        statement.A(8, record.dateMillis);
        String str6 = record.content;
        if (str6 == null) {
            statement.T(9);
        } else {
            statement.o(9, str6);
        }
        String str7 = record.format;
        if (str7 == null) {
            statement.T(10);
        } else {
            statement.o(10, str7);
        }
        String str8 = record.duration;
        if (str8 == null) {
            statement.T(11);
        } else {
            statement.o(11, str8);
        }
        String str9 = record.poster;
        if (str9 == null) {
            statement.T(12);
        } else {
            statement.o(12, str9);
        }
        String str10 = record.thumb;
        if (str10 == null) {
            statement.T(13);
        } else {
            statement.o(13, str10);
        }
        String str11 = record.thumbFull;
        if (str11 == null) {
            statement.T(14);
        } else {
            statement.o(14, str11);
        }
        String str12 = record.streamData;
        if (str12 == null) {
            statement.T(15);
        } else {
            statement.o(15, str12);
        }
        String str13 = record.url;
        if (str13 == null) {
            statement.T(16);
        } else {
            statement.o(16, str13);
        }
        String str14 = record.categories;
        if (str14 == null) {
            statement.T(17);
        } else {
            statement.o(17, str14);
        }
        String str15 = record.tags;
        if (str15 == null) {
            statement.T(18);
        } else {
            statement.o(18, str15);
        }
        String str16 = record.badge1;
        if (str16 == null) {
            statement.T(19);
        } else {
            statement.o(19, str16);
        }
        String str17 = record.badge2;
        if (str17 == null) {
            statement.T(20);
        } else {
            statement.o(20, str17);
        }
        String str18 = record.badge3;
        if (str18 == null) {
            statement.T(21);
        } else {
            statement.o(21, str18);
        }
        // Slot 22 closes the list: 22 columns and 22 placeholders, counting the one inside nullif.
        statement.A(22, record.timestamp);
    }

    public PostInsertAdapter(AppDatabase appDatabase) {
        super(appDatabase, 1);
    }

    // An id of 0 is stored as NULL so that SQLite assigns a new row id.
    @Override
    public final String b() {
        return "INSERT OR REPLACE INTO `mav_post` (`id`,`postId`,`mavModuleId`,`module`,`player`,`title`,`date`,`dateMillis`,`content`,`format`,`duration`,`poster`,`thumb`,`thumbFull`,`streamData`,`url`,`categories`,`tags`,`badge1`,`badge2`,`badge3`,`timestamp`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }
}
