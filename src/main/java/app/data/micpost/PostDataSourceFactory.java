/*
 * Creates a PostCursorMapper on each create call, using the holder's database and one shared query
 * statement.
 */
package app.data.micpost;

import androidx.paging.DataSource;
import androidx.room.RoomSQLiteQuery;

import model.MicEntry;

/**
 * Creates data sources for post queries, watching mic_post and mic_module.
 */
@SuppressWarnings("unchecked")
public final class PostDataSourceFactory extends DataSource.Factory<Integer, MicEntry> {
  public final DatabaseHolder holder;

  public final RoomSQLiteQuery statement;

  public PostDataSourceFactory(DatabaseHolder holder, RoomSQLiteQuery statement) {
    this.holder = holder;
    this.statement = statement;
  }

  @Override
  public final DataSource create() {
    // Both mic_post and mic_module are watched, so a change to either table invalidates the
    // current source.
    return new PostCursorMapper(holder.database, statement, new String[]{"mic_post","mic_module"});
  }
}
