/*
 * Declares search-table access: batch insert returning ids, clearing, a short video list and a
 * paging factory.
 */
package app.data.micpost;

import java.util.List;

import model.PostSearchEntity;

import java.util.ArrayList;

public interface PostSearchDao {
    List<Long> insertAll(List<PostSearchEntity> posts);
    void deleteAll();
    ArrayList<PostSearchEntity> getVideoPosts();
    PostSearchDataSourceFactory pagedSearchResults();
}
