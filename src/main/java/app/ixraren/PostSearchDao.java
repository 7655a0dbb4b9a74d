/*
 * Contract for search rows: reads of all rows or one row by post id, a full wipe, a paging
 * factory, and writes that return row ids or counts.
 */
package app.ixraren;

import java.util.List;

import app.ixraren.model.IxraRenSearch;

import java.util.ArrayList;

public interface PostSearchDao {

    ArrayList<IxraRenSearch> getAll();

    IxraRenSearch findByPostId(String postId);

    void deleteAll();

    PostSearchDataSourceFactory searchPostsFactory();

    long insert(IxraRenSearch ixraRenSearch);

    List<Long> insertAll(List<IxraRenSearch> ixraRenSearch);

    int update(IxraRenSearch ixraRenSearch);

}
