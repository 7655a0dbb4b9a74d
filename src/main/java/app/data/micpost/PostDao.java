/*
 * Declares post access: two list reads, a batch insert returning ids, deletes by entity or by
 * module, and a per-module paging factory.
 */
package app.data.micpost;

import model.MicEntry;

import java.util.ArrayList;
import java.util.List;

public interface PostDao {
    ArrayList<MicEntry> getPosts();
    ArrayList<MicEntry> getPostsWithModules();
    List<Long> insertAll(List<MicEntry> posts);
    int deletePosts(List<MicEntry> posts);
    void deleteByModule(int moduleId);
    PostDataSourceFactory create(int moduleId);
}
