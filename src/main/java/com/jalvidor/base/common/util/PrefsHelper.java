/*
 * Keeps two SharedPreferences files behind a lazily built singleton: a global file, and a per-user
 * file chosen from the current user id. The constructor opens the global file, reads the logged-in
 * user id from the JSON stored there under "UserBean", and passes it to setUserId, which picks the
 * user file through switchPrefs. The typed put methods only stage values in the matching editor,
 * and nothing reaches storage until commit or apply, which flush both editors. All state is
 * static, so every caller shares the same files and the same pending edits.
 */
package com.jalvidor.base.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.jalvidor.base.common.entity.UserSession;
import com.jalvidor.lib.base.BaseApplication;

/**
 * 两套SharedPreferences：按 tenant 和 userId 区分的用户SP，和不区分登录账号的全局SP（SP_ShareData）。
 * <p>
 * 没有登录用户时，用户SP即为全局SP。
 */
public class PrefsHelper {
    private static final String TAG = PrefsHelper.class.getSimpleName();
    private static SharedPreferences userPrefs;
    private static SharedPreferences.Editor userEditor;
    private static SharedPreferences globalPrefs;
    private static SharedPreferences.Editor globalEditor;
    /**
     * A userId of "0" means no logged-in user; setUserId resets tenant to "NWU", while
     * defaultTenant names the global file "SP_ShareData".
     */
    private static String defaultTenant = "SP", userId = "0", tenant = "NWU";
    /**
     * Volatile, so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile PrefsHelper instance;

    private PrefsHelper(Context context) {
        // Must run before the next line, which reads the stored user JSON from globalPrefs.
        initGlobalPrefs(context);

        setUserId(UserSession.getUserIdDirectFromJson(globalPrefs.getString("UserBean", "")));
    }

    private static void initGlobalPrefs(Context context) {
        globalPrefs = context.getSharedPreferences(defaultTenant + "_ShareData", Context.MODE_PRIVATE);
        globalEditor = globalPrefs.edit();
    }

    /**
     * 有登录用户时使用按 tenant 和 userId 区分的SP，否则使用全局SP
     */
    private static void switchPrefs(Context context) {
        // A real user id such as "42" selects the file "NWU_ShareData_42", while an empty id or
        // "0" falls back to the global file.
        if (!TextUtils.isEmpty(userId) && !"0".equals(userId) && !TextUtils.isEmpty(tenant)) {
            userPrefs = context.getSharedPreferences(tenant + "_ShareData" + "_" + userId, Context.MODE_PRIVATE);
            userEditor = userPrefs.edit();
        } else {
            if (globalPrefs == null || userEditor == null) { // 初始化一次
                initGlobalPrefs(context);
            }
            // Because the user prefs and editor now point at the global ones, user-scoped puts and
            // gets land in the global file, and commit then commits the same editor twice.
            userPrefs = globalPrefs;
            userEditor = globalEditor;
        }
    }

    /**
     * Replacing userEditor drops the old editor, so edits staged for the previous user are lost
     * unless commit or apply runs before this call.
     */
    public void setUserId(String userId) {
        this.userId = userId;
        tenant = "NWU";
        if (TextUtils.isEmpty(tenant) && globalPrefs != null) {
            tenant = globalPrefs.getString("SHARE_Tenant", defaultTenant);
        }
        switchPrefs(BaseApplication.getInstance());
    }

    /**
     * Uses the application context, so the singleton holds no Activity; the second null check
     * inside the lock stops two threads from building two instances.
     */
    public static PrefsHelper getInstance() {
        BaseApplication mAppApplication = BaseApplication.getInstance();
        if (instance == null) {
            synchronized (PrefsHelper.class) {
                if (instance == null) {
                    instance = new PrefsHelper(mAppApplication);
                }
            }
        }
        return instance;
    }

