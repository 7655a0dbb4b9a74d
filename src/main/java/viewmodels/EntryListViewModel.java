/*
 * init picks one FeedEntryDao query from the list's arguments and keeps it in entries. refreshFeed
 * and refreshCategory enqueue a FeedSyncWorker run. The tag of that run is also its unique work
 * name, and getRefreshWorkInfo observes runs by that tag. With ExistingWorkPolicy.KEEP, a new
 * refresh is dropped while one with the same name is unfinished.
 */
package viewmodels;

import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.jalnenex.app.MyApplication;
import com.jalnenex.app.service.feed.FeedSyncWorker;

import java.util.List;

import app.config.SortedItem;
import feed.FeedEntryDao;

/**
 * The entries of one list: a feed (feed_id), a category (is_category, cat_id), the bookmarks
 * (position 2) or all; refreshes run FeedSyncWorker tagged with the feed or category id.
 */
public class EntryListViewModel extends AndroidViewModel {
    public LiveData<List<SortedItem>> entries;

    public EntryListViewModel(@NonNull Application application) {
        super(application);
    }

    public void init(Bundle args) {
        // Only the first call picks the query, so later calls keep the LiveData that observers
        // already hold.
        if (entries != null) return;
        FeedEntryDao dao = ((MyApplication) getApplication()).getRepository().database.logDao();
        int feedId = args.getInt("feed_id", -1);
        // Position 2 comes first, then feed_id, then is_category, so feed_id 5 with is_category
        // true still reads feed 5. A missing feed_id gives -1, so only positive ids select a feed.
        if (args.getInt("position") == 2) entries = dao.getBookmarks();
        else if (feedId > 0) entries = dao.getByFeed(feedId);
        else if (args.getBoolean("is_category")) entries = dao.getByCategory(args.getInt("cat_id", -1));
        else entries = dao.getAll();
    }

    public LiveData<List<WorkInfo>> getRefreshWorkInfo(String tag) {
        return WorkManager.getInstance(getApplication()).getWorkInfosByTagLiveData(tag);
    }

    public void refreshFeed(int feedId) {
        enqueue("tag_feed_refresh_work" + feedId, new Data.Builder().putInt("feed_id", feedId).build());
    }

    public void refreshCategory(int catId, boolean isCategory) {
        // When isCategory is false the worker gets cat_id -1, while the tag and work name still
        // carry catId.
        enqueue("tag_cat_feeds_refresh_work" + catId, new Data.Builder().putInt("cat_id", isCategory ? catId : -1).build());
    }

    private void enqueue(String tag, Data input) {
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(FeedSyncWorker.class).setInputData(input).addTag(tag).build();
        WorkManager.getInstance(getApplication()).enqueueUniqueWork(tag, ExistingWorkPolicy.KEEP, request);
    }
}
