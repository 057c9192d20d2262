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

public abstract class Logger2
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
    public static String formatMessage(final String s, final Throwable t) {
        final String stackTraceText = getStackTraceText(t);
        if (!TextUtils.isEmpty((CharSequence)stackTraceText)) {
            return s + "\n" + "  " + stackTraceText.replace("\n", "\n" + "  ") + "\n";
        }
        return s;
    }
    
    /**
     * Forwards to the printer's debug output, only when logLevel is 0.
     */
    public static void w(final String s, final String s2) {
        synchronized (Logger2.lock) {
            if (Logger2.logLevel == 0) {
                Logger2.printer.debug(s, s2, null);
            }
        }
    }
    
    public static void w(final String s, final String s2, final Throwable t) {
        synchronized (Logger2.lock) {
            if (Logger2.logLevel == 0) {
                Logger2.printer.debug(s, s2, t);
            }
        }
    }
    
    /**
     * Forwards to error output while logLevel is at most 3, the widest threshold of all entry
     * points.
     */
    public static void d(final String s, final String s2) {
        synchronized (Logger2.lock) {
            if (Logger2.logLevel <= 3) {
                Logger2.printer.error(s, s2, null);
            }
        }
    }
    
    public static void d2(final String s, final String s2, final Throwable t) {
        synchronized (Logger2.lock) {
            if (Logger2.logLevel <= 3) {
                Logger2.printer.error(s, s2, t);
            }
        }
    }
    
    public static String getStackTraceText(final Throwable t) {
        if (t == null) {
            return null;
        }
        synchronized (Logger2.lock) {
            if (!isNetworkError(t)) {
                if (!Logger2.showStackTrace) {
                    return t.getMessage();
                }
                // Tabs become four spaces and surrounding whitespace is trimmed.
                return Log.getStackTraceString(t).trim().replace("\t", "    ");
            }
        }
        // Any UnknownHostException in the cause chain replaces the whole trace with this fixed
        // text.
        return "UnknownHostException (no network)";
    }
    
    /**
     * Info output passes while logLevel is at most 1.
     */
    public static void i2(final String s, final String s2) {
        synchronized (Logger2.lock) {
            if (Logger2.logLevel <= 1) {
                Logger2.printer.info(s, s2, null);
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
    public static void v(final String s, final String s2) {
        synchronized (Logger2.lock) {
            if (Logger2.logLevel <= 2) {
                Logger2.printer.warn(s, s2, null);
            }
        }
    }
    
    public static void v(final String s, final String s2, final Throwable t) {
        synchronized (Logger2.lock) {
            if (Logger2.logLevel <= 2) {
                Logger2.printer.warn(s, s2, t);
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
            public void debug(final String s, final String s2, final Throwable t) {
                Log.d(s, formatMessage(s2, t));
            }
            
            @Override
            public void warn(final String s, final String s2, final Throwable t) {
                Log.w(s, formatMessage(s2, t));
            }
            
            @Override
            public void info(final String s, final String s2, final Throwable t) {
                Log.i(s, formatMessage(s2, t));
            }
            
            @Override
            public void error(final String s, final String s2, final Throwable t) {
                Log.e(s, formatMessage(s2, t));
            }
        };
        
        void debug(final String p0, final String p1, final Throwable p2);
        
        void warn(final String p0, final String p1, final Throwable p2);
        
        void info(final String p0, final String p1, final Throwable p2);
        
        void error(final String p0, final String p1, final Throwable p2);
    }
}
