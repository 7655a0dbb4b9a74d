package com.jalnenex.app.service;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.jalnenex.app.api.youtube.YoutubeRestClient;

/**
 * Exit worker (MyMainActivity, second back press): drops the REST clients' cached Retrofit
 * instances, so the next start builds them from the base URLs then stored.
 */
public class TemplateClients extends Worker {

    public TemplateClients(@NonNull Context context, @NonNull WorkerParameters parameters) {
        super(context, parameters);
    }

    @NonNull
    @Override
    public Result doWork() {
        YoutubeRestClient.reset();
        return Result.success();
    }
}
