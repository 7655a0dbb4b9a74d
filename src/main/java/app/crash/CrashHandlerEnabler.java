/*
 * When called with true, installs a CrashReporter as the process's default uncaught-exception
 * handler at most once, first calling CrashReporter.uploadCrashReports when m0_2.a() returns true;
 * false does nothing.
 */
package app.crash;

import android.util.Log;

import app.crash2.CrashReporter;

import com.facebook.internal.p_2;
import com.facebook.m0_2;

public final class CrashHandlerEnabler implements p_2.a_2 {
    @Override
    public final void a(final boolean enabled) {
        if (enabled) {
            // Locking on CrashReporter.class makes the null check and the assignment of
            // CrashReporter.instance one step, so two concurrent calls cannot install two
            // handlers.
            synchronized (CrashReporter.class) {
                if (m0_2.a()) {
                    CrashReporter.uploadCrashReports();
                }
                if (CrashReporter.instance != null) {
                    Log.w("s6.a", "Already enabled!");
                } else {
                    // Wrap the current default handler so it is still called
                    CrashReporter.instance = new CrashReporter(Thread.getDefaultUncaughtExceptionHandler());
                    Thread.setDefaultUncaughtExceptionHandler(CrashReporter.instance);
                }
            }
        }
    }
}
