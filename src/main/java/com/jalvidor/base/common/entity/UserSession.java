/*
 * Keeps one signed-in user in a static field, loaded lazily from a JSON string in global
 * preferences and written back whole on update. getInstance and updateUserBean are static
 * synchronized, so they lock on the class and never interleave. fromJson turns empty or malformed
 * JSON into null. getInstance replaces that null with an empty session, and
 * getUserIdDirectFromJson replaces it with "0".
 */
package com.jalvidor.base.common.entity;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.jalvidor.base.base.BaseEntity;
import com.jalvidor.base.common.util.PrefsHelper;

/**
 * The signed-in user. Kept as JSON under the global pref "UserBean"; getInstance reads it once and
 * updateUserBean replaces it.
 */
public class UserSession extends BaseEntity {
    private static final String KEY_USER_BEAN = "UserBean";
    /**
     * The cached session; once it is set, getInstance no longer reads preferences, so only
     * updateUserBean changes what it returns.
     */
    private static UserSession current;

    public String user_id;
    public String account_code;
    public String person_name;
    public String header_url;
    public String personal_signature;
    public int level;
    public String level_name;
    public String next_level_name;
    public long exp;
    public long max_exp;
    public long gold_coin;
    public double credit;
    public double max_credit;
    public boolean credit_status;
    public int un_read_like_notice_count;
    public int un_read_comment_notice_count;

    /**
     * Never returns null: with no saved user an empty session comes back.
     */
    public static synchronized UserSession getInstance(Context context) {
        if (current == null) {
            current = fromJson(PrefsHelper.getInstance().getGlobalString(KEY_USER_BEAN));
            if (current == null) {
                current = new UserSession();
            }
        }
        return current;
    }

    /**
     * Makes the given session the current one and saves it.
     */
    public static synchronized void updateUserBean(UserSession session) {
        current = session;
        // A null session is saved as an empty string, which fromJson reads as no user, so a later
        // fresh load yields an empty session.
        PrefsHelper.getInstance().putGlobalString(KEY_USER_BEAN, session == null ? "" : new Gson().toJson(session)).commit();
    }

    /**
     * user_id of a saved "UserBean" JSON, or "0" when there is none.
     */
    public static String getUserIdDirectFromJson(String json) {
        UserSession session = fromJson(json);
        // For example, JSON with user_id "" or without user_id gives "0", and so does malformed
        // JSON.
        return session == null || TextUtils.isEmpty(session.user_id) ? "0" : session.user_id;
    }

    private static UserSession fromJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new Gson().fromJson(json, UserSession.class);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    public String getPersonId() {
        return user_id;
    }

    public String getPersonName() {
        return person_name;
    }

    public String getHeaderUrl() {
        return header_url;
    }

    public void setHeaderUrl(String header_url) {
        this.header_url = header_url;
    }

    public String getLevelName() {
        return level_name;
    }

    public long getExp() {
        return exp;
    }

    public long getMax_exp() {
        return max_exp;
    }

    public long getGoldCoin() {
        return gold_coin;
    }

    /**
     * Takes an int, which is widened to the long field.
     */
    public void setGoldCoin(int gold_coin) {
        this.gold_coin = gold_coin;
    }
}
