package com.jalvidor.lib.util;

import com.jalvidor.lib.log.FLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Packs files into zip archives; failures are logged, not thrown.
 */
public final class ZipUtil {

    private static final String TAG = "ZipUtil";

    private ZipUtil() {
    }

    /**
     * Zips one file into out. Returns the size of the zip, or -1 when zipping failed.
     */
    public static long createFileToZip(File in, File out) {
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(out))) {
            addEntry(zos, in);
        } catch (IOException e) {
            FLog.e(TAG, e, "zip " + in.getAbsolutePath() + " fail");
            out.delete();
            return -1;
        }
        return out.length();
    }

    /**
     * Zips the files side by side into zipPath. Returns the zip, or null when zipping failed.
     */
    public static File createZipFile(List<File> files, String zipPath) {
        File zip = new File(zipPath);
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip))) {
            for (File file : files) {
                addEntry(zos, file);
            }
        } catch (IOException e) {
            FLog.e(TAG, e, "zip to " + zipPath + " fail");
            zip.delete();
            return null;
        }
        return zip;
    }

    private static void addEntry(ZipOutputStream zos, File file) throws IOException {
        zos.putNextEntry(new ZipEntry(file.getName()));
        try (InputStream is = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = is.read(buffer)) != -1) {
                zos.write(buffer, 0, len);
            }
        }
        zos.closeEntry();
    }
}
