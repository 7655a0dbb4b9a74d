package ads;

import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Locale;

/** A feed's date text (RFC 822 as RSS gives it, or ISO-8601) as a relative time; "" when unreadable. */
public final class TimeFormatter {
    private TimeFormatter() {
    }

    public static String format(String date) {
        long millis = TimeUtils.parsePublishedAt(date, true);
        try {
            if (millis == 0) millis = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US).parse(date).getTime();
        } catch (Exception e) {
            return "";
        }
        return DateUtils.getRelativeTimeSpanString(millis, System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS,
                DateUtils.FORMAT_ABBREV_RELATIVE).toString();
    }
}
