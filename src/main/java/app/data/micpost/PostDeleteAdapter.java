/*
 * Deletes mic_post rows matched only by id; the other MicEntry fields play no part.
 */
package app.data.micpost;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.jalnenex.app.db.AppDatabase;

import model.MicEntry;

/**
 * Deletes mic_post rows by id.
 */
@SuppressWarnings("unchecked")
public final class PostDeleteAdapter extends EntityDeletionOrUpdateAdapter {
  public PostDeleteAdapter(AppDatabase database) {
    super(database);
  }

  @Override
  public final String createQuery() {
    return "DELETE FROM `mic_post` WHERE `id` = ?";
  }

  @Override
  public final void bind(SupportSQLiteStatement stmt, Object o) {
    // An entry with id 7 fills the single placeholder with 7, so the row with id 7 is deleted. An
    // object that is not a MicEntry fails the cast.
    stmt.bindLong(1, ((MicEntry) o).id);
  }
}
