package app.data.micpost;

import com.jalnenex.app.db.AppDatabase;

/**
 * Statement that empties mic_post_search.
 */
@SuppressWarnings("unchecked")
public final class PostSearchDeleteAllStatement extends b4.v_2 {
  public PostSearchDeleteAllStatement(AppDatabase database) {
    super(database);
  }

  @Override
  public final String b() {
    // There is no WHERE clause, so every search row goes, whatever its module or format.
    return "DELETE FROM mic_post_search";
  }
}
