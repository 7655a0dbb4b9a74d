/*
 * Runs one database job on a target object, chosen by kind, with id naming the entry or module.
 * Kind 0 loads an entry by id and replaces the EntryDetailsActivity's argsBundle with one carrying
 * its list context and entry fields. Kind 1 marks an entry read and writes it back through the
 * AppContainer, and kind 2 deletes a module's stored posts. Every other kind deletes rows for the
 * module id through the FavoritesRepository's database. Each job swallows its own exceptions, so a
 * failed lookup or delete reports nothing to whoever runs it.
 */
package app.listeners2;

import android.os.Bundle;

import app.config.SortedItem;
import data.AppContainer;
import app.ui.entries.EntryListFragment2;
import viewmodels.FavoritesRepository;

import com.jalnenex.app.MyApplication;
import com.jalnenex.app.db.AppDatabase;
import com.jalnenex.app.ui.activities.feed.EntryDetailsActivity;

import java.util.Collections;
import java.util.List;
import app.viewmodel2.ModulePostsViewModel;

public final class DatabaseTaskRunnable implements Runnable {
    public final Object target;
    public final int kind;
    public final int id;

    public DatabaseTaskRunnable(int id, int kind, Object target) {
        this.kind = kind;
        this.target = target;
        this.id = id;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                // Each cast sits outside its try, so a target of the wrong type makes run throw
                // ClassCastException instead of being ignored.
                EntryDetailsActivity activity = (EntryDetailsActivity) target;

                try {
                    MyApplication application = (MyApplication) activity.getApplicationContext();
                    AppDatabase appDb = (AppDatabase) application.getRepository().database;
                    SortedItem entry = appDb.logDao().findById(id);

                    // The bundle is rebuilt only when the entry exists and the activity already
                    // has argsBundle; list context is copied from the old bundle, with missing
                    // strings becoming empty and missing ints 0, and the entry's own fields fill
                    // the rest.
                    if (entry != null && activity.argsBundle != null) {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("is_category", activity.argsBundle.getBoolean("is_category"));
                        bundle.putInt("cat_id", activity.argsBundle.getInt("cat_id"));
                        bundle.putString("cat_title", activity.argsBundle.getString("cat_title", ""));
                        bundle.putInt("feed_id", activity.argsBundle.getInt("feed_id"));
                        bundle.putString("feed_title", activity.argsBundle.getString("feed_title", ""));
                        bundle.putInt("entry_id", entry.sequence);
                        bundle.putString("post_id", entry.postId);
                        bundle.putString("title", entry.description);
                        bundle.putString("thumb_url", entry.imageUrl);
                        bundle.putString("b_url", entry.link);
                        activity.argsBundle = bundle;
                    }
                } catch (Exception ignored) {
                }

                break;
            }
            case 1: {
                EntryListFragment2 fragment = (EntryListFragment2) target;

                try {
                    // requireActivity throws when the fragment is detached; the catch absorbs that
                    // along with any repository failure, and the same one-element list then goes
                    // to markAsRead before updateEntries.
                    MyApplication application = (MyApplication) fragment.requireActivity().getApplicationContext();
                    AppContainer repository = application.getRepository();
                    List<SortedItem> entities = Collections.singletonList(repository.getEntry(id));
                    repository.markAsRead(entities);
                    repository.updateEntries(entities);
                } catch (Exception ignored) {
                }

                break;
            }
            case 2: {
                // A MUB category's stored posts are dropped before its refresh.
                app.viewmodel2.ModulePostsViewModel viewModel = (app.viewmodel2.ModulePostsViewModel) target;
                try {
                    viewModel.getContainer().database.trackDao().deleteByModule(id);
                } catch (Exception ignored) {
                }
                break;
            }
            default: {
                // Any kind other than 0, 1 and 2 lands here, so an unexpected kind is treated as
                // this delete.
                FavoritesRepository repository = (FavoritesRepository) target;
                try {
                    ((AppDatabase) repository.repository.database).ixraRenDao().deleteByModuleId(id);
                } catch (Exception ignored) {
                }
                break;
            }
        }
    }
}
