// Stand-in for the MuPDF viewer library: the document core. It opens a PDF file, counts its pages
// with Android's PdfRenderer (or, where that cannot read the file, by counting the page objects in
// the file itself) and tells whether the file is encrypted. It cannot decrypt, so no password is
// accepted. A document raises no alerts: waitForAlert blocks until alerts stop and returns null.
package com.artifex.mupdfdemo;

import android.content.Context;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MuPDFCore {
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
    private static final int OVERLAP = 64;

    private final int pageCount;
    private boolean encrypted;
    private boolean alertsActive;

    public MuPDFCore(Context context, String path) throws Exception {
        File file = new File(path);
        if (!file.isFile()) {
            throw new FileNotFoundException(path);
        }
        int count = 0;
        try {
            ParcelFileDescriptor fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            PdfRenderer renderer = new PdfRenderer(fd);
            count = renderer.getPageCount();
            renderer.close();
        } catch (SecurityException e) {
            encrypted = true;
        } catch (Throwable e) {
            // PdfRenderer cannot read it here; the file's own page objects are counted below.
        }
        pageCount = count > 0 ? count : scanPages(file);
    }

    /** Counts the page objects of the file; throws when the file is no PDF. */
    private int scanPages(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            byte[] head = new byte[4];
            if (in.read(head) != 4 || !"%PDF".equals(new String(head, StandardCharsets.ISO_8859_1))) {
                throw new IOException("not a PDF file: " + file);
            }
            byte[] buffer = new byte[64 * 1024];
            String carry = "";
            int pages = 0;
            int read;
            while ((read = in.read(buffer)) > 0) {
                String text = carry + new String(buffer, 0, read, StandardCharsets.ISO_8859_1);
                // Matches that start in the last OVERLAP characters are counted with the next part.
                int boundary = Math.max(text.length() - OVERLAP, 0);
                Matcher matcher = PAGE.matcher(text);
                while (matcher.find() && matcher.start() < boundary) {
                    pages++;
                }
                encrypted |= text.contains("/Encrypt");
                carry = text.substring(boundary);
            }
            Matcher matcher = PAGE.matcher(carry);
            while (matcher.find()) {
                pages++;
            }
            return pages;
        } finally {
            in.close();
        }
    }

    public boolean needsPassword() {
        return encrypted;
    }

    public boolean authenticatePassword(String password) {
        return false;
    }

    public int countPages() {
        return pageCount;
    }

    public synchronized void startAlerts() {
        alertsActive = true;
    }

    public synchronized void stopAlerts() {
        alertsActive = false;
        notifyAll();
    }

    public synchronized MuPDFAlert waitForAlert() {
        try {
            while (alertsActive) {
                wait();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return null;
    }

    public void replyToAlert(MuPDFAlert alert) {
    }

    public void onDestroy() {
        stopAlerts();
    }
}
