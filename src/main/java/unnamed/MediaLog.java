/*
 * Level-filtered logging that formats a message with an optional throwable and sends it through a
 * LogPrinter. Each entry point checks logLevel under the shared lock and calls the printer while
 * still holding it, so printer calls from different threads never overlap. With level 0 everything
 * passes, and any value of 4 or more suppresses every call. formatMessage and getStackTraceText
 * turn the throwable into indented text, shortening host-lookup failures to a single line.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Log;

import java.net.UnknownHostException;

public abstract class MediaLog
{
    
    private static final Object lock = new Object();
    /**
     * Threshold compared by each entry point; it starts at 0, the most verbose setting.
     */
    private static int logLevel;
    private static LogPrinter printer = LogPrinter.DEFAULT;
    /**
     * When false only the throwable's message is logged instead of its full trace.
     */
    private static boolean showStackTrace = true;
    
    /**
     * Adds the throwable text below the message with every line indented two spaces: message "m"
     * and text "A\nB" give "m\n  A\n  B\n"; with no throwable text the message is returned
     * unchanged.
     */
    public static String formatMessage(final String message, final Throwable throwable) {
        final String stackTraceText = getStackTraceText(throwable);
        if (!TextUtils.isEmpty(stackTraceText)) {
            return message + "\n" + "  " + stackTraceText.replace("\n", "\n" + "  ") + "\n";
        }
        return message;
    }
    
    /**
     * Forwards to the printer's debug output, only when logLevel is 0.
     */
    public static void debug(final String tag, final String message) {
        synchronized (MediaLog.lock) {
            if (MediaLog.logLevel == 0) {
                MediaLog.printer.debug(tag, message, null);
            }
        }
    }
    
    public static void debug(final String tag, final String message, final Throwable throwable) {
        synchronized (MediaLog.lock) {
            if (MediaLog.logLevel == 0) {
                MediaLog.printer.debug(tag, message, throwable);
            }
        }
    }
    
    /**
     * Forwards to error output while logLevel is at most 3, the widest threshold of all entry
     * points.
     */
    public static void error(final String tag, final String message) {
        synchronized (MediaLog.lock) {
            if (MediaLog.logLevel <= 3) {
                MediaLog.printer.error(tag, message, null);
            }
        }
    }
    
    public static void error(final String tag, final String message, final Throwable throwable) {
        synchronized (MediaLog.lock) {
            if (MediaLog.logLevel <= 3) {
                MediaLog.printer.error(tag, message, throwable);
            }
        }
    }
    
    public static String getStackTraceText(final Throwable throwable) {
        if (throwable == null) {
            return null;
        }
        synchronized (MediaLog.lock) {
            if (!isNetworkError(throwable)) {
                if (!MediaLog.showStackTrace) {
                    return throwable.getMessage();
                }
                // Tabs become four spaces and surrounding whitespace is trimmed.
                return Log.getStackTraceString(throwable).trim().replace("\t", "    ");
            }
        }
        // Any UnknownHostException in the cause chain replaces the whole trace with this fixed
        // text.
        return "UnknownHostException (no network)";
    }
    
    /**
     * Info output passes while logLevel is at most 1.
     */
    public static void info(final String tag, final String message) {
        synchronized (MediaLog.lock) {
            if (MediaLog.logLevel <= 1) {
                MediaLog.printer.info(tag, message, null);
            }
        }
    }
    
    // Walks the cause chain looking for a failed host lookup.
    private static boolean isNetworkError(Throwable cause) {
        for (; cause != null; cause = cause.getCause()) {
            if (cause instanceof UnknownHostException) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Warn output passes while logLevel is at most 2.
     */
    public static void warn(final String tag, final String message) {
        synchronized (MediaLog.lock) {
            if (MediaLog.logLevel <= 2) {
                MediaLog.printer.warn(tag, message, null);
            }
        }
    }
    
    public static void warn(final String tag, final String message, final Throwable throwable) {
        synchronized (MediaLog.lock) {
            if (MediaLog.logLevel <= 2) {
                MediaLog.printer.warn(tag, message, throwable);
            }
        }
    }
    
    public interface LogPrinter
    {
        /**
         * Default printer sending each level to the matching android.util.Log call after
         * formatMessage.
         */
        public static final LogPrinter DEFAULT = new LogPrinter() {
            @Override
            public void debug(final String tag, final String message, final Throwable throwable) {
                Log.d(tag, formatMessage(message, throwable));
            }
            
            @Override
            public void warn(final String tag, final String message, final Throwable throwable) {
                Log.w(tag, formatMessage(message, throwable));
            }
            
            @Override
            public void info(final String tag, final String message, final Throwable throwable) {
                Log.i(tag, formatMessage(message, throwable));
            }
            
            @Override
            public void error(final String tag, final String message, final Throwable throwable) {
                Log.e(tag, formatMessage(message, throwable));
            }
        };
        
        void debug(final String tag, final String message, final Throwable throwable);
        
        void warn(final String tag, final String message, final Throwable throwable);
        
        void info(final String tag, final String message, final Throwable throwable);
        
        void error(final String tag, final String message, final Throwable throwable);
    }
}
