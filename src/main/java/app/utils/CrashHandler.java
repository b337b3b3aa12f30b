package app.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Logs uncaught exceptions to a file in the app's files folder, then hands them on to the handler
 * that was in place before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static File filesDir;
    private final Thread.UncaughtExceptionHandler previous;

    public CrashHandler(Context context) {
        filesDir = context.getFilesDir();
        previous = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        writeLog(stackTrace(throwable), "crash");
        if (previous != null)
            previous.uncaughtException(thread, throwable);
    }

    /**
     * Appends one dated line to the file of that name.
     */
    public static void writeLog(String text, String name) {
        try (FileWriter writer = new FileWriter(new File(filesDir, name), true)) {
            writer.write(new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date()) + " " + text + "\n");
        } catch (IOException e) {
            Log.e("CrashHandler", "log not written", e);
        }
    }

    public static void logException(Exception e) {
        writeLog(stackTrace(e), "exception");
    }

    private static String stackTrace(Throwable throwable) {
        StringWriter out = new StringWriter();
        throwable.printStackTrace(new PrintWriter(out));
        return out.toString();
    }
}
