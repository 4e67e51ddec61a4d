/*
 * Queries MediaStore for the path of each external image, newest modified first, and groups the
 * paths into PhotoEn folders keyed by parent directory path. classify must run before
 * getClassifiedPhotos holds anything, and each call starts from an empty map. The LinkedHashMap
 * keeps folders in first-seen order, so the folder with the newest image comes first.
 */
package com.jalvidor.base.thirdpart.album;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads the device's images from MediaStore and groups them by the folder that holds them.
 */
public class PhotoClassify {

    private final ContentResolver resolver;
    private final Map<String, PhotoEn> folders = new LinkedHashMap<String, PhotoEn>();

    public PhotoClassify(ContentResolver resolver) {
        this.resolver = resolver;
    }

    /**
     * Scans the external image store, newest first. Returns false when the store cannot be read.
     */
    public boolean classify() {
        // Cleared first, so a failed scan leaves a partial or empty result rather than the
        // previous one.
        folders.clear();
        Cursor cursor = null;
        try {
            cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA}, null, null,
                    MediaStore.Images.Media.DATE_MODIFIED + " DESC");
            // query returns null when the provider cannot be reached.
            if (cursor == null) {
                return false;
            }
            int dataIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            while (cursor.moveToNext()) {
                String path = cursor.getString(dataIndex);
                if (TextUtils.isEmpty(path)) {
                    continue;
                }
                File parent = new File(path).getParentFile();
                // Keying by absolute path keeps two folders with the same name apart. A path with
                // no parent goes under the empty key.
                String folderPath = parent == null ? "" : parent.getAbsolutePath();
                PhotoEn folder = folders.get(folderPath);
                if (folder == null) {
                    folder = new PhotoEn(parent == null ? "" : parent.getName());
                    folders.put(folderPath, folder);
                }
                folder.getImagePaths().add(path);
            }
            return true;
        } catch (RuntimeException e) {
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public Collection<PhotoEn> getClassifiedPhotos() {
        // Returns the map's live view, so a later classify changes what it holds.
        return folders.values();
    }
}
