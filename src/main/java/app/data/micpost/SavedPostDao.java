/*
 * The contract for saved posts keyed by postId: insert, lookup, delete by entity or by id, a full
 * list, and a paging factory.
 */
package app.data.micpost;

import entity.FavoriteTrack;

import java.util.ArrayList;

public interface SavedPostDao {
    long insert(FavoriteTrack favoriteTrack);

    FavoriteTrack findByPostId(String postId);

    int delete(FavoriteTrack favoriteTrack);

    void deleteById(String postId);

    ArrayList getAll();

    StreamPlayerActivity allEntries();
}
