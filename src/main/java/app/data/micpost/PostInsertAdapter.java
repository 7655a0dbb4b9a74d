package app.data.micpost;

import com.jalnenex.app.db.AppDatabase;

import model.MicEntry;

/**
 * Insert-or-replace adapter for rows of mic_post.
 */
@SuppressWarnings("unchecked")
public final class PostInsertAdapter extends b4.d_2 {
  public PostInsertAdapter(AppDatabase database) {
    super(database, 1);
  }

  @Override
  public final String b() {
    // nullif(?, 0) stores NULL in place of an id of 0, while a nonzero id is stored as given. Each
    // bind index here is one past the search table's because id comes first.
    return "INSERT OR REPLACE INTO `mic_post` (`id`,`postId`,`micModuleId`,`module`,`player`,`title`,`date`,`dateMillis`,`content`,`format`,`duration`,`poster`,`thumb`,`thumbFull`,`streamData`,`url`,`categories`,`tags`,`badge1`,`badge2`,`badge3`,`timestamp`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final void d(g4.f_2 stmt, Object o) {
    MicEntry value = (MicEntry) o;
    // id is bound as is; an id of 0 is the case the SQL turns into NULL.
    stmt.A(1, value.id);

    if (value.postId == null) {
      stmt.T(2);
    } else {
      stmt.o(2, value.postId);
    }

    // micModuleId has no null branch; it is the column that the per-module delete matches on.
    stmt.A(3, value.micModuleId);

    if (value.module == null) {
      stmt.T(4);
    } else {
      stmt.o(4, value.module);
    }

    if (value.player == null) {
      stmt.T(5);
    } else {
      stmt.o(5, value.player);
    }

    if (value.title == null) {
      stmt.T(6);
    } else {
      stmt.o(6, value.title);
    }

    if (value.date == null) {
      stmt.T(7);
    } else {
      stmt.o(7, value.date);
    }

    stmt.A(8, value.dateMillis);

    if (value.content == null) {
      stmt.T(9);
    } else {
      stmt.o(9, value.content);
    }

    if (value.format == null) {
      stmt.T(10);
    } else {
      stmt.o(10, value.format);
    }

    if (value.duration == null) {
      stmt.T(11);
    } else {
      stmt.o(11, value.duration);
    }

    if (value.poster == null) {
      stmt.T(12);
    } else {
      stmt.o(12, value.poster);
    }

    if (value.thumb == null) {
      stmt.T(13);
    } else {
      stmt.o(13, value.thumb);
    }

    if (value.thumbFull == null) {
      stmt.T(14);
    } else {
      stmt.o(14, value.thumbFull);
    }

    if (value.streamData == null) {
      stmt.T(15);
    } else {
      stmt.o(15, value.streamData);
    }

    if (value.url == null) {
      stmt.T(16);
    } else {
      stmt.o(16, value.url);
    }

    if (value.categories == null) {
      stmt.T(17);
    } else {
      stmt.o(17, value.categories);
    }

    if (value.tags == null) {
      stmt.T(18);
    } else {
      stmt.o(18, value.tags);
    }

    if (value.badge1 == null) {
      stmt.T(19);
    } else {
      stmt.o(19, value.badge1);
    }

    if (value.badge2 == null) {
      stmt.T(20);
    } else {
      stmt.o(20, value.badge2);
    }

    if (value.badge3 == null) {
      stmt.T(21);
    } else {
      stmt.o(21, value.badge3);
    }

    stmt.A(22, value.timestamp);
  }
}
