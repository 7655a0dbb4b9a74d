package app.data.micpost;

import model.PostSearchEntity;

/**
 * Creates data sources for the search posts query, watching mic_post_search.
 */
@SuppressWarnings("unchecked")
public final class PostSearchDataSourceFactory extends r3.f_2.b_2<Integer, PostSearchEntity> {
  public final PostSearchDaoImpl dao;

  public final b4.r statement;

  public PostSearchDataSourceFactory(PostSearchDaoImpl dao, b4.r statement) {
    this.dao = dao;
    this.statement = statement;
  }

  /**
   * Each call builds a fresh source over the same statement. Only mic_post_search is named, so
   * changes to other tables are not watched.
   */
  @Override
  public final r3.f_2 a() {
    return new PostSearchCursorMapper(dao.database, statement, new String[]{"mic_post_search"});
  }
}