    /**
     * Only stages the value, which is stored and seen by getters after commit or apply; returning
     * this lets several puts be chained before one flush.
     */
    private PrefsHelper putStringIn(String key, String value, boolean fromUserPrefs) {
        if (fromUserPrefs) {
            userEditor.putString(key, value);
        } else {
            globalEditor.putString(key, value);
        }
        return this;
    }

    public PrefsHelper putString(String key, String value) {
        return putStringIn(key, value, true);
    }

    public PrefsHelper putGlobalString(String key, String value) {
        return putStringIn(key, value, false);
    }

    private String getStringFrom(String key, String dftValue, boolean fromUserPrefs) {
        // Reads go straight to the prefs objects, so values that are staged but not yet committed
        // are not returned.
        return fromUserPrefs ? userPrefs.getString(key, dftValue) : globalPrefs.getString(key, dftValue);
    }

    public String getString(String key, String dftValue) {
        return getStringFrom(key, dftValue, true);
    }

    public String getString(String key) {
        return getString(key, "");
    }

    public String getGlobalString(String key, String dftValue) {
        return getStringFrom(key, dftValue, false);
    }

    public String getGlobalString(String key) {
        return getGlobalString(key, "");
    }

    private PrefsHelper putIntIn(String key, int value, boolean fromUserPrefs) {
        if (fromUserPrefs) {
            userEditor.putInt(key, value);
        } else {
            globalEditor.putInt(key, value);
        }
        return this;
    }

    public PrefsHelper putInt(String key, int value) {
        return putIntIn(key, value, true);
    }

    private int getIntFrom(String key, int defValue, boolean fromUserPrefs) {
        return fromUserPrefs ? userPrefs.getInt(key, defValue) : globalPrefs.getInt(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return getIntFrom(key, defValue, true);
    }

    private PrefsHelper putBooleanIn(String key, boolean value, boolean fromUserPrefs) {
        if (fromUserPrefs) {
            userEditor.putBoolean(key, value);
        } else {
            globalEditor.putBoolean(key, value);
        }
        return this;
    }

    public PrefsHelper putBoolean(String key, boolean value) {
        return putBooleanIn(key, value, true);
    }

    public PrefsHelper putGlobalBoolean(String key, boolean value) {
        return putBooleanIn(key, value, false);
    }

    private boolean getBooleanFrom(String key, boolean dft, boolean fromUserPrefs) {
        return fromUserPrefs ? userPrefs.getBoolean(key, dft) : globalPrefs.getBoolean(key, dft);
    }

    public boolean getBoolean(final String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return getBooleanFrom(key, defValue, true);
    }

    public boolean getGlobalBoolean(final String key, boolean defValue) {
        return getBooleanFrom(key, defValue, false);
    }

    public boolean getGlobalBoolean(final String key) {
        return getGlobalBoolean(key, false);
    }

    private PrefsHelper putLongIn(String key, long value, boolean fromUserPrefs) {
        if (fromUserPrefs) {
            userEditor.putLong(key, value);
        } else {
            globalEditor.putLong(key, value);
        }
        return this;
    }

    public PrefsHelper putLong(String key, long value) {
        return putLongIn(key, value, true);
    }

    private long getLongFrom(String key, long dft, boolean fromUserPrefs) {
        return fromUserPrefs ? userPrefs.getLong(key, dft) : globalPrefs.getLong(key, dft);
    }

    public long getLong(String key, long defValue) {
        return getLongFrom(key, defValue, true);
    }

    /**
     * The removal is staged on the global editor only and takes effect on commit or apply.
     */
    public PrefsHelper removeGlobal(String key) {
        globalEditor.remove(key);
        return this;
    }

    public boolean commit() {
        // The && short-circuits, so if the user commit returns false the global editor is not
        // committed at all; the result is true only when both synchronous writes succeed.
        return userEditor.commit() && globalEditor.commit();
    }

    public void apply() {
        // Both editors are queued for asynchronous writing, and no result is reported.
        userEditor.apply();
        globalEditor.apply();
    }
}
