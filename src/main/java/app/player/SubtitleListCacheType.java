/*
 * Gson TypeToken subclass whose generic superclass records List<Subtitle>, so Gson can read a JSON
 * array as that list type.
 */
package app.player;

import com.jalnenex.app.model.streaming.subtitles.Subtitle;

import java.util.List;

// Carries the List<Subtitle> type argument
class SubtitleListCacheType extends com.google.gson.reflect.TypeToken<List<Subtitle>> {
    public SubtitleListCacheType() {
    }
}
