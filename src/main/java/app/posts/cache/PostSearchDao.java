package app.posts.cache;

import java.util.ArrayList;

public interface PostSearchDao {
    /**
     * Returns at most i audio or video search results, oldest timestamp first.
     */
    ArrayList getSearchPosts(int i);

    void clearSearch();

    sf.a_2 insertSearchPosts(ArrayList arrayList);

    PostSearchPagingFactory pagingSearchPosts();
}
