package callback;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;

import ads.ThreadPools;

import com.jalnenex.app.db.AppDatabase;

/**
 * Seeds the module tables from the bundled JSON files once, when the database file is created.
 */
public final class DatabaseCallback extends RoomDatabase.Callback {
    private final Context context;
    private final ThreadPools executor;

    public DatabaseCallback(Context context, ThreadPools executor) {
        this.context = context;
        this.executor = executor;
    }

    @Override
    public void onCreate(@NonNull SupportSQLiteDatabase db) {
        // Runs after the open that created the file has finished, on the database's own instance.
        executor.singleThreadExecutor.execute(() -> AppDatabase.populateModules(context, AppDatabase.instance));
    }
}
