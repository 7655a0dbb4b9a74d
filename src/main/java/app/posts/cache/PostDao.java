package app.posts.cache;

import model.MavPost;

import java.util.ArrayList;
import java.util.List;

public interface PostDao {
    ArrayList getLatestPosts(int i);

    sf.a_2 insertPosts(ArrayList arrayList);

    PostPagingFactory pagingPosts(int i);

    ArrayList getAllPosts();

    /**
     * Removes every cached post whose mavModuleId equals i.
     */
    void deleteByModule(int i);

    int updatePosts(List<MavPost> list);
}
