package app.data.micpost;

import com.jalnenex.app.db.AppDatabase;

import model.MicEntry;

/**
 * Deletes mic_post rows by id.
 */
@SuppressWarnings("unchecked")
public final class PostDeleteAdapter extends b4.d_2 {
  public PostDeleteAdapter(AppDatabase database) {
    super(database, 0);
  }

  @Override
  public final String b() {
    // Only id is matched; no other field of the entry takes part in the delete.
    return "DELETE FROM `mic_post` WHERE `id` = ?";
  }

  @Override
  public final void d(g4.f_2 stmt, Object o) {
    stmt.A(1, ((MicEntry) o).id);
  }
}
