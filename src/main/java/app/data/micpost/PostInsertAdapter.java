/*
 * Writes MicEntry rows into mic_post with INSERT OR REPLACE. createQuery gives the SQL with 22
 * placeholders, and bind fills them from one entity, index by index, in the order of the column
 * list.
 */
package app.data.micpost;

import androidx.room.EntityInsertionAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.jalnenex.app.db.AppDatabase;

import model.MicEntry;

/**
 * Insert-or-replace adapter for rows of mic_post.
 */
@SuppressWarnings("unchecked")
public final class PostInsertAdapter extends EntityInsertionAdapter {
  public PostInsertAdapter(AppDatabase database) {
    super(database);
  }

  @Override
  public final String createQuery() {
    // nullif(?, 0) turns an id of 0 into NULL, so an entry with id 0 is written with a NULL id
    // while an entry with id 42 keeps 42. OR REPLACE means a row that breaks a uniqueness
    // constraint is deleted before the new one is inserted, instead of the insert failing.
    return "INSERT OR REPLACE INTO `mic_post` (`id`,`postId`,`micModuleId`,`module`,`player`,`title`,`date`,`dateMillis`,`content`,`format`,`duration`,`poster`,`thumb`,`thumbFull`,`streamData`,`url`,`categories`,`tags`,`badge1`,`badge2`,`badge3`,`timestamp`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final void bind(SupportSQLiteStatement stmt, Object o) {
    MicEntry value = (MicEntry) o;
    // Placeholder 1 is the id, which createQuery passes through nullif. The remaining indices run
    // from 2 for postId to 22 for timestamp, matching the column list.
    stmt.bindLong(1, value.id);

    // Text fields go through bindNull when null and bindString otherwise, which keeps a null
    // column distinct from any string value.
    if (value.postId == null) {
      stmt.bindNull(2);
    } else {
      stmt.bindString(2, value.postId);
    }

    // micModuleId, dateMillis and timestamp are bound with bindLong and have no null branch.
    stmt.bindLong(3, value.micModuleId);

    if (value.module == null) {
      stmt.bindNull(4);
    } else {
      stmt.bindString(4, value.module);
    }

    if (value.player == null) {
      stmt.bindNull(5);
    } else {
      stmt.bindString(5, value.player);
    }

    if (value.title == null) {
      stmt.bindNull(6);
    } else {
      stmt.bindString(6, value.title);
    }

    if (value.date == null) {
      stmt.bindNull(7);
    } else {
      stmt.bindString(7, value.date);
    }

    stmt.bindLong(8, value.dateMillis);

    if (value.content == null) {
      stmt.bindNull(9);
    } else {
      stmt.bindString(9, value.content);
    }

    if (value.format == null) {
      stmt.bindNull(10);
    } else {
      stmt.bindString(10, value.format);
    }

    if (value.duration == null) {
      stmt.bindNull(11);
    } else {
      stmt.bindString(11, value.duration);
    }

    if (value.poster == null) {
      stmt.bindNull(12);
    } else {
      stmt.bindString(12, value.poster);
    }

    if (value.thumb == null) {
      stmt.bindNull(13);
    } else {
      stmt.bindString(13, value.thumb);
    }

    if (value.thumbFull == null) {
      stmt.bindNull(14);
    } else {
      stmt.bindString(14, value.thumbFull);
    }

    if (value.streamData == null) {
      stmt.bindNull(15);
    } else {
      stmt.bindString(15, value.streamData);
    }

    if (value.url == null) {
      stmt.bindNull(16);
    } else {
      stmt.bindString(16, value.url);
    }

    if (value.categories == null) {
      stmt.bindNull(17);
    } else {
      stmt.bindString(17, value.categories);
    }

    if (value.tags == null) {
      stmt.bindNull(18);
    } else {
      stmt.bindString(18, value.tags);
    }

    if (value.badge1 == null) {
      stmt.bindNull(19);
    } else {
      stmt.bindString(19, value.badge1);
    }

    if (value.badge2 == null) {
      stmt.bindNull(20);
    } else {
      stmt.bindString(20, value.badge2);
    }

    if (value.badge3 == null) {
      stmt.bindNull(21);
    } else {
      stmt.bindString(21, value.badge3);
    }

    stmt.bindLong(22, value.timestamp);
  }
}
