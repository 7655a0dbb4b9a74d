package data;

import com.jalnenex.app.db.AppDatabase;

import java.util.List;

import app.ixraren.model.IxraRenSearch;
import entity.MubPostItem;
import feeds.Category;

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
}
