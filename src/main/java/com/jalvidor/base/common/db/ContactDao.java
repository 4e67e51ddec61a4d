/*
 * Keeps recently picked contacts in its own SQLite file, keyed by owner and contact so each owner
 * has at most one row per contact. saveRecentContact replaces that row on conflict, and
 * getRecentContacts reads one owner's rows sorted by last_contact_time, so the order follows the
 * times callers pass in.
 */
package com.jalvidor.base.common.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalvidor.base.ui.moment.entity.RecentContact;

import java.util.ArrayList;
import java.util.List;

/**
 * The contacts each user picked lately: one row per owner and contact, newest first.
 */
public class ContactDao {

    private static final String TABLE = "recent_contact";

    private static class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            // Schema version 1; onUpgrade does nothing, so raising the version alone leaves the
            // old table as it is.
            super(context, "contact.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (owner_id TEXT NOT NULL, user_id TEXT NOT NULL, user_name TEXT, dept_name TEXT,"
                    + " header_url TEXT, last_contact_time INTEGER, PRIMARY KEY (owner_id, user_id))");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    private final Helper helper;

    public ContactDao(Context context) {
        // The application context keeps the helper from holding on to an activity.
        helper = new Helper(context.getApplicationContext());
    }

    /**
     * Adds the contact, or moves it to the front with its new details.
     */
    public void saveRecentContact(RecentContact contact) {
        ContentValues values = new ContentValues();
        values.put("owner_id", contact.getOwnerId());
        values.put("user_id", contact.getUserId());
        values.put("user_name", contact.getUserName());
        values.put("dept_name", contact.getDeptName());
        values.put("header_url", contact.getHeaderImageUrl());
        values.put("last_contact_time", contact.getLastContactTime());
        // CONFLICT_REPLACE deletes the row with the same owner_id and user_id and inserts this
        // one, so a repeated contact keeps one row with the new time and details.
        helper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public List<RecentContact> getRecentContacts(String ownerId) {
        List<RecentContact> list = new ArrayList<>();
        // Rows sort by the stored time only; contacts with equal times come back in no set order.
        Cursor cursor = helper.getReadableDatabase().query(TABLE, null, "owner_id = ?", new String[]{ownerId}, null, null, "last_contact_time DESC");
        try {
            while (cursor.moveToNext()) {
                RecentContact contact = new RecentContact();
                // owner_id comes from the argument, which the query already matched.
                contact.setOwnerId(ownerId);
                contact.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));
                contact.setUserName(cursor.getString(cursor.getColumnIndex("user_name")));
                contact.setDeptName(cursor.getString(cursor.getColumnIndex("dept_name")));
                contact.setHeaderImageUrl(cursor.getString(cursor.getColumnIndex("header_url")));
                contact.setLastContactTime(cursor.getLong(cursor.getColumnIndex("last_contact_time")));
                list.add(contact);
            }
        } finally {
            // Closed in finally, so the cursor is released even when a read throws.
            cursor.close();
        }
        return list;
    }
}
