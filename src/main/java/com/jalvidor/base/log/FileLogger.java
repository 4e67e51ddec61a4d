/*
 * Receives log calls from FLog, formats each as time|thread|tag|description and writes it to an
 * hourly log file under the app's log directory. Most calls become messages to a handler on the
 * dedicated tLog thread, whose callback does the file append. Only immediate WTF calls write on
 * the caller's thread, and the synchronized append and open methods keep the two from
 * interleaving. The same handler asks the server hourly whether logs should be uploaded, and
 * starts the upload task when that turns on. It also starts the zip task five seconds after each
 * hourly roll, and the zip task in turn starts the cleanup task.
 */
package com.jalvidor.base.log;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.jalvidor.base.base.AppRuntime2;
import com.jalvidor.base.common.AppConfig;
import com.jalvidor.base.common.util.PrefsHelper;
import com.jalvidor.base.common.util.TimeUtil;
import com.jalvidor.base.http.ApiCallback;
import com.jalvidor.base.http.RequestFactory;
import com.jalvidor.base.manager.LogConfigApi;
import com.jalvidor.lib.base.BaseApplication;
import com.jalvidor.lib.log.FLog;
import com.jalvidor.lib.log.FLogInterface;
import com.jalvidor.lib.thread.ThreadPool;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

/**
 * FLog下预留给app的扩展接口
 */

public class FileLogger implements FLogInterface {
    /**
     * Append-mode writer on the current log file. It is null until the first write and briefly
     * during a roll, which is what openLogFile checks to choose between opening and rolling.
     */
    private BufferedWriter writer;
    /**
     * Path the writer is open on. getLogFilePath clears it when an hour passes, and the resulting
     * mismatch makes openLogFile roll to a new file.
     */
    private String currentLogPath;
    /**
     * Runs only on the log thread, so file appends and task scheduling from here happen one
     * message at a time. Returning false lets Handler fall through to its own handleMessage, which
     * a plain Handler leaves empty.
     */
    private Handler.Callback handlerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ADD_LOG_TO_FILE:
                    if(msg.obj instanceof String){
                        String str = (String)msg.obj;
                        appendToFile(str);
                       if(msg.arg1 == LEVEL_WTF){ //立即写入
                           writeImmediate(str);
                       }
                    }
                    break;
                case MSG_REQ_LOG_CONFIG:
                    requestLogConfig();
                    // Removing any pending copy before rescheduling keeps at most one request
                    // queued, every 3,600,000 ms.
                    logHandler.removeMessages(MSG_REQ_LOG_CONFIG);
                    logHandler.sendEmptyMessageDelayed(MSG_REQ_LOG_CONFIG, 60 * 60 * 1000); //每小时请求一次配置
                    break;
                case MSG_LOG_UPLOAD:
                    // The static running flags keep a second upload or zip task from being posted
                    // while one is still running. The flag is read here on the log thread and
                    // written by the task on the thread that runs it.
                    if(!LogUploadTask.isRunning()) {
                        FLog.d("FLog", "MSG DO UPLOAD");
                        ThreadPool.post(new LogUploadTask("LogUpload", 10));
                    }
                    break;
                case MSG_ZIP_LOG_FILE:
                    if(!LogZipTask.isRunning()){
                        FLog.d("FLog", "MSG ZIP LOG FILE");
                        ThreadPool.post(new LogZipTask("LogZip", 5));
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    };
    /**
     * Start of the hour the current file belongs to. -1 makes the first getLogFilePath call see
     * the hour as expired; a roll sets 0 for the same effect.
     */
    private long fileRollTime = -1;
    private HandlerThread logThread;
    private Handler logHandler;
    /**
     * Whether logs should be uploaded. It is loaded from the is_verbose preference whenever a new
     * file is opened, and changed by setLogUpload after a config response.
     */
    private boolean uploadEnabled = false;



    /**
     * Set once a file has been opened and its header written; until then isLogNeedUpload does not
     * touch the file.
     */
    private boolean headerWritten = false;
    private final static int MSG_ADD_LOG_TO_FILE = 1;
    private final static int MSG_REQ_LOG_CONFIG = 2;
    private final static int MSG_LOG_UPLOAD = 3;
    private final static int MSG_ZIP_LOG_FILE = 4;

    /**
     * Levels travel in Message.arg1, and only LEVEL_WTF changes how a line is handled.
     */
    private final static int LEVEL_DEBUG = 0;
    private final static int LEVEL_FILE = 1;
    private final static int LEVEL_ERROR = 2;
    private final static int LEVEL_WTF = 3;

    private final static String FLAVOR = "DEMO";

