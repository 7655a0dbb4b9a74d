/*
 * Records crashes whose stack traces touch classes under a fixed package prefix, and uploads the
 * saved records later. uncaughtException walks the throwable's cause chain. If it matches, it
 * builds a JSON object of device, app version, reason and flattened call stack and hands it to
 * InstrumentStore.writeCrashLog, then forwards the throwable to the handler it wraps.
 * uploadCrashReports reads the saved files back through CrashLogFilter, sends the newest five and
 * deletes the stored files once the response reports success.
 */
package app.crash2;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.activity.o_2;

import app.crash.CrashLog;
import app.crash.CrashLogFilter;
import app.crash.InstrumentStore;

import com.facebook.b0;
import com.facebook.internal.l0_2;
import com.facebook.t_2;
import com.facebook.y_2;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CrashReporter implements Thread.UncaughtExceptionHandler {
    public static CrashReporter instance;
    /**
     * Handler wrapped by this one; it receives every uncaught exception after any crash file is
     * written, whether or not a record was made.
     */
    public final Thread.UncaughtExceptionHandler defaultHandler;

    public CrashReporter(Thread.UncaughtExceptionHandler defaultHandler) {
        this.defaultHandler = defaultHandler;
    }

    public static void uploadCrashReports() {
        File reportDir = InstrumentStore.getInstrumentDir();
        File[] crashReports;
        // listFiles returns null for an unreadable directory, so both null cases fall back to an
        // empty array and nothing is sent.
        if (reportDir == null) {
            crashReports = new File[0];
        } else {
            crashReports = reportDir.listFiles(new CrashLogFilter());
            if (crashReports == null) {
                crashReports = new File[0];
            }
        }
        final List<CrashLog> crashLogs = new ArrayList<>();
        for (File report : crashReports) {
            CrashLog log = new CrashLog(report);
            // Logs parsed without a call stack or timestamp are dropped here, so they are neither
            // sent nor deleted below.
            if (log.callstack != null && log.timestamp != null)
                crashLogs.add(log);
        }

        // Descending by timestamp, newest first: timestamps 30, 10, 20 sort to 30, 20, 10, so the
        // cap below keeps the most recent.
        Collections.sort(crashLogs, new Comparator<CrashLog>() {
            @Override
            public int compare(CrashLog lhs, CrashLog rhs) {
                if (lhs.timestamp != null)
                    return rhs.timestamp != null ? rhs.timestamp.compareTo(lhs.timestamp) : 1;
                else
                    return -1;
            }
        });

        // Send only top MAX_REPORTS_UPLOAD_COUNT reports to the server.
        final int MAX_REPORTS_UPLOAD_COUNT = 5;
        JSONArray crashesToSend = new JSONArray();
        // With 8 logs, indexes 0 to 4 are sent; with 3, all three.
        for (int i = 0; i < crashLogs.size() && i < MAX_REPORTS_UPLOAD_COUNT; i++) {
            crashesToSend.put(crashLogs.get(i));
        }

        InstrumentStore.uploadLogs("crash_reports", crashesToSend, new y_2.b_2() {
            @Override
            public void b(b0 response) {
                try {
                    // Deletion needs a null c field and a true success flag in b; a missing
                    // success key throws JSONException, which is caught, so the files are kept.
                    if (response.c == null && response.b.getBoolean("success")) {
                        for (int i = 0; crashLogs.size() > i; i++) {
                            InstrumentStore.deleteCrashLog(crashLogs.get(i).fileName);
                        }
                    }
                } catch (JSONException e) {
                }
            }
        });
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // Non-matching throwables skip the record entirely and go straight to the forwarding step.
        if (isAppCrash(e)) {
            l0_2.h();
            Context ctx = t_2.i;
            String appVersion;
            if (ctx != null) {
                String packageName = ctx.getPackageName();
                try {
                    appVersion = ctx.getPackageManager().getPackageInfo(packageName, 0).versionName;
                } catch (PackageManager.NameNotFoundException nnfe) {
                    appVersion = null;
                }
            } else {
                appVersion = null;
            }
            String reason = getRootCauseMessage(e);
            String stackTrace = getStackTrace(e);
            // Whole seconds: 12,345 ms gives 12 and the file crash_log_12.json, so two crashes
            // within one second get the same name.
            Long timestamp = System.currentTimeMillis() / 1000;
            String type = o_2.a(1);
            String filename = new StringBuffer("crash_log_").append(timestamp.toString()).append(".json").toString();

            // isAppCrash has already rejected a null throwable, so stackTrace is non-null here,
            // and the boxed timestamp is never null, so this block runs for every recorded crash.
            if (stackTrace != null && timestamp != null) {
                JSONObject params = new JSONObject();
                try {
                    params.put("device_os_version", Build.VERSION.RELEASE);
                    params.put("device_model", Build.MODEL);
                    if (appVersion != null) {
                        params.put("app_version", appVersion);
                    }

                    if (timestamp != null) {
                        params.put("timestamp", timestamp);
                    }

                    if (reason != null) {
                        params.put("reason", reason);
                    }

                    if (stackTrace != null) {
                        params.put("callstack", stackTrace);
                    }

                    params.put("type", type);
                } catch (JSONException je) {
                    // Any failed put drops the whole object, and writeCrashLog then gets null
                    // rather than partial JSON.
                    params = null;
                }

                InstrumentStore.writeCrashLog(filename, params != null ? params.toString() : null);
            }
        }

        // If there's an original exception handler registered, let it handle the crash.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(t, e);
        }
    }

    private boolean isAppCrash(Throwable e) {
        if (e == null) {
            return false;
        }

        Throwable currentException = e;
        Throwable previousException = null;
        boolean isCrashCausedByApp = false;
        // Every throwable in the chain is scanned, stopping when getCause returns the same object;
        // break ends only the current frame scan.
        while (currentException != null && currentException != previousException) {
            for (StackTraceElement element : currentException.getStackTrace()) {
                String className = element.getClassName();
                if (className.startsWith("com.facebook")) {
                    isCrashCausedByApp = true;
                    break;
                }
            }

            previousException = currentException;
            currentException = currentException.getCause();
        }

        return isCrashCausedByApp;
    }

    private String getRootCauseMessage(Throwable e) {
        if (e == null) {
            return null;
        }

        // Only one level down: a RuntimeException wrapping an IOException wrapping a
        // SocketException yields the IOException's toString.
        if (e.getCause() == null) {
            return e.toString();
        } else {
            return e.getCause().toString();
        }
    }

    private String getStackTrace(Throwable e) {
        if (e == null) {
            return null;
        } else {
            JSONArray stackStrings = new JSONArray();
            Throwable currentException = e;
            Throwable previousException = null;

            // Outer frames come first, then each cause's, in one flat JSON array with no marker
            // where a cause starts.
            while (currentException != null && currentException != previousException) {
                // Add current exception call stack to the array
                for (StackTraceElement element : currentException.getStackTrace()) {
                    stackStrings.put(element.toString());
                }

                // Move on to the cause of the current exception, in case available
                previousException = currentException;
                currentException = currentException.getCause();
            }

            return stackStrings.toString();
        }
    }
}
