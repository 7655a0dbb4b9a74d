/*
 * Background database work for an activity, chosen by mode. Mode 0 copies post fields from the
 * activity's extras into a history record stamped with the current time, inserts it and calls
 * onPostSaved. Any other mode prunes five tables: playback positions, settings, history, the
 * artist archive and records. It deletes each row whose timestamp is at least the remote expiry
 * window old. Both modes call the database directly and catch exceptions, so a failure never
 * propagates out of run.
 */
package app.player;

import android.os.BaseBundle;
import android.util.Log;

import com.jalnenex.app.MyApplication;
import com.jalnenex.app.db.AppDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import history.HistoryRecord;
import entity.PlaybackPosition;
import app.model.settings.SettingsRecordB;
import entity.MubPostArchive;
import records.RecordItem;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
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
						// extras must be non-null; a null bundle throws, and the catch below only
						// logs it.
						BaseBundle args = activity.extras;
						String articleId = args.getString("post_id");

						HistoryRecord entry = new HistoryRecord();
						entry.postId = articleId;
						// Missing string keys default to an empty string, except post_id and
						// format, which stay null. A missing date_millis reads as 0.
						entry.module = args.getString("m_module", "");
						entry.player = args.getString("m_module_player", "");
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
						entry.url = args.getString("b_url", "");
						entry.categories = args.getString("b_categories", "");
						entry.tags = args.getString("b_tags", "");
						entry.badge1 = args.getString("badge1", "");
						entry.badge2 = args.getString("badge2", "");
						entry.badge3 = args.getString("badge3", "");
						// Insert time, which the pruning mode compares against the expiry window.
						entry.timestamp = System.currentTimeMillis();

						((AppDatabase) repo.database).historyDao().insert(entry);
						// Reached only after the insert succeeds.
						activity.onPostSaved();
					} catch (Exception e) {
						Log.e("RecentHistoryTask", "Failed to save history entry", e);
					}
					break;
				}
                
            default:
				{
					activity.getClass();
					try {
						AppContainer repo = ((MyApplication) activity.getApplicationContext()).getRepository();
						long now = System.currentTimeMillis();
						long days = FirebaseRemoteConfig.getInstance().getLong("recent_watched_expire_days");
						// A zero, negative or unset remote value falls back to a 7-day window.
						if (days < 1L) {
							days = 7L;
						}
						AppDatabase db = (AppDatabase) repo.database;
						List<PlaybackPosition> sessions = db.playbackPositionDao().getAll();
						if (sessions != null && !sessions.isEmpty()) {
							ArrayList<String> expired = new ArrayList<>();
							for (PlaybackPosition session : sessions) {
								// With days 7, a row stamped exactly 604800000 ms before now meets
								// the limit and is deleted.
								if (now >= session.timestamp + TimeUnit.DAYS.toMillis(days)) {
									expired.add(session.postId);
								}
							}
							// Ids are collected first and deleted by post id in one call, so the
							// table does not change while the list is walked.
							db.playbackPositionDao().deleteByIds(expired);
						}
						// The same rule applies to each table in turn. An exception in one table
						// skips all tables after it.
						List<SettingsRecordB> preferences = db.settingsDao().getAll();
						if (preferences != null && !preferences.isEmpty()) {
							ArrayList<String> expired2 = new ArrayList<>();
							for (SettingsRecordB preference : preferences) {
								if (now >= preference.timestamp + TimeUnit.DAYS.toMillis(days)) {
									expired2.add(preference.postId);
								}
							}
							db.settingsDao().deleteByIds(expired2);
						}
						List<HistoryRecord> history = db.historyDao().getAll();
						if (history != null && !history.isEmpty()) {
							ArrayList<String> expired3 = new ArrayList<>();
							for (HistoryRecord item : history) {
								if (now >= item.timestamp + TimeUnit.DAYS.toMillis(days)) {
									expired3.add(item.postId);
								}
							}
							db.historyDao().deleteByIds(expired3);
						}
						List<MubPostArchive> artists = db.artistDao().getAll();
						if (artists != null && !artists.isEmpty()) {
							ArrayList<String> expired4 = new ArrayList<>();
							for (MubPostArchive artist : artists) {
								if (now >= artist.timestamp + TimeUnit.DAYS.toMillis(days)) {
									expired4.add(artist.postId);
								}
							}
							db.artistDao().deleteByIds(expired4);
						}
						List<RecordItem> recordItems = db.recordDao().getAll();
						if (recordItems != null && !recordItems.isEmpty()) {
							ArrayList<String> expired5 = new ArrayList<>();
							for (RecordItem record : recordItems) {
								if (now >= record.timestamp + TimeUnit.DAYS.toMillis(days)) {
									expired5.add(record.postId);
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
