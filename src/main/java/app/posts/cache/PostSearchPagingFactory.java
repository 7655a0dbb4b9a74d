/*
 * Supplies paging data sources over mav_post_search, pairing the DAO's database with the query
 * built in pagingSearchPosts.
 */
package app.posts.cache;

import androidx.paging.DataSource;
import androidx.room.RoomSQLiteQuery;

import app.model.settings.SettingsRecordE;

public final class PostSearchPagingFactory extends DataSource.Factory<Integer, SettingsRecordE> {
    public final PostSearchDaoImpl dao;
    public final RoomSQLiteQuery query;

    public PostSearchPagingFactory(PostSearchDaoImpl postSearchDaoImpl, RoomSQLiteQuery roomSQLiteQuery) {
        this.dao = postSearchDaoImpl;
        this.query = roomSQLiteQuery;
    }

    @Override
    public final DataSource create() {
        // Only mav_post_search is observed, so writes from insertAll or deleteAll invalidate the
        // current source and lead the pager to request a fresh one from create().
        return new PostSearchLimitOffsetSource(this.dao.database, this.query, "mav_post_search");
    }
}
