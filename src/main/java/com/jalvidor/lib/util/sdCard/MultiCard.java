package com.jalvidor.lib.util.sdCard;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * The app's root storage folder: its folder on external storage while that is mounted, else its
 * internal files folder.
 */
public final class MultiCard {

    private static MultiCard instance;

    private final Context context;

    private MultiCard(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized MultiCard getInstance(Context context) {
        if (instance == null) {
            instance = new MultiCard(context);
        }
        return instance;
    }

    /**
     * The root folder path, ending in the separator; the folder is created if missing.
     */
    public String getRootDir() {
        File dir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = context.getExternalFilesDir(null);
        }
        if (dir == null) {
            dir = context.getFilesDir();
        }
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }
}
