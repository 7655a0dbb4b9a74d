package data;

import com.jalnenex.app.db.AppDatabase;

import java.util.List;

import app.ixraren.model.IxraRenSearch;
import app.model.settings.SettingsRecordD;
import entity.FavoriteTrack;
import entity.MubPostEntity;
import entity.MubPostItem;
import app.config.SortedItem;
import feeds.Category;
import model.FavoriteVideo;

/**
 * The app's one holder of the database (MyApplication.getRepository()), with the few writes and
 * reads that callers make through it rather than through a DAO.
 */
public final class AppContainer {
    public static AppContainer instance;

    public final AppDatabase database;

    public AppContainer(AppDatabase database) {
        this.database = database;
    }

    public List<Category> getCategories() {
        return database.feedCategoryDao().getAll();
    }

    /** Stores a page of MUB search results. */
    public void saveItems(List<MubPostItem> items) {
        database.mubPostDao().insertAll(items);
    }

    /** Stores a page of MUV search results. */
    public void insertSearchResults(List<IxraRenSearch> results) {
        database.ixraRenSearchDao().insertAll(results);
    }

    /** The saved MAV post with this id, or null. */
    public SettingsRecordD findSavedPost(String postId) {
        return database.savedPostDao().findByPostId(postId);
    }

    /** The saved MIC post with this id, or null. */
    public FavoriteTrack findFavorite(String postId) {
        return database.settingDao().findByPostId(postId);
    }

    /** The saved MUB post with this id, or null. */
    public MubPostEntity getSavedPost(String postId) {
        return database.genreDao().findByPostId(postId);
    }

    /** The saved MUV post with this id, or null. */
    public FavoriteVideo findFavoriteById(String postId) {
        return database.commentDao().findByPostId(postId);
    }

    /** Empties the MIC related posts before their first page is fetched again. */
    public void refreshRelated() {
        database.favoriteDao().deleteAll();
    }

    /** The feed entry with this id, or null. */
    public SortedItem getEntry(int id) {
        return database.logDao().findById(id);
    }

    public void markAsRead(List<SortedItem> entries) {
        for (SortedItem entry : entries) entry.readState = 1;
    }

    public void updateEntries(List<SortedItem> entries) {
        database.logDao().update(entries);
    }
}
