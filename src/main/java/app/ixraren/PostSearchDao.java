package app.ixraren;

import app.ixraren.model.IxraRenSearch;

import java.util.ArrayList;

public interface PostSearchDao {

    ArrayList<IxraRenSearch> getAll();

    /**
     * postId is also the key that the update statement's WHERE clause matches on.
     */
    IxraRenSearch findByPostId(String postId);

    void deleteAll();

    PostSearchDataSourceFactory pagingSource();

    long insert(IxraRenSearch ixraRenSearch);

    sf.a_2 insertAll(ArrayList<IxraRenSearch> ixraRenSearch);

    int update(IxraRenSearch ixraRenSearch);

}
