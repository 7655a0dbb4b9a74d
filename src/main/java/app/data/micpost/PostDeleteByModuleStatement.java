package app.data.micpost;

import androidx.room.SharedSQLiteStatement;

import com.jalnenex.app.db.AppDatabase;

/**
 * Statement that deletes all mic_post rows of one module.
 */
@SuppressWarnings("unchecked")
public final class PostDeleteByModuleStatement extends SharedSQLiteStatement {
  public PostDeleteByModuleStatement(AppDatabase database) {
    super(database);
  }

  @Override
  public final String createQuery() {
    // The single argument is a module id; every post of that module is removed in one statement.
    return "DELETE FROM mic_post WHERE micModuleId = ?";
  }
}
