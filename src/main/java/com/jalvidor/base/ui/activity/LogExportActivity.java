/*
 * Lets the user pick a range of hours, gathers the hourly log files in that range, zips them on a
 * background thread and offers the zip through a share chooser. A click on the export button
 * checks both hour fields and the external storage state, then collects the matching files on the
 * UI thread. It posts them as message 1 to workerHandler. The worker builds the zip and posts
 * message 2 back to uiHandler, with the zip file or with no object on failure. Both handlers share
 * the one handleMessage, so the message code alone decides which step runs and on which thread.
 */
package com.jalvidor.base.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.AndroidRuntimeException;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvidor.base.R;
import com.jalvidor.base.base.AppRuntime2;
import com.jalvidor.base.common.AppConfig;
import com.jalvidor.base.common.util.PrefsHelper;
import com.jalvidor.base.common.util.TimeUtil;
import com.jalvidor.lib.util.ZipUtil;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.LinkedList;

/**
 * 导出日志
 */

public class LogExportActivity extends TitlebarActivity implements Handler.Callback, View.OnClickListener {
    /**
     * Worker thread for zipping; it is started in onCreate before its looper is used and quit in
     * onDestroy.
     */
    private HandlerThread logThread = new HandlerThread("logExport");

    /**
     * Bound to logThread's looper, so message 1 (zipping) runs off the UI thread.
     */
    private Handler workerHandler;
    /**
     * Bound to the main looper, so message 2 (dismiss progress and share) runs on the UI thread.
     */
    private Handler uiHandler;

    /**
     * Parses the hour fields; parseHourToMillis also requires the text to match TimeUtil's own
     * formatting.
     */
    private SimpleDateFormat hourFormat = new SimpleDateFormat("yyyy-MM-dd_HH");

    private EditText startHourEdit;
    private EditText endHourEdit;

