package com.jalnenex.app.service.modules.youtube;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.jalnenex.app.MyApplication;
import com.jalnenex.app.api.youtube.YoutubeRestClient;
import com.jalnenex.app.api.youtube.model.kind.KindItem;
import com.jalnenex.app.api.youtube.model.kind.YoutubeKind;
import com.jalnenex.app.db.AppDatabase;

import ads.AppConfigs;
import modules.SubModule;
import retrofit2.Call;
import retrofit2.Response;

/**
 * Looks up each YouTube kind of the MAV section (mav_module rows of type sub_module_youtube, the
 * kind id in catId) as a channel, else as a playlist, and stores what it is and its title. A kind
 * found as neither is left as seeded.
 */
public class YoutubeKindDetailWorker extends Worker {
    public YoutubeKindDetailWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        try {
            AppDatabase database = ((MyApplication) getApplicationContext()).getRepository().database;
            String apiKey = AppConfigs.getApiAndroidDeveloperKey();
            for (SubModule kind : database.mavModuleDao().getByType("sub_module_youtube")) {
                KindItem item = first(YoutubeRestClient.getYoutubeInterface().getChannelDetails(kind.catId, apiKey));
                if (item == null) item = first(YoutubeRestClient.getYoutubeInterface().getPlaylistDetails(kind.catId, apiKey));
                if (item != null && item.snippet != null) {
                    database.mavModuleDao().updateKind(kind.moduleId, "youtube#channel".equals(item.kind) ? 1 : 0, item.snippet.title);
                }
            }
            return Result.success();
        } catch (Exception e) {
            return Result.failure();
        }
    }

    private static KindItem first(Call<YoutubeKind> call) throws java.io.IOException {
        Response<YoutubeKind> response = call.execute();
        YoutubeKind kind = response.body();
        return !response.isSuccessful() || kind == null || kind.items == null || kind.items.isEmpty() ? null : kind.items.get(0);
    }
}
