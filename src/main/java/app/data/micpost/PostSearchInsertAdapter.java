/*
 * Writes PostSearchEntity rows into mic_post_search. createQuery gives the 20-column INSERT OR
 * REPLACE, and bind fills its placeholders from one entity. PostSearchDaoImpl holds one instance
 * and calls it inside a transaction in insertAll. Unlike the mic_post insert, there is no id
 * column and no nullif step.
 */
package app.data.micpost;

import androidx.room.EntityInsertionAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.jalnenex.app.db.AppDatabase;

import model.PostSearchEntity;

/**
 * Insert-or-replace adapter for rows of mic_post_search.
 */
@SuppressWarnings("unchecked")
public final class PostSearchInsertAdapter extends EntityInsertionAdapter {
  public PostSearchInsertAdapter(AppDatabase database) {
    super(database);
  }

  @Override
  public final String createQuery() {
    // The column order fixes the bind indices in bind: postId is 1 and timestamp is 20. On a conflict
    // the old row is replaced, so the insert does not fail.
    return "INSERT OR REPLACE INTO `mic_post_search` (`postId`,`module`,`player`,`title`,`date`,`dateMillis`,`content`,`format`,`duration`,`poster`,`thumb`,`thumbFull`,`streamData`,`url`,`categories`,`tags`,`badge1`,`badge2`,`badge3`,`timestamp`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final void bind(SupportSQLiteStatement stmt, Object o) {
    // An argument that is not a PostSearchEntity fails this cast with ClassCastException before
    // anything is bound.
    PostSearchEntity value = (PostSearchEntity) o;
    // Each nullable text field is bound through bindNull when null and through bindString otherwise, so a null
    // never goes to bindString.
    if (value.postId == null) {
      stmt.bindNull(1);
    } else {
      stmt.bindString(1, value.postId);
    }

    if (value.module == null) {
      stmt.bindNull(2);
    } else {
      stmt.bindString(2, value.module);
    }

    if (value.player == null) {
      stmt.bindNull(3);
    } else {
      stmt.bindString(3, value.player);
    }

    if (value.title == null) {
      stmt.bindNull(4);
    } else {
      stmt.bindString(4, value.title);
    }

    if (value.date == null) {
      stmt.bindNull(5);
    } else {
      stmt.bindString(5, value.date);
    }

    // dateMillis is bound with bindLong and has no null branch, as is timestamp at index 20.
    stmt.bindLong(6, value.dateMillis);

    if (value.content == null) {
      stmt.bindNull(7);
    } else {
      stmt.bindString(7, value.content);
    }

    // format at index 8 is the column getVideoPosts filters on. A null stored here keeps the row
    // out of that list, since NULL never equals 'video'.
    if (value.format == null) {
      stmt.bindNull(8);
    } else {
      stmt.bindString(8, value.format);
    }

    if (value.duration == null) {
      stmt.bindNull(9);
    } else {
      stmt.bindString(9, value.duration);
    }

    if (value.poster == null) {
      stmt.bindNull(10);
    } else {
      stmt.bindString(10, value.poster);
    }

    if (value.thumb == null) {
      stmt.bindNull(11);
    } else {
      stmt.bindString(11, value.thumb);
    }

    if (value.thumbFull == null) {
      stmt.bindNull(12);
    } else {
      stmt.bindString(12, value.thumbFull);
    }

    if (value.streamData == null) {
      stmt.bindNull(13);
    } else {
      stmt.bindString(13, value.streamData);
    }

    if (value.url == null) {
      stmt.bindNull(14);
    } else {
      stmt.bindString(14, value.url);
    }

    if (value.categories == null) {
      stmt.bindNull(15);
    } else {
      stmt.bindString(15, value.categories);
    }

    if (value.tags == null) {
      stmt.bindNull(16);
    } else {
      stmt.bindString(16, value.tags);
    }

    // badge1 to badge3 take indices 17 to 19. Adding a column before them shifts every later index
    // and changes the placeholder count in createQuery.
    if (value.badge1 == null) {
      stmt.bindNull(17);
    } else {
      stmt.bindString(17, value.badge1);
    }

    if (value.badge2 == null) {
      stmt.bindNull(18);
    } else {
      stmt.bindString(18, value.badge2);
    }

    if (value.badge3 == null) {
      stmt.bindNull(19);
    } else {
      stmt.bindString(19, value.badge3);
    }

    // timestamp is the last placeholder and the column that both search queries order by.
    stmt.bindLong(20, value.timestamp);
  }
}
