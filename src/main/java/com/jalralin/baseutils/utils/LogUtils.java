/*
 * Writes each line twice: at once to the system log, and into one shared in-memory buffer that
 * flush() appends to the log file. write() formats a line with its time, level and tag under the
 * buffer's lock. It flushes from inside that lock once FLUSH_SIZE characters have gathered, so
 * every thread shares one buffer and one file. Lines logged before setLogDir is called are dropped
 * at the next flush.
 */
package com.jalralin.baseutils.utils;

import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Logging for the whole app. Lines go to the system log and, once the app has named its log
 * folder, to the file incollage0.log there; a full file becomes incollage1.log and a new one is
 * begun. Lines are held back until flush() or until enough have gathered. Once crash reporting has
 * started, logged errors with a cause are also reported through it.
 */
public final class LogUtils {
    /**
     * Buffer length in chars at which write() flushes on its own.
     */
    private static final int FLUSH_SIZE = 8 * 1024;
    /**
     * Size in bytes at which incollage0.log is renamed before the next append.
     */
    private static final long MAX_FILE_SIZE = 512 * 1024;
    private static final StringBuilder pending = new StringBuilder();
    /**
     * Set by enableCrashlyticsLog; volatile so that error() on any thread sees it without taking
     * the lock.
     */
    private static volatile boolean crashlyticsLog;
    /**
     * Read once per flush into a local, so a folder changed during a flush does not split one
     * write.
     */
    private static volatile String logDir;

    private LogUtils() {
    }

    /** The folder the log files are written to. */
    public static void setLogDir(String dir) {
        logDir = dir;
    }

    public static void log(String tag, String message) {
        // String.valueOf passes the text "null" in place of a null message.
        Log.d(tag, String.valueOf(message));
        write("D", tag, message, null);
    }

    public static void error(String tag, String message) {
        error(tag, message, null);
    }

    public static void error(String tag, String message, Throwable throwable) {
        Log.e(tag, String.valueOf(message), throwable);
        write("E", tag, message, throwable);
        // Only errors that carry a throwable reach Crashlytics; error(tag, message) sends nothing
        // there.
        if (crashlyticsLog && throwable != null) {
            Crashlytics.logException(throwable);
        }
    }

    private static void write(String level, String tag, String message, Throwable throwable) {
        // A new SimpleDateFormat is made per call because that class is not thread-safe and write
        // runs on any thread.
        String time = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        synchronized (pending) {
            pending.append(time).append(' ').append(level).append('/').append(tag).append(": ")
                    .append(message).append('\n');
            if (throwable != null) {
                pending.append(Log.getStackTraceString(throwable)).append('\n');
            }
            // flush() takes the same lock again, which Java allows because monitors are reentrant.
            if (pending.length() >= FLUSH_SIZE) {
                flush();
            }
        }
    }

    /**
     * Writes the lines held back to the log file. Without a log folder they are dropped.
     */
    public static void flush() {
        synchronized (pending) {
            String dir = logDir;
            if (dir != null && pending.length() > 0) {
                File file = new File(dir, "incollage0.log");
                // length() is 0 for a missing file, so the first write never renames.
                if (file.length() >= MAX_FILE_SIZE) {
                    file.renameTo(new File(dir, "incollage1.log"));
                }
                try (Writer writer = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8")) {
                    writer.write(pending.toString());
                } catch (IOException e) {
                    Log.e("LogUtils", "log file not written", e);
                }
            }
            // Cleared even when no folder is set or the write failed, so the buffer stays near
            // FLUSH_SIZE.
            pending.setLength(0);
        }
    }

    public static void enableCrashlyticsLog() {
        crashlyticsLog = true;
    }
}
