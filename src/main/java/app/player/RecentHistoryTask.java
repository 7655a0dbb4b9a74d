package app.player;

import android.os.BaseBundle;

import com.jalnenex.app.MyApplication;
import com.jalnenex.app.db.AppDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import history.HistoryRecord;
import watch.WatchRecord;
import app.model.settings.SettingsRecordB;
import artist.ArtistRecord;
import records.RecordItem;
import config.RemoteConfig;
import data.AppContainer;

public final class RecentHistoryTask implements Runnable {
    public final int mode;
    public final BaseActivity activity;

    public RecentHistoryTask(BaseActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
		int mode = this.mode;
        BaseActivity activity = this.activity;
		switch (mode) {
            case 0:
                {
					activity.getClass();
					try {
						AppContainer repo = ((MyApplication) activity.getApplicationContext()).getRepository();
						BaseBundle args = activity.extras;
						String articleId = args.getString("post_id");

						HistoryRecord entry = new HistoryRecord();
						entry.postId = articleId;
						entry.module = args.getString("m_module", "");
						entry.modulePlayer = args.getString("m_module_player", "");
						entry.title = args.getString("title", "");
						entry.duration = args.getString("duration", "");
						entry.date = args.getString("date", "");
						entry.dateMillis = args.getLong("date_millis");
						entry.content = args.getString("content", "");
						entry.format = args.getString("format");
						entry.poster = args.getString("poster", "");
						entry.thumb = args.getString("thumb", "");
						entry.thumbFull = args.getString("thumbFull", "");
						entry.streamData = args.getString("stream_data", "");
						entry.bUrl = args.getString("b_url", "");
						entry.bCategories = args.getString("b_categories", "");
						entry.bTags = args.getString("b_tags", "");
						entry.badge1 = args.getString("badge1", "");
						entry.badge2 = args.getString("badge2", "");
						entry.badge3 = args.getString("badge3", "");
						entry.savedAt = System.currentTimeMillis();

						((AppDatabase) repo.database).historyDao().insert(entry);
						activity.refreshHistory();
					} catch (Exception ignored) {}
					break;
				}
                
            default:
				{
					activity.getClass();
					try {
						AppContainer repo = ((MyApplication) activity.getApplicationContext()).getRepository();
						long now = System.currentTimeMillis();
						long days = RemoteConfig.getInstance().getLong("recent_watched_expire_days");
						if (days < 1L) {
							days = 7L;
						}
						AppDatabase db = (AppDatabase) repo.database;
						List<WatchRecord> sessions = db.sessionDao().getAll();
						if (sessions != null && !sessions.isEmpty()) {
							ArrayList<String> expired = new ArrayList<>();
							for (WatchRecord session : sessions) {
								if (now >= session.timestamp + TimeUnit.DAYS.toMillis(days)) {
									expired.add(session.itemId);
								}
							}
							db.sessionDao().deleteByIds(expired);
						}
						List<SettingsRecordB> preferences = db.settingsDao().getAll();
						if (preferences != null && !preferences.isEmpty()) {
							ArrayList<String> expired2 = new ArrayList<>();
							for (SettingsRecordB preference : preferences) {
								if (now >= preference.savedAt + TimeUnit.DAYS.toMillis(days)) {
									expired2.add(preference.text);
								}
							}
							db.settingsDao().deleteByIds(expired2);
						}
						List<HistoryRecord> history = db.historyDao().getAll();
						if (history != null && !history.isEmpty()) {
							ArrayList<String> expired3 = new ArrayList<>();
							for (HistoryRecord item : history) {
								if (now >= item.savedAt + TimeUnit.DAYS.toMillis(days)) {
									expired3.add(item.postId);
								}
							}
							db.historyDao().deleteByIds(expired3);
						}
						List<ArtistRecord> artists = db.artistDao().getAll();
						if (artists != null && !artists.isEmpty()) {
							ArrayList<String> expired4 = new ArrayList<>();
							for (ArtistRecord artist : artists) {
								if (now >= artist.savedAt + TimeUnit.DAYS.toMillis(days)) {
									expired4.add(artist.artistId);
								}
							}
							db.artistDao().deleteByIds(expired4);
						}
						List<RecordItem> recordItems = db.recordDao().getAll();
						if (recordItems != null && !recordItems.isEmpty()) {
							ArrayList<String> expired5 = new ArrayList<>();
							for (RecordItem record : recordItems) {
								if (now >= record.savedAt + TimeUnit.DAYS.toMillis(days)) {
									expired5.add(record.recordId);
								}
							}
							db.recordDao().deleteByIds(expired5);
						}
					} catch (Exception ignored) {}
					break;
				}
        }
    }
	
}
