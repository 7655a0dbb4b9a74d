/*
 * Builds a readable label for a media track. It classifies the format as video, audio or other,
 * then joins the pieces that apply with the exo_item_list string: roles, resolution and bitrate
 * for video; language, channel layout and bitrate for audio; language alone otherwise. Each helper
 * returns an empty string for a missing part and joinNonEmpty drops those, leaving
 * exo_track_unknown when nothing remains.
 */
package app.ui.listeners;

import android.content.res.Resources;
import android.text.TextUtils;

import com.jalnenex.app.R;

import java.util.Locale;
import java.util.Objects;

import l1.e0_2;

import o1.b0;

public final class TrackLabelFormatter implements TrackNameProvider {
    public final Resources resources;

    public TrackLabelFormatter(Resources resources) {
        // A null Resources fails here at construction rather than at the first label.
        this.resources = Objects.requireNonNull(resources);
    }

    @Override
    public String formatLabel(final l1.v_2 format) {
        final String trackLabel;
        // Track types: 2 video, 1 audio, -1 unknown.
        int trackType = e0_2.i(format.l);
        int channelCount = format.y;
        int width = format.q;
        int height = format.r;

        // When the first lookup gives -1, the fallbacks run in order: two lookups on the sample
        // MIME type, then a known width or height (video), then a known channelCount or format.z
        // (audio). For example, width 1920 with height -1 is classed as video.
        if (trackType == -1) {
            final String sampleMimeType = format.i;
            if (e0_2.j(sampleMimeType) != null) {
                trackType = 2;
            } else if (e0_2.b(sampleMimeType) != null) {
                trackType = 1;
            } else if (width != -1 || height != -1) {
                trackType = 2;
            } else if (channelCount != -1 || format.z != -1) {
                trackType = 1;
            } else {
                trackType = -1;
            }
        }

        if (trackType == 2) {
            // Resolution is added only when both width and height are known; -1 marks an unset
            // value throughout this class.
            trackLabel = joinNonEmpty(
                    formatRoles(format),
                    (width != -1 && height != -1) ?
                            resources.getString(R.string.exo_track_resolution, width, height) : "",
                    formatBitrate(format)
            );

        } else if (trackType == 1) {
            String trackName;
            // For example, channelCount 6 or 7 maps to exo_track_surround_5_point_1, 3 maps to
            // exo_track_surround, and 0 or -1 leave the name empty.
            if (channelCount == -1 || channelCount < 1) {
                trackName = "";
            } else if (channelCount == 1) {
                trackName = resources.getString(R.string.exo_track_mono);
            } else if (channelCount == 2) {
                trackName = resources.getString(R.string.exo_track_stereo);
            } else if (channelCount == 6 || channelCount == 7) {
                trackName = resources.getString(R.string.exo_track_surround_5_point_1);
            } else if (channelCount == 8) {
                trackName = resources.getString(R.string.exo_track_surround_7_point_1);
            } else {
                trackName = resources.getString(R.string.exo_track_surround);
            }
            trackLabel = joinNonEmpty(formatLanguage(format), trackName, formatBitrate(format));
        } else {
            trackLabel = formatLanguage(format);
        }
        return trackLabel.isEmpty() ? resources.getString(R.string.exo_track_unknown) : trackLabel;
    }

    public String formatBitrate(final l1.v_2 format) {
        int bitRate = format.h;
        // For example, a bitRate of 2500000 is passed to the string as 2.5f.
        return bitRate == -1 ? "" : resources.getString(R.string.exo_track_bitrate, bitRate / 1000000f);
    }

    public String formatLanguage(final l1.v_2 format) {
        String displayLanguage;
        final String language = format.c;
        // An empty language and the tag und both give no language name.
        if (!TextUtils.isEmpty(language) && !"und".equals(language)) {
            Locale languageLocale = b0.a >= 21 ? Locale.forLanguageTag(language) : new Locale(language);
            Locale displayLocale = b0.a >= 24 ? Locale.getDefault(Locale.Category.DISPLAY) : Locale.getDefault();
            displayLanguage = languageLocale.getDisplayName(displayLocale);
            if (!TextUtils.isEmpty(displayLanguage)) {
                // Capitalize the first code point of the display name.
                try {
                    int firstCodePointEnd = displayLanguage.offsetByCodePoints(0, 1);
                    displayLanguage = displayLanguage.substring(0, firstCodePointEnd).toUpperCase(displayLocale)
                            + displayLanguage.substring(firstCodePointEnd);
                } catch (IndexOutOfBoundsException ignored) {
                }
            } else {
                displayLanguage = "";
            }
        } else {
            displayLanguage = "";
        }
        var result = joinNonEmpty(displayLanguage, formatRoles(format));
        // If neither a language name nor a role is found, format.b becomes the label, or the empty
        // string when it is empty.
        return TextUtils.isEmpty(result) ? (TextUtils.isEmpty(format.b) ? "" : format.b) : result;
    }

    public String formatRoles(final l1.v_2 format) {
        int roleFlags = format.e;
        // Each role bit set in roleFlags adds its string in a fixed order. The closed captions
        // string is added once if either bit of the 0x440 mask is set.
        String roles = (roleFlags & 2) != 0
                ? resources.getString(R.string.exo_track_role_alternate) : "";
        if ((roleFlags & 4) != 0) {
            roles = joinNonEmpty(roles, resources.getString(R.string.exo_track_role_supplementary));
        }
        if ((roleFlags & 8) != 0) {
            roles = joinNonEmpty(roles, resources.getString(R.string.exo_track_role_commentary));
        }
        if ((roleFlags & 0x440) != 0) {
            roles = joinNonEmpty(roles, resources.getString(R.string.exo_track_role_closed_captions));
        }
        return roles;
    }

    public String joinNonEmpty(String... nonEmptyStrings) {
        String result = "";
        for (String s : nonEmptyStrings) {
            // For example, joinNonEmpty("A", "", "B") skips the empty middle argument and returns
            // exo_item_list formatted with A and B. A null argument throws at length().
            if (s.length() > 0) {
                if (TextUtils.isEmpty(result)) {
                    result = s;
                } else {
                    result = resources.getString(R.string.exo_item_list, result, s);
                }
            }
        }
        return result;
    }
}