    public FileLogger() {
        logThread = new HandlerThread("tLog");
        logThread.start();
        Looper logLooper = logThread.getLooper();
        logHandler = new Handler(logLooper, handlerCallback);
        // The first config request goes out 5 s after construction, then repeats hourly from the
        // handler callback.
        logHandler.sendEmptyMessageDelayed(MSG_REQ_LOG_CONFIG, 5000); //5s后请求一次日志配置
    }

    /**
     * Drops calls with an empty tag or description. Lines are only queued, not sent to logcat; a
     * line looks like <formatted time>|main|Tag|text.
     */
    @Override
    public void d(String tag, String desc) {
        if (tag == null || tag.length() == 0 || desc == null || desc.length() == 0) {
            return;
        }
        if (!isDebugEnabled()) {
            return;
        }
        // The thread name is taken here on the caller's thread, because the append itself later
        // runs on the log thread.
        String threadName = Thread.currentThread().getName();
        String d_string = TimeUtil.formatWithMillis(System.currentTimeMillis()) + "|" + threadName + "|" + tag + "|" + desc;
        Message msg = Message.obtain();
        msg.what = MSG_ADD_LOG_TO_FILE;
        msg.obj = d_string;
        msg.arg1 = LEVEL_DEBUG;
        logHandler.sendMessage(msg);
    }


    /**
     * Same as d but without the debug switch, and tagged LEVEL_FILE.
     */
    @Override
    public void f(String tag, String desc) {
        if (tag == null || tag.length() == 0 || desc == null || desc.length() == 0) {
            return;
        }
        String threadName = Thread.currentThread().getName();
        String a_string = TimeUtil.formatWithMillis(System.currentTimeMillis()) + "|" + threadName + "|" + tag + "|" + desc;
        Message msg = Message.obtain();
        msg.what = MSG_ADD_LOG_TO_FILE;
        msg.obj = a_string;
        msg.arg1 = LEVEL_FILE;
        logHandler.sendMessage(msg);
    }


    @Override
    public void e(String tag, Throwable tr, String desc) {
        writeLogWithThrowable(tag, tr, desc, LEVEL_ERROR, false);
    }

    @Override
    public void e(String tag, String desc) {
        writeLog(tag, desc, LEVEL_ERROR, false);
    }

    @Override
    public void wtf(String tag, String desc) {
        writeLog(tag, desc, LEVEL_WTF, false);
    }

    @Override
    public void wtf(String tag, Throwable tr, String desc) {
        writeLogWithThrowable(tag, tr, desc, LEVEL_WTF, false);
    }


    @Override
    public void wtf(String tag, String desc, boolean immediate) {
        writeLog(tag, desc, LEVEL_WTF, immediate);
    }


    @Override
    public void wtf(String tag, Throwable tr, String desc, boolean immediate) {
        writeLogWithThrowable(tag, tr, desc, LEVEL_WTF, immediate);
    }

    /**
     * Unlike d and f, this also mirrors every error and WTF line to logcat at error level,
     * prefixed with the thread name. An immediate WTF is written on the caller's thread before
     * this returns. Every other level is queued behind earlier messages, so an immediate line can
     * land in the file before lines logged earlier.
     */
    private void writeLog(String tag, String desc, int level, boolean immediate) {
        if (tag == null || tag.length() == 0 || desc == null || desc.length() == 0) {
            return;
        }
        String threadName = Thread.currentThread().getName();
        android.util.Log.e(tag, threadName + "|" + desc);
        String e_string = TimeUtil.formatWithMillis(System.currentTimeMillis()) + "|" + threadName + "|" + tag + "|" + desc;
        if(level == LEVEL_WTF && immediate) {
            appendToFile(e_string);
            writeImmediate(e_string);
        }else {
            Message msg = Message.obtain();
            msg.what = MSG_ADD_LOG_TO_FILE;
            msg.obj = e_string;
            msg.arg1 = level;
            logHandler.sendMessage(msg);
        }
    }

    /**
     * Only the tag is required here. The description is added when non-empty, and the throwable's
     * stack trace follows after a CR LF. The trace also goes to standard error, but nothing goes
     * to logcat.
     */
    private void writeLogWithThrowable(String tag, Throwable tr, String desc, int level, boolean immediate) {
        if (tag == null || tag.length() == 0) {
            return;
        }
        String threadName = Thread.currentThread().getName();
        boolean extInfo = false;
        if (desc != null && desc.length() > 0) {
            extInfo = true;
        }
        String stackTrace = null;
        if (null != tr) {
            tr.printStackTrace();
            stackTrace = Log.getStackTraceString(tr);
        }
        String e_string = TimeUtil.formatWithMillis(System.currentTimeMillis()) + "|" + threadName + "|" + tag;
        if (extInfo) {
            e_string += "|" + desc;
        }
        if (stackTrace != null && stackTrace.length() > 0) {
            e_string += "\r\n" + stackTrace;
        }
        if(level == LEVEL_WTF && immediate) {
            appendToFile(e_string);
            writeImmediate(e_string);
        }else {
            Message msg = Message.obtain();
            msg.what = MSG_ADD_LOG_TO_FILE;
            msg.obj = e_string;
            msg.arg1 = level;
            logHandler.sendMessage(msg);
        }
    }


