package app.data.micpost;

import model.MicEntry;

/**
 * Creates data sources for post queries, watching mic_post and mic_module.
 */
@SuppressWarnings("unchecked")
public final class PostDataSourceFactory extends r3.f_2.b_2<Integer, MicEntry> {
  public final DatabaseHolder holder;

  public final b4.r statement;

  public PostDataSourceFactory(DatabaseHolder holder, b4.r statement) {
    this.holder = holder;
    this.statement = statement;
  }

  @Override
  public final r3.f_2 a() {
    // mic_module is watched as well as mic_post, although the rows themselves come only from the
    // statement.
    return new PostCursorMapper(holder.database, statement, new String[]{"mic_post","mic_module"});
  }
}
