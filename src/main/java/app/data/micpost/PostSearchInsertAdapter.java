package app.data.micpost;

import com.jalnenex.app.db.AppDatabase;

import model.PostSearchEntity;

/**
 * Insert-or-replace adapter for rows of mic_post_search.
 */
@SuppressWarnings("unchecked")
public final class PostSearchInsertAdapter extends b4.d_2 {
  public PostSearchInsertAdapter(AppDatabase database) {
    super(database, 1);
  }

  @Override
  public final String b() {
    // The column order fixes the bind indices in d: postId is 1 and timestamp is 20. On a conflict
    // the old row is replaced, so the insert does not fail.
    return "INSERT OR REPLACE INTO `mic_post_search` (`postId`,`module`,`player`,`title`,`date`,`dateMillis`,`content`,`format`,`duration`,`poster`,`thumb`,`thumbFull`,`streamData`,`url`,`categories`,`tags`,`badge1`,`badge2`,`badge3`,`timestamp`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final void d(g4.f_2 stmt, Object o) {
    PostSearchEntity value = (PostSearchEntity) o;
    // Each nullable text field is bound through T when null and through o otherwise, so a null
    // never goes to o.
    if (value.postId == null) {
      stmt.T(1);
    } else {
      stmt.o(1, value.postId);
    }

    if (value.module == null) {
      stmt.T(2);
    } else {
      stmt.o(2, value.module);
    }

    if (value.player == null) {
      stmt.T(3);
    } else {
      stmt.o(3, value.player);
    }

    if (value.title == null) {
      stmt.T(4);
    } else {
      stmt.o(4, value.title);
    }

    if (value.date == null) {
      stmt.T(5);
    } else {
      stmt.o(5, value.date);
    }

    // dateMillis and timestamp have no null branch and are always bound as numbers.
    stmt.A(6, value.dateMillis);

    if (value.content == null) {
      stmt.T(7);
    } else {
      stmt.o(7, value.content);
    }

    if (value.format == null) {
      stmt.T(8);
    } else {
      stmt.o(8, value.format);
    }

    if (value.duration == null) {
      stmt.T(9);
    } else {
      stmt.o(9, value.duration);
    }

    if (value.poster == null) {
      stmt.T(10);
    } else {
      stmt.o(10, value.poster);
    }

    if (value.thumb == null) {
      stmt.T(11);
    } else {
      stmt.o(11, value.thumb);
    }

    if (value.thumbFull == null) {
      stmt.T(12);
    } else {
      stmt.o(12, value.thumbFull);
    }

    if (value.streamData == null) {
      stmt.T(13);
    } else {
      stmt.o(13, value.streamData);
    }

    if (value.url == null) {
      stmt.T(14);
    } else {
      stmt.o(14, value.url);
    }

    if (value.categories == null) {
      stmt.T(15);
    } else {
      stmt.o(15, value.categories);
    }

    if (value.tags == null) {
      stmt.T(16);
    } else {
      stmt.o(16, value.tags);
    }

    if (value.badge1 == null) {
      stmt.T(17);
    } else {
      stmt.o(17, value.badge1);
    }

    if (value.badge2 == null) {
      stmt.T(18);
    } else {
      stmt.o(18, value.badge2);
    }

    if (value.badge3 == null) {
      stmt.T(19);
    } else {
      stmt.o(19, value.badge3);
    }

    stmt.A(20, value.timestamp);
  }
}
