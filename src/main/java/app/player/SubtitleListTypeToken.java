/*
 * Gson TypeToken subclass that lets Gson turn JSON into a List<Subtitle> instead of raw maps.
 */
package app.player;

import com.jalnenex.app.model.streaming.subtitles.Subtitle;

import java.util.List;

// Carries the List<Subtitle> type argument
class SubtitleListTypeToken extends com.google.gson.reflect.TypeToken<List<Subtitle>> {
    public SubtitleListTypeToken() {
    }
}
