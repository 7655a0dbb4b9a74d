/*
 * Retrofit declarations for Blogger v3 post reads by path, by id, by label listing and by search;
 * every call asks for image data and sends the API key as a query parameter. Listing and search
 * return one page, and its nextPageToken is passed to the pageToken overload to get the page
 * after.
 */
package com.jalnenex.app.api.blogger;

import com.jalnenex.app.api.blogger.model.BloggerPost;
import com.jalnenex.app.api.blogger.model.Item;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Blogger API v3. The overloads without pageToken fetch the first page.
 */
public interface BloggerInterface {
    /**
     * The path is sent as a query value, so Retrofit URL-encodes it.
     */
    @GET("blogs/{blogId}/posts/bypath?fetchImages=true")
    Call<Item> getPostByPath(@Path("blogId") String blogId, @Query("path") String path, @Query("key") String key);

    @GET("blogs/{blogId}/posts/{postId}?fetchImages=true")
    Call<Item> getPostById(@Path("blogId") String blogId, @Path("postId") String postId, @Query("key") String key);

    /**
     * maxResults caps the posts in one page; orderBy and labels are sent as given.
     */
    @GET("blogs/{blogId}/posts?fetchImages=true")
    Call<BloggerPost> getPostsByCategories(@Path("blogId") String blogId, @Query("labels") String labels, @Query("orderBy") String orderBy, @Query("maxResults") int maxResults, @Query("key") String key);

    @GET("blogs/{blogId}/posts?fetchImages=true")
    Call<BloggerPost> getPostsByCategories(@Path("blogId") String blogId, @Query("labels") String labels, @Query("orderBy") String orderBy, @Query("pageToken") String pageToken, @Query("maxResults") int maxResults, @Query("key") String key);

    @GET("blogs/{blogId}/posts/search?fetchImages=true")
    Call<BloggerPost> searchPost(@Path("blogId") String blogId, @Query("q") String query, @Query("labels") String labels, @Query("orderBy") String orderBy, @Query("maxResults") int maxResults, @Query("key") String key);

    /**
     * Search pages the same way as listing: leave out pageToken for the first page, then pass the
     * token each page returns.
     */
    @GET("blogs/{blogId}/posts/search?fetchImages=true")
    Call<BloggerPost> searchPost(@Path("blogId") String blogId, @Query("q") String query, @Query("labels") String labels, @Query("orderBy") String orderBy, @Query("pageToken") String pageToken, @Query("maxResults") int maxResults, @Query("key") String key);
}
