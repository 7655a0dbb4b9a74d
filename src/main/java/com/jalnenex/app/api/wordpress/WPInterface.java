/*
 * Retrofit declarations for WordPress REST v2 post queries: one post, category listing, search,
 * lookup by ids and two related-post lists. Every path asks for _embed so featured media come
 * inline, and lists page by page number and per_page.
 */
package com.jalnenex.app.api.wordpress;

import com.jalnenex.app.api.wordpress.model.Post;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * WordPress REST v2, relative to a module's site URL. "include" in searchPost is the module's
 * category filter; in getPostsByIds it is the post ids.
 */
public interface WPInterface {
    @GET("wp-json/wp/v2/posts/{id}?_embed")
    Call<Post> getPostById(@Path("id") String postId);

    @GET("wp-json/wp/v2/posts?_embed")
    Call<List<Post>> getPostsByCategories(@Query("categories") String categories, @Query("categories_exclude") String exclude, @Query("orderby") String orderBy, @Query("page") int page, @Query("per_page") int perPage);

    @GET("wp-json/wp/v2/posts?_embed")
    Call<List<Post>> searchPost(@Query("search") String query, @Query("orderby") String orderBy, @Query("categories") String include, @Query("page") int page, @Query("per_page") int perPage);

    /**
     * No page is sent, so only the first page returns and perPage bounds how many of the listed
     * ids come back.
     */
    @GET("wp-json/wp/v2/posts?_embed")
    Call<List<Post>> getPostsByIds(@Query("include") String postIds, @Query("per_page") int perPage);

    /**
     * exclude keeps the given post out of its own related results.
     */
    @GET("wp-json/wp/v2/posts?_embed")
    Call<List<Post>> getRelatedWpPosts(@Query("exclude") String postId, @Query("categories") String categories, @Query("orderby") String orderBy, @Query("page") int page, @Query("per_page") int perPage);

    @GET("wp-json/wp/v2/posts?_embed")
    Call<List<Post>> getRelatedWpPostsByTags(@Query("tags") String tags, @Query("exclude") String postId, @Query("categories") String categories, @Query("orderby") String orderBy, @Query("page") int page, @Query("per_page") int perPage);
}
