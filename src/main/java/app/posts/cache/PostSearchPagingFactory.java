package app.posts.cache;

import model.MavPostSearch;

public final class PostSearchPagingFactory extends r3.f_2.b_2<Integer, MavPostSearch> {
    public final PostSearchDaoImpl dao;
    public final b4.r query;

    public PostSearchPagingFactory(PostSearchDaoImpl postSearchDaoImpl, b4.r roomSQLiteQuery) {
        this.dao = postSearchDaoImpl;
        this.query = roomSQLiteQuery;
    }

    /**
     * Builds a new source over the same query object on each call, tied only to mav_post_search.
     */
    @Override
    public final r3.f_2 a() {
        return new PostSearchLimitOffsetSource(this.dao.database, this.query, "mav_post_search");
    }
}
