package com.jalvidor.lib.util.sdCard;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.jalvidor.lib.R;
import com.jalvidor.lib.util.ToastUtil;

/**
 * Checks on the storage the app writes to (see {@link MultiCard}).
 */
public final class StorageUtil {

    private static final long MB = 1024L * 1024L;

    private StorageUtil() {
    }

    public static boolean isSDcardExist(Context context) {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * True when the app's storage has less free space than needMb plus reserveMb megabytes; then,
     * if showTip, a toast says so.
     */
    public static boolean lacksSpaceForWrite(Context context, int needMb, int reserveMb, boolean showTip) {
        StatFs stat = new StatFs(MultiCard.getInstance(context).getRootDir());
        boolean noSpace = stat.getAvailableBytes() < (needMb + reserveMb) * MB;
        if (noSpace && showTip) {
            ToastUtil.showToast(context, R.string.lib_storage_no_space);
        }
        return noSpace;
    }

    /**
     * The path for a file named fileName in the app's root storage folder.
     */
    public static String getWritePathIgnoreError(Context context, String fileName) {
        return MultiCard.getInstance(context).getRootDir() + fileName;
    }
}
