/*
 * Keeps crash log files in an instrument folder under the cache directory of t_2.i and posts
 * collected entries to the instruments endpoint. Each file helper resolves the folder through
 * getInstrumentDir first. When the folder cannot be created or the name is null, a helper does
 * nothing or returns null. A file that cannot be read or parsed is deleted.
 */
package app.crash;

import com.facebook.internal.k0_2;
import com.facebook.internal.l0_2;
import com.facebook.t_2;
import com.facebook.y_2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class InstrumentStore {
    private static final String INSTRUMENT_DIR = "instrument";

    /**
     * Delete CrashLog.
     */
    public static void deleteCrashLog(final String fileName) {
        final File instrumentDir = getInstrumentDir();
        if (instrumentDir == null || fileName == null) {
            return;
        }
        new File(instrumentDir, fileName).delete();
    }

    /**
     * Returns InstrumentDir.
     * Context.getCacheDir() is used to store the crash logs.
     */
    public static File getInstrumentDir() {
        // l0_2.h() runs before t_2.i is read, both here and before t_2.c is read in uploadLogs.
        l0_2.h();
        final File instrument = new File(t_2.i.getCacheDir(), INSTRUMENT_DIR);
        if (instrument.exists()) {
            return instrument;
        }
        // Ensure directories exist before writing files
        if (instrument.mkdirs()) {
            return instrument;
        } else {
            // Null means the folder neither existed nor could be created; every caller in this
            // class checks for it.
            return null;
        }
    }

    /**
     * Read CrashLog file.
     */
    public static JSONObject readCrashLog(final String fileName) {
        final File instrumentDir = getInstrumentDir();
        if (instrumentDir == null || fileName == null) {
            return null;
        }
        final File file = new File(instrumentDir, fileName);
        String contents;
        // Any failure, from a missing file to text that is not a JSON object, falls through to
        // deleting the file, so an unreadable log is removed rather than read again later.
        try {
            contents = k0_2.A(new FileInputStream(file));
            final JSONObject jsonObject = new JSONObject(contents);
            return jsonObject;
        } catch (final Exception ignore__) {
        }
        deleteCrashLog(fileName);
        return null;
    }

    /**
     * Send API call to upload error reports and other instruments.
     */
    public static void uploadLogs(final String endpoint, final JSONArray logEntries, final y_2.b_2 callback) {
        // An empty array sends no request, and the callback is never invoked.
        if (logEntries.length() == 0) {
            return;
        }
        final JSONObject instrumentData = new JSONObject();
        try {
            // The array is stored as a string, not a nested array: endpoint error_reports yields
            // {"error_reports":"[...]"}.
            instrumentData.put(endpoint, logEntries.toString());
        } catch (final JSONException ignore__) {
            return;
        }
        l0_2.h();
        final y_2 request = y_2.l(
                null,
                String.format(
                        "%s/instruments",
                        t_2.c
                ),
                instrumentData,
                callback
        );
        request.e();
    }

    /**
     * Write CrashLog content to a file.
     */
    public static void writeCrashLog(final String fileName, final String contents) {
        final File instrumentDir = getInstrumentDir();
        if (instrumentDir == null || fileName == null || contents == null) {
            return;
        }
        final File file = new File(instrumentDir, fileName);
        // A file with the same name is overwritten. Write errors are swallowed, and getBytes uses
        // the platform default charset.
        try (final FileOutputStream outputStream = new FileOutputStream(file)) {
            outputStream.write(contents.getBytes());
        } catch (final Exception ignore__) {
        }
    }
}
