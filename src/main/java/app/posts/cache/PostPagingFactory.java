package app.posts.cache;

import model.MavPost;

public final class PostPagingFactory extends r3.f_2.b_2<Integer, MavPost> {
    public final PostDaoImpl dao;
    public final b4.r query;

    public PostPagingFactory(PostDaoImpl postDaoImpl, b4.r roomSQLiteQuery) {
        this.dao = postDaoImpl;
        this.query = roomSQLiteQuery;
    }

    @Override
    public final r3.f_2 a() {
        // Passes both mav_post and mav_module, unlike the search factory, which passes only its
        // own table.
        return new PostLimitOffsetSource(this.dao.database, this.query, "mav_post", "mav_module");
    }
}
