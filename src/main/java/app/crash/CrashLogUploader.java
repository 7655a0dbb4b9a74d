/*
 * When called with true and m0_2.a() returns true, gathers crash report files from the instrument
 * folder and keeps only records with both a stack trace and a timestamp. It sorts them with
 * CrashLogComparator and uploads at most the first 1000 under the error_reports key.
 */
package app.crash;

import com.facebook.internal.p_2;
import com.facebook.m0_2;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;

import crashlogs.CrashLogComparator;
import crashlogs.CrashLogRecord;
import crashlogs.CrashReportFilter;
import crashlogs.UploadCallback;

public final class CrashLogUploader implements p_2.a_2 {
    @Override
    public final void a(final boolean enabled) {
        if (enabled && m0_2.a()) {
            final File instrumentDir = InstrumentStore.getInstrumentDir();
            final File[] listFiles;
            // A missing folder becomes an empty array, so nothing is uploaded, because uploadLogs
            // returns early on an empty array.
            if (instrumentDir == null) {
                listFiles = new File[0];
            } else {
                listFiles = instrumentDir.listFiles(
                        new CrashReportFilter()
                );
            }
            List<CrashLogRecord> results = new ArrayList<>();
            for (File file : listFiles) {
                CrashLogRecord record = new CrashLogRecord(file);
                if (record.stackTrace != null && record.timestamp != null) {
                    results.add(record);
                }
            }
            Collections.sort(results, new CrashLogComparator());
            // Upload at most 1000 crash reports
            final JSONArray entries = new JSONArray();
            for (int i = 0; i < results.size() && i < 1000; i++) {
                entries.put(results.get(i));
            }
            // UploadCallback receives the full sorted list, including any records past the first
            // 1000 that were not sent.
            InstrumentStore.uploadLogs("error_reports", entries, new UploadCallback(results));
        }
    }
}
