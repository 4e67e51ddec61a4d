/*
 * Static path and log-name settings; logDir is computed once, from baseCacheDir's value when this
 * class first loads.
 */
package com.jalvidor.lib.common;

public class Configuration {

    public static String baseCacheDir = "ELN/";
    public final static String logDir = baseCacheDir + "/log/";

    public final static String logRunName = "runLog_";
    public final static String logErrorName = "errorLog_";
}
