/*
 * Builds paging data sources over mav_post: it keeps the DAO and a prepared query, and create()
 * wraps them in a new PostLimitOffsetSource.
 */
package app.posts.cache;

import androidx.paging.DataSource;
import androidx.room.RoomSQLiteQuery;

import app.model.settings.SettingsRecordA;

public final class PostPagingFactory extends DataSource.Factory<Integer, SettingsRecordA> {
    public final PostDaoImpl dao;
    public final RoomSQLiteQuery query;

    public PostPagingFactory(PostDaoImpl postDaoImpl, RoomSQLiteQuery roomSQLiteQuery) {
        this.dao = postDaoImpl;
        this.query = roomSQLiteQuery;
    }

    @Override
    public final DataSource create() {
        // A change to either mav_post or mav_module invalidates the source, and the pager then
        // calls create() again.
        return new PostLimitOffsetSource(this.dao.database, this.query, "mav_post", "mav_module");
    }
}
