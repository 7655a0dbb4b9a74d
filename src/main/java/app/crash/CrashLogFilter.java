/*
 * Accepts names made of crash_log_, one or more digits and json, such as crash_log_42.json, but
 * not crash_log_.json; the directory argument is ignored.
 */
package app.crash;

import java.io.File;
import java.io.FilenameFilter;

public final class CrashLogFilter implements FilenameFilter {
    @Override
    public final boolean accept(File file, String str) {
        return str.matches(
                String.format(
                        "^%s[0-9]+.json$",
                        "crash_log_"
                )
        );
    }
}
