/*
 * Declares the post-cache contract: two list reads, a paging factory, a bulk insert returning ids,
 * int-returning update and delete of SettingsRecordA lists, and a delete by int.
 */
package app.posts.cache;

import app.model.settings.SettingsRecordA;

import java.util.ArrayList;
import java.util.List;

public interface PostDao {
    ArrayList getLatestPosts(int i);

    List<Long> insertAll(List<SettingsRecordA> list);

    PostPagingFactory pagingPosts(int i);

    ArrayList getAllPosts();

    void deleteByModule(int i);

    int updatePosts(List<SettingsRecordA> list);

    int delete(List<SettingsRecordA> list);
}
