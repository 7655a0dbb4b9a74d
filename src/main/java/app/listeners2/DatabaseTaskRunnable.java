package app.listeners2;

import android.os.Bundle;

import data.AppRepository;
import app.ui.entries.EntryListFragment2;
import model.EntryEntity;
import repository.FavoritesRepository;
import app.viewmodel2.ModulePostsViewModel;

import com.jalnenex.app.MyApplication;
import com.jalnenex.app.db.AppDatabase;
import com.jalnenex.app.ui.activities.feed.EntryDetailsActivity;

import java.util.Collections;
import java.util.List;

/**
 * kind selects the target type and the database action for row id. Any kind other than 0–2 treats
 * target as FavoritesRepository. Every exception is caught and dropped, so a failed lookup or
 * delete changes nothing and reports nothing.
 */
public final class DatabaseTaskRunnable implements Runnable {
    public final Object target;
    public final int kind;
    public final int id;

    /**
     * The parameter order is (id, kind, target), unlike the field order, so check call sites when
     * editing.
     */
    public DatabaseTaskRunnable(int id, int kind, Object target) {
        this.kind = kind;
        this.target = target;
        this.id = id;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                EntryDetailsActivity activity = (EntryDetailsActivity) target;
                int DEFAULT_FLAG = EntryDetailsActivity.DEFAULT_FLAG;

                try {
                    MyApplication application = (MyApplication) activity.getApplicationContext();
                    AppDatabase appDb = (AppDatabase) application.getRepository().database;
                    EntryEntity entry = appDb.logDao().findById(id);

                    // argsBundle is replaced, not merged, and only the ten keys below survive.
                    // Missing category or feed keys default to false, 0 or "".
                    if (entry != null && activity.argsBundle != null) {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("is_category", activity.argsBundle.getBoolean("is_category"));
                        bundle.putInt("cat_id", activity.argsBundle.getInt("cat_id"));
                        bundle.putString("cat_title", activity.argsBundle.getString("cat_title", ""));
                        bundle.putInt("feed_id", activity.argsBundle.getInt("feed_id"));
                        bundle.putString("feed_title", activity.argsBundle.getString("feed_title", ""));
                        // entry_id takes entry.sequence, not the id used for the lookup.
                        bundle.putInt("entry_id", entry.sequence);
                        bundle.putString("post_id", entry.postId);
                        bundle.putString("title", entry.title);
                        bundle.putString("thumb_url", entry.thumbUrl);
                        bundle.putString("b_url", entry.bUrl);
                        activity.argsBundle = bundle;
                    }
                } catch (Exception ignored) {
                }

                break;
            }
            case 1: {
                EntryListFragment2 fragment = (EntryListFragment2) target;
                int UNUSED_INDEX = EntryListFragment2.UNUSED_INDEX;

                try {
                    MyApplication application = (MyApplication) fragment.c0().getApplicationContext();
                    AppRepository repository = application.getRepository();
                    // This is an immutable one-element list. A null lookup result becomes a list
                    // that holds null.
                    List entities = Collections.singletonList(repository.findEntry(id));
                    repository.processEntries(entities);
                    repository.processEntryDetails(entities);
                } catch (Exception ignored) {
                }

                break;
            }
            case 2: {
                ModulePostsViewModel viewModel = (ModulePostsViewModel) target;

                try {
                    ((AppDatabase) viewModel.container.database).trackDao().deleteById(id);
                } catch (Exception ignored) {
                }
                break;
            }
            default: {
                FavoritesRepository repository = (FavoritesRepository) target;
                try {
                    ((AppDatabase) repository.container.database).searchDao().deleteById(id);
                } catch (Exception ignored) {
                }
                break;
            }
        }
    }
}
