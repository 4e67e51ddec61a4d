/*
 * Logging contract: tagged message methods, some also taking a Throwable or a notify flag, plus a
 * log-upload switch and its query, a config request and the current log path.
 */
package com.jalvidor.lib.log;

public interface FLogInterface {

    void d(String tag, String msg);

    void f(String tag, String msg);

    void e(String tag, Throwable error, String msg);

    void e(String tag, String msg);

    void wtf(String tag, String msg);

    void wtf(String tag, Throwable tr, String msg);

    void wtf(String tag, String msg, boolean notify);

    void wtf(String tag, Throwable tr, String msg, boolean notify);

    void setLogUpload(boolean logUpload);

    boolean isLogNeedUpload();

    void requestLogConfig();

    String getCurrentLogPath();
}
