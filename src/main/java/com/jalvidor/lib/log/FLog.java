/*
 * Every forwarding call checks for an installed implementation first, so logging before setup, or
 * after installing null, silently does nothing. Queries fall back to defaults instead:
 * isLogNeedUpload gives false and getCurrentLogPath gives null. The four wtf overloads cover every
 * mix of an optional Throwable and an optional notify flag, each passing its arguments through
 * unchanged. Because the implementation is one static field, installing a new one redirects all
 * later calls from every caller at once.
 */
package com.jalvidor.lib.log;

/**
 * Static facade that forwards log calls to the installed {@link FLogInterface}.
 * Calls are ignored while no implementation is set via {@link #setLogInterface(FLogInterface)}.
 */
public final class FLog {
    private static FLogInterface logImpl;


    /**
     * Replaces any earlier implementation; passing null turns logging off.
     */
    public static void setLogInterface(FLogInterface logInterface) {
        logImpl = logInterface;
    }

    /**
     * May return null if nothing has been installed.
     */
    public static FLogInterface getLogInterface() {
        return logImpl;
    }

    public static void d(String tag, String msg) {
        if (logImpl != null) {
            logImpl.d(tag, msg);
        }
    }

    public static void f(String tag, String msg) {
        if (logImpl != null) {
            logImpl.f(tag, msg);
        }
    }

    public static void e(String tag, Throwable error, String msg) {
        if (logImpl != null) {
            logImpl.e(tag, error, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (logImpl != null) {
            logImpl.e(tag, msg);
        }
    }

    public static void wtf(String tag, String msg) {
        if (logImpl != null) {
            logImpl.wtf(tag, msg);
        }
    }

    public static void wtf(String tag, Throwable tr, String msg) {
        if (logImpl != null) {
            logImpl.wtf(tag, tr, msg);
        }
    }

    public static void wtf(String tag, String msg, boolean notify) {
        if (logImpl != null) {
            logImpl.wtf(tag, msg, notify);
        }
    }

    public static void wtf(String tag, Throwable tr, String msg, boolean notify) {
        if (logImpl != null) {
            logImpl.wtf(tag, tr, msg, notify);
        }
    }

    public static void setLogUpload(boolean _logUpload) {
        if (logImpl != null) {
            logImpl.setLogUpload(_logUpload);
        }
    }

    public static boolean isLogNeedUpload() {
        // Falls back to false when there is no implementation, so callers never try an upload
        // then.
        return logImpl != null ? logImpl.isLogNeedUpload() : false;
    }

    public static void requestLogConfig() {
        if (logImpl != null) {
            logImpl.requestLogConfig();
        }
    }

    public static String getCurrentLogPath() {
        // Callers must handle null, which is returned when no implementation is set.
        return logImpl != null ? logImpl.getCurrentLogPath() : null;
    }
}
