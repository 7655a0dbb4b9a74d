/*
 * Wires the related-posts worker to the MAV section, with SettingsRecordC rows kept in the
 * mav_post_related table through notificationDao.
 */
package com.jalnenex.app.service.modules.mav;

import android.content.Context;

import androidx.work.WorkerParameters;

import com.jalnenex.app.service.modules.RelatedPostsWorker;

import app.model.settings.SettingsRecordC;

/** Posts related to a MAV post, into its related table. */
public class MavPostRelatedWorker extends RelatedPostsWorker<SettingsRecordC> {
    public MavPostRelatedWorker(Context context, WorkerParameters workerParams) {
        // Passes the "mav" key, a SettingsRecordC factory, a batch insert that replaces
        // conflicting rows, and a clear of the whole table.
        super(context, workerParams, "mav", SettingsRecordC::new, (db, posts) -> db.notificationDao().insertAll(posts), db -> db.notificationDao().deleteAll());
    }
}
