package com.jalnenex.app.service.modules.muv;

import android.content.Context;

import androidx.work.WorkerParameters;

import com.jalnenex.app.service.modules.RelatedPostsWorker;

import app.model.settings.SettingsRecordC;

/** Posts related to a MUV post, into the related table its screens read (notificationDao). */
public class IxraRenRelatedWorker extends RelatedPostsWorker<SettingsRecordC> {
    public IxraRenRelatedWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams, "muv", SettingsRecordC::new, (db, posts) -> db.notificationDao().insertAll(posts), db -> db.notificationDao().deleteAll());
    }
}
