/*
 * Creates a fresh PostSearchCursorMapper on every create call; all of them share the DAO's
 * database and one query statement.
 */
package app.data.micpost;

import androidx.paging.DataSource;
import androidx.room.RoomSQLiteQuery;

import model.PostSearchEntity;

/**
 * Creates data sources for the search posts query, watching mic_post_search.
 */
@SuppressWarnings("unchecked")
public final class PostSearchDataSourceFactory extends DataSource.Factory<Integer, PostSearchEntity> {
  public final PostSearchDaoImpl dao;

  public final RoomSQLiteQuery statement;

  public PostSearchDataSourceFactory(PostSearchDaoImpl dao, RoomSQLiteQuery statement) {
    this.dao = dao;
    this.statement = statement;
  }

  @Override
  public final DataSource create() {
    // Only mic_post_search is watched, so a change there invalidates the current source and paging
    // asks for a new one.
    return new PostSearchCursorMapper(dao.database, statement, new String[]{"mic_post_search"});
  }
}