    public static void start(Context context){
        context.startActivity(new Intent(context, LogExportActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logThread.start();
        // The hours are read in the log files' zone (TimeUtil's GMT+8), so they match the names.
        hourFormat.setTimeZone(TimeUtil.calendar.getTimeZone());
        // getLooper waits until the started thread has made its looper, so this must follow
        // logThread.start().
        workerHandler = new Handler(logThread.getLooper(), this);
        uiHandler = new Handler(this);
        setContentView(R.layout.log_export_activity);
        setTitle("日志导出(仅非外发版本可见)");
        leftButton.setFocusable(true);
        leftButton.setFocusableInTouchMode(true);
        leftButton.requestFocus();

        TextView exportBtn = (TextView)findViewById(R.id.start_export);
        exportBtn.setOnClickListener(this);

        startHourEdit = (EditText)findViewById(R.id.editStartHour);
        endHourEdit = (EditText)findViewById(R.id.editEndHour);
        // Both fields start with the current time in the TimeUtil form that also names the log
        // files, so an untouched export asks for the file of a single hour.
        String time = TimeUtil.formatDateTimeUnderscore(System.currentTimeMillis());
        startHourEdit.setText(time);
        endHourEdit.setText(time);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.start_export:
                String startHourText = startHourEdit.getText().toString();
                // Typing "crash" in any letter case into the start field throws on purpose instead
                // of exporting.
                if("crash".equalsIgnoreCase(startHourText)){
                    throw new AndroidRuntimeException("Crash for Test");
                }

                // parseStartHour returns 0 for bad text and has already shown the error toast, so
                // the click just stops.
                long startTime = parseStartHour(startHourText);
                if(startTime == 0)break;
                long endTime = parseStartHour(endHourEdit.getText().toString());
                if(endTime == 0)break;

                // For example, a start of 2016-01-01_05 and an end of 2016-01-01_03 are rejected
                // here, and the start field is marked with ⓧ so it no longer parses until the mark
                // is removed.
                if(startTime>endTime){
                    Toast.makeText(this, "起始时间不能比终止时间大。", Toast.LENGTH_LONG).show();
                    startHourEdit.append("ⓧ");
                    break;
                }

                String sdState = Environment.getExternalStorageState();
                if(!Environment.MEDIA_MOUNTED.equals(sdState)){
                    Toast.makeText(this, "当前SDCard不可用。", Toast.LENGTH_LONG).show();
                    break;
                }

                // The file lookup happens here on the UI thread; only the zipping is handed to the
                // worker.
                LinkedList<File> logs = collectLogFiles(startTime, endTime);
                if(logs == null || logs.size()==0){
                    Toast.makeText(this, "找不到日志文件。", Toast.LENGTH_LONG).show();
                    break;
                }

                showProgress("正在创建压缩文件...");
                // The message carries the file list to handleMessage case 1 on logThread.
                Message m = Message.obtain();
                m.what = 1;
                m.obj = logs;
                workerHandler.sendMessage(m);
                break;
        }
    }

    /**
     * Steps one hour at a time from startTime through endTime, both included, and keeps each
     * expected file that exists and is not empty. For example, 10:00 to 12:00 checks three names,
     * for hours 10, 11 and 12. Returns null only when start is after end, and an empty list when
     * no file is found.
     */
    private LinkedList<File> collectLogFiles(long startTime, long endTime) {
        long time = startTime;
        if(time > endTime) return null;

        LinkedList<File> logs = new LinkedList<>();
        // The literal "DEMO" is not empty, so the prefix is always "DEMO".
        String prefix = "DEMO".length()>0?"DEMO":"base";

        // one log file per hour
        do{
            String timeText = TimeUtil.formatDateTimeUnderscore(time);
            // The name is logDir + prefix + "." + hour text + ".log", the same hour text the
            // fields use.
            String logFileName = AppConfig.LogPaths.logDir+prefix+"."+timeText+".log";
            File file = new File(logFileName);
            if(file.isFile()&&file.exists()&&file.length()>0){
                logs.add(file);
            }

            time += 60*60*1000;
        }while(time<=endTime);

        return logs;
    }


    /**
     * Used for both the start and the end field, but on failure the ⓧ mark always goes on the
     * start field; 0 means the text was rejected.
     */
    private long parseStartHour(String text) {
        if(text == null) return 0;

       long startTime = parseHourToMillis(text);
        if (startTime == 0) {
            startHourEdit.append("ⓧ");
            Toast.makeText(this, "请按 2016-01-01_01 的格式输入正确的时间。", Toast.LENGTH_LONG).show();
            return 0;
        }

        return startTime;
    }

    /**
     * Returns 0 as the failure value. A ParseException leaves time at 0, whose formatted text
     * cannot equal the input. Text that parses leniently but is not in the exact form is also
     * rejected when formatted back: "2016-1-1_1" parses, becomes "2016-01-01_01", differs from the
     * input and so gives 0.
     */
    private long parseHourToMillis(String hour) {
        long time = 0;

        try {
            time = hourFormat.parse(hour).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        String newStartTimeText = TimeUtil.formatDateTimeUnderscore(time);
        return newStartTimeText.equals(hour)?time:0;
    }

    /**
     * Case 1 runs on logThread and case 2 runs on the UI thread, chosen by the handler that sent
     * the message. Returning false reports the message as not consumed.
     */
    @Override
    public boolean handleMessage(Message msg) {

        switch (msg.what){
            case 1:
                if(msg.obj instanceof LinkedList){
                    LinkedList<File> logs = (LinkedList<File>)msg.obj;
                    String startTime = startHourEdit.getText().toString();
                    String endTime = endHourEdit.getText().toString();
                    // The zip name joins the app label, the stored tenantCode, the runtime label
                    // and the two field texts with dots, and the zip is written into the log
                    // directory.
                    String fileName = AppConfig.getAppLabel()+"."+PrefsHelper.getInstance().getGlobalString("tenantCode")+"."+AppRuntime2.getRuntimeLabel()+"."+startTime+"."+endTime+".zip";
                    File zip = ZipUtil.createZipFile(logs, AppConfig.LogPaths.logDir+fileName);
                    Message result = Message.obtain();
                    result.what = 2;
                    // On failure obj stays null, and case 2 reads that as "zip not created".
                    if(zip!=null) {
                        result.obj = zip;
                    }
                    uiHandler.sendMessage(result);
                }

                break;
            case 2:
                // The progress shown in onClick is dismissed first, whatever the result.
                dismissProgress();

                // no obj means the zip file could not be created
                if(msg.obj == null || msg.obj instanceof File){
                    File zip = (File)msg.obj;
                    if(zip==null){
                        Toast.makeText(this, "压缩文件创建失败。",Toast.LENGTH_LONG).show();
                        break;
                    }

                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("*/*");
                    // The zip is attached as a file URI with a wildcard MIME type, and the chooser
                    // uses the screen title.
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(zip));
                    startActivity(Intent.createChooser(shareIntent, getTitle()));
                }
                break;
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the worker's looper; messages still queued there are not handled.
        logThread.quit();
    }

}
