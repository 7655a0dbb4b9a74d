/*
 * Supplies the SQL for a shared statement that removes every row of mic_post_search; it has no
 * placeholders, so nothing is bound before it runs.
 */
package app.data.micpost;

import androidx.room.SharedSQLiteStatement;

import com.jalnenex.app.db.AppDatabase;

/**
 * Statement that empties mic_post_search.
 */
@SuppressWarnings("unchecked")
public final class PostSearchDeleteAllStatement extends SharedSQLiteStatement {
  public PostSearchDeleteAllStatement(AppDatabase database) {
    super(database);
  }

  @Override
  public final String createQuery() {
    return "DELETE FROM mic_post_search";
  }
}