    /**
     * Does nothing while external storage is not mounted, so lines logged then are lost. Each call
     * first lets openLogFile open or roll the file. It then writes the line with a CR LF ending
     * and flushes, so the 1 KiB buffer never carries data between calls.
     */
    private synchronized void appendToFile(String str) {
        String sdState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(sdState)) {
            openLogFile();
            if (null != writer) {
                try {
                    writer.write(str);
                    writer.write(13); //加入"\r"  windows style line endings.
                    writer.write(10); //加入"\n"
                    writer.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * With no writer, this creates the directory and file if needed, opens the file for appending
     * and writes the header; if that fails the writer stays null and the next append tries again.
     * With a writer, it rolls when the file was removed or getLogFilePath returned a different
     * path.
     */
    private synchronized void openLogFile() {
        boolean iOE = false;
        String fpath = getLogFilePath();
        File file = new File(fpath);
        if (null == writer) {
            uploadEnabled = PrefsHelper.getInstance().getBoolean("is_verbose", false);
            File dir = file.getParentFile();
            if (!dir.exists() || !dir.isDirectory()) {
                dir.mkdirs();
            }
            try {
                if (!file.exists()) {
                    file.createNewFile();
                }
                currentLogPath = fpath;
                writer = new BufferedWriter(new FileWriter(file, true), 1 * 1024);
            } catch (Throwable t) {
                t.printStackTrace();
                iOE = true;
            }

            if (!iOE) {
                // The header goes through appendToFile, which calls back into this method. The
                // writer is now set and the path matches, so that nested call does nothing, and
                // the synchronized lock is reentrant.
                appendToFile(buildHeader()); //new header
                headerWritten = true;
            }
        } else {
            if (!file.exists() || (null != fpath && !fpath.equals(currentLogPath))) {
                /**
                 * roll over to a new log file
                 */
                try {
                    writer.close();
                } catch (IOException ignored) {
                    ignored.printStackTrace();
                }
                // Zeroing the roll time makes the nested getLogFilePath treat the hour as expired
                // again. That call clears the path, pushes the zip message back another 5 s and
                // builds a fresh name from the current time. The recursion then takes the
                // no-writer branch and stops after one level.
                fileRollTime = 0;
                writer = null;
                openLogFile(); //deep recursive
            }
        }
    }
    /**
     * Fixed time formatted into the header's ass: field.
     */
    private final static long ASSEMBLY_TIME = 1506536964889L;
    /**
     * Builds one pipe-separated line preceded by CR LF, so each header follows a blank line.
     * Fields in order: time, OS api and release, device id, flavor, CPU ABIs, first uid, channel,
     * version name and code, ASSEMBLY_TIME, job, a fixed git field and the build product, device,
     * display and fingerprint. A missing package gives none for both version fields.
     */
    public String buildHeader() {
        String cTime = TimeUtil.formatWithMillis(System.currentTimeMillis());
        String assemblyStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(ASSEMBLY_TIME));

        String devFlavor = FLAVOR.length() > 0 ? FLAVOR : "base";
        String devChannel = AppConfig.getChannel();
        PackageInfo packageInfo = null;
        try {
            PackageManager packageManager = BaseApplication.getInstance().getPackageManager();
            packageInfo = packageManager.getPackageInfo(BaseApplication.getInstance().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException ne) {
            ne.printStackTrace();
        }
        String verName = packageInfo != null ? packageInfo.versionName : "none";
        String verCode = packageInfo != null ? Integer.toString(packageInfo.versionCode) : "none";

        TelephonyManager psTM = (TelephonyManager) BaseApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = null;
        try {
            // getDeviceId needs the phone-state permission; without it the SecurityException is
            // caught, the id stays null and is appended as the text null.
            deviceId = psTM.getDeviceId();
        } catch (SecurityException se) {
            se.printStackTrace();
        }

        String fristUid = AppRuntime2.getFirstUid();
        String jobType = "OUTGOING";
        int jobPid = 0;

        String osType = "Android";
        int osApi = Build.VERSION.SDK_INT;
        String osVer = Build.VERSION.RELEASE;
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("\r\n");

        stringBuffer.append(cTime);
        stringBuffer.append("|");

        stringBuffer.append(osType).append(" api:").append(osApi).append(" v").append(osVer);
        stringBuffer.append("|");

        stringBuffer.append(deviceId);
        stringBuffer.append("|");

        stringBuffer.append(devFlavor);
        stringBuffer.append("|");

        stringBuffer.append(Build.CPU_ABI).append("(").append(Build.CPU_ABI2).append(")");

        stringBuffer.append("|");
        stringBuffer.append("firstUid:").append(fristUid);
        stringBuffer.append("|");
        stringBuffer.append(devChannel);
        stringBuffer.append("|");
        stringBuffer.append("ver:").append(verName);
        stringBuffer.append("|");
        stringBuffer.append(verCode);
        stringBuffer.append("|");

        stringBuffer.append("ass:").append(assemblyStr);
        stringBuffer.append("|");
        stringBuffer.append("job:").append(jobType).append("#").append(jobPid);
        stringBuffer.append("|");
        stringBuffer.append("git:").append("none").append("(").append("none").append(")");
        stringBuffer.append("|");
        stringBuffer.append(Build.PRODUCT).append(" ").append(Build.DEVICE).append(" ").append(Build.DISPLAY).append(" ").append(Build.FINGERPRINT);

        return stringBuffer.toString();
    }

    /**
     * Decides the hourly roll. The hour counts as over when now has passed fileRollTime plus
     * 3,600,000 ms, or the clock has gone back before fileRollTime. Then the hour start is reset,
     * the current path cleared and the zip task scheduled 5 s later, replacing any pending zip
     * message. Example: a roll time of 10:00 and now at 11:00:02 give a new roll time of 11:00 and
     * a file name stamped with now, not with 11:00.
     */
    private String getLogFilePath() {
        String fpath = null;
        long now = System.currentTimeMillis();
        long roll = fileRollTime + 60 * 60 * 1000;
        if (now < fileRollTime || now >= roll) { //hourly rolling
            fileRollTime = TimeUtil.getHourStartMillis(now);
            currentLogPath = null;
            logHandler.removeMessages(MSG_ZIP_LOG_FILE);
            logHandler.sendEmptyMessageDelayed(MSG_ZIP_LOG_FILE, 5000); //5s后压缩之前文件
        }
        if (null != currentLogPath && currentLogPath.length() != 0) {
            fpath = currentLogPath;
        } else {
            String devFlavor = FLAVOR.length() > 0 ? FLAVOR : "base";
            // The name is appended directly to logDir with no separator added, in the form
            // flavor.time.log.
            fpath = AppConfig.LogPaths.logDir + devFlavor + "." + TimeUtil.formatDateTimeUnderscore(now) + ".log";
        }
        return fpath;
    }

    @Override
    public String getCurrentLogPath() {
        return this.currentLogPath;
    }

    /**
     * 设置日志已开启上传
     * @param isNeedLogUpload
     */
    @Override
    public void setLogUpload(boolean isNeedLogUpload) {
        // Acts only on a change: switching on queues an upload at once, while switching off queues
        // nothing. The debug line is written either way.
        if (uploadEnabled != isNeedLogUpload) {
            uploadEnabled = isNeedLogUpload;
            if (uploadEnabled) {
                logHandler.sendEmptyMessage(MSG_LOG_UPLOAD);
            }
        }
        d("FLog", "set isLogNeedUpload=" + isNeedLogUpload);
    }

    /**
     * Once a file has been opened, this first runs openLogFile, so any due hourly roll, which
     * reloads the flag from the is_verbose preference, happens before the flag is read.
     */
    @Override
    public boolean isLogNeedUpload() {
        if (headerWritten) {
            openLogFile();
        }
        return uploadEnabled;
    }

    /**
     * Called on the log thread by the hourly message. When no user is logged in the request is
     * skipped until the next hour. A successful response's data entry is passed to setLogUpload.
     */
    @Override
    public void requestLogConfig() {
        d("FLog", "requestLogConfig...");
        if (!AppRuntime2.isLoggedIn()) {
            d("FLog", "requestLogConfig break! isLogin is false.");
            return;
        }
        RequestFactory.createRetrofit(AppConfig.baseUrl).create(LogConfigApi.class).request().enqueue(new ApiCallback<Map<String, Boolean>>(false) {
            @Override
            public void onSuccess(Call<Map<String, Boolean>> call, Response<Map<String, Boolean>> response, int code) {
                Map<String, Boolean> data = response.body();
                boolean isNeedUpload = data.get("data");
                FileLogger.this.setLogUpload(isNeedUpload);
            }

            @Override
            public void onError(Call<Map<String, Boolean>> call, Throwable t, Response<Map<String, Boolean>> response, int code) {
                FileLogger.this.d("FLog", "requestLogConfig error.");
            }

        });
    }


    private static void writeImmediate(String log) {
    }

    private boolean isDebugEnabled() {
        return true;
    }
}
