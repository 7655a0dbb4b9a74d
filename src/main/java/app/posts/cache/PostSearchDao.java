/*
 * Declares the search-cache reads, full wipe, bulk insert and paging factory.
 */
package app.posts.cache;

import java.util.List;

import java.util.ArrayList;

public interface PostSearchDao {
    ArrayList getSearchPosts(int i);

    void deleteAll();

    List<Long> insertAll(List arrayList);

    PostSearchPagingFactory pagingSearchPosts();
}
