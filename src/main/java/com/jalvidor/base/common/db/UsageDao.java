/*
 * Keeps unsent usage per user and day in its own SQLite file. buildSession turns an
 * UpdateUploadData into that day's SessionLength, adding the seconds already stored for the day.
 * saveUpdate writes the data's sessionLength back in place of the day's row, so the seconds add up
 * across calls when the caller puts buildSession's result into sessionLength first.
 * queryOldSessions lists a user's rows by date and clearUser deletes them. Every method is
 * synchronized on the instance, so calls on one UsageDao do not interleave.
 */
package com.jalvidor.base.common.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.jalvidor.base.common.db.model.SessionLength;
import com.jalvidor.base.common.util.UpdateUploadData;
import com.jalvidor.lib.base.BaseApplication;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The usage sessions that could not be uploaded yet: one row per user and day, holding the
 * seconds spent in the app that day and the last active time.
 */
public class UsageDao {

    private static final String TABLE = "session_length";

    private static class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            super(context, "usage.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (user_id TEXT NOT NULL, statistics_date TEXT NOT NULL,"
                    + " statistics_date_long INTEGER, stay_time INTEGER, PRIMARY KEY (user_id, statistics_date))");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /**
     * BaseApplication.getInstance() must already return the application when a UsageDao is
     * created.
     */
    private final Helper helper = new Helper(BaseApplication.getInstance());

    public synchronized List<SessionLength> queryOldSessions(String userId) {
        List<SessionLength> list = new ArrayList<>();
        // Sorted by the "yyyy-MM-dd" text, which orders the same way as the dates.
        Cursor cursor = helper.getReadableDatabase().query(TABLE, null, "user_id = ?", new String[]{userId}, null, null, "statistics_date");
        try {
            while (cursor.moveToNext()) {
                SessionLength session = new SessionLength();
                session.user_id = cursor.getString(cursor.getColumnIndex("user_id"));
                session.statistics_date = cursor.getString(cursor.getColumnIndex("statistics_date"));
                session.statistics_date_long = cursor.getLong(cursor.getColumnIndex("statistics_date_long"));
                session.stay_time = cursor.getLong(cursor.getColumnIndex("stay_time"));
                // last_active_time has no column; it is rebuilt from statistics_date_long, the
                // time last saved for that day, formatted in the default locale.
                session.last_active_time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(session.statistics_date_long));
                list.add(session);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * The session of the data's day: the stored seconds of that day plus the data's. Null without
     * a user.
     */
    public synchronized SessionLength buildSession(UpdateUploadData data) {
        // Without a user id nothing is built; TextUtils.isEmpty treats null and "" alike.
        if (TextUtils.isEmpty(data.userId)) {
            return null;
        }
        SessionLength session = new SessionLength();
        session.user_id = data.userId;
        // The key is the local calendar day of timeActive, written with Locale.US so its digits
        // match the stored keys whatever the device language.
        session.statistics_date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(data.timeActive));
        // Holds the newest active time, which replaces the stored one when saved.
        session.statistics_date_long = data.timeActive;
        session.stay_time = data.stayTime;
        Cursor cursor = helper.getReadableDatabase().query(TABLE, new String[]{"stay_time"}, "user_id = ? AND statistics_date = ?",
                new String[]{session.user_id, session.statistics_date}, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                // Adds the stored seconds: with 120 stored and stayTime 30 the session holds 150;
                // with no row it keeps the 30.
                session.stay_time += cursor.getLong(0);
            }
        } finally {
            cursor.close();
        }
        return session;
    }

    public synchronized void saveUpdate(UpdateUploadData data) {
        // Writes data.sessionLength, not the data's other fields; it must be set, or this throws
        // NullPointerException.
        SessionLength session = data.sessionLength;
        ContentValues values = new ContentValues();
        values.put("user_id", session.user_id);
        values.put("statistics_date", session.statistics_date);
        values.put("statistics_date_long", session.statistics_date_long);
        values.put("stay_time", session.stay_time);
        // Replaces on the (user_id, statistics_date) key, so the row takes the total from
        // buildSession instead of adding to it again.
        helper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public synchronized void clearUser(String userId) {
        // Deletes all of the user's days at once.
        helper.getWritableDatabase().delete(TABLE, "user_id = ?", new String[]{userId});
    }
}
