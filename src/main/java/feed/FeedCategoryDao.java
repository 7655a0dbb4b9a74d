/*
 * Room access to feed_category: insert returns the new row id, and getAll lists every category.
 */
package feed;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

import feeds.Category;

@Dao
public interface FeedCategoryDao {
    @Insert
    long insert(Category category);

    @Query("SELECT * FROM feed_category")
    List<Category> getAll();
}
