package app.data.micpost;

import model.PostSearchEntity;

import java.util.ArrayList;

public interface PostSearchDao {
    sf.a_2 insertSearchPosts(ArrayList<PostSearchEntity> posts);
    void deleteAllSearchPosts();
    /**
     * The implementation caps this at nine video rows, oldest timestamp first.
     */
    ArrayList<PostSearchEntity> getVideoPosts();
    PostSearchDataSourceFactory getSearchPostsFactory();
}
