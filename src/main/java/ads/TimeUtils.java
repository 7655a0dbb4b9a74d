package ads;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates and durations as the YouTube, Blogger and WordPress APIs give them.
 */
public class TimeUtils {

    /**
     * ISO-8601 date-time to epoch millis, 0 when unreadable. A time without an offset is read as UTC
     * when isUtc, else as local time.
     */
    public static long parsePublishedAt(String date, boolean isUtc) {
        for (String pattern : new String[]{"yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss"}) {
            try {
                SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
                if (isUtc) format.setTimeZone(TimeZone.getTimeZone("UTC"));
                return format.parse(date).getTime();
            } catch (Exception ignored) {
            }
        }
        return 0;
    }

    /**
     * ISO-8601 duration as "MM:SS", or "HH:MM:SS" from one hour on; "" when unreadable.
     */
    public static String formatDuration(String isoDuration) {
        try {
            long seconds = Duration.parse(isoDuration).getSeconds();
            long hours = seconds / 3600, minutes = seconds % 3600 / 60;
            return hours > 0 ? String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds % 60)
                    : String.format(Locale.US, "%02d:%02d", minutes, seconds % 60);
        } catch (Exception e) {
            return "";
        }
    }
}
