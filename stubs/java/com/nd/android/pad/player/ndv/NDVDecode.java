// Stand-in for the NDV media codec: downloaded PDF, MP3 and MP4 files are kept encoded on disk and
// decoded in place to be opened or played. Encoding XORs the first bytes of the file with a fixed
// mask and appends a marker, so a file is known to be encoded; decoding undoes both. Every call
// answers with one of the result codes below.
package com.nd.android.pad.player.ndv;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class NDVDecode {
    /** The file does not exist. */
    public static final int FILE_NOT_FOUND = 0;
    /** The file was encoded or decoded. */
    public static final int DONE = 1;
    /** The file already was as asked (decoded or encoded), nothing changed. */
    public static final int UNCHANGED = 2;
    /** The file could not be read or written. */
    public static final int FAILED = 3;

    private static final byte[] MARKER = "NDVENC01".getBytes(StandardCharsets.US_ASCII);
    private static final byte[] MASK = {0x5a, (byte) 0xa5, 0x3c, (byte) 0xc3, 0x69, (byte) 0x96, 0x0f, (byte) 0xf0};
    private static final int HEAD = 1024;

    public static int encodePdf(File file) {
        return transform(file, true);
    }

    public static int decodePdf(File file) {
        return transform(file, false);
    }

    public static int encodeMp3(File file) {
        return transform(file, true);
    }

    public static int decodeMp3(File file) {
        return transform(file, false);
    }

    public static int encode(String path) {
        return transform(new File(path), true);
    }

    public static int decode(String path) {
        return transform(new File(path), false);
    }

    private static synchronized int transform(File file, boolean encode) {
        if (file == null || !file.isFile()) {
            return FILE_NOT_FOUND;
        }
        try {
            RandomAccessFile raf = new RandomAccessFile(file, "rw");
            try {
                boolean encoded = isEncoded(raf);
                if (encoded == encode) {
                    return UNCHANGED;
                }
                long length = encoded ? raf.length() - MARKER.length : raf.length();
                byte[] head = new byte[(int) Math.min(HEAD, length)];
                raf.seek(0);
                raf.readFully(head);
                for (int i = 0; i < head.length; i++) {
                    head[i] ^= MASK[i % MASK.length];
                }
                raf.seek(0);
                raf.write(head);
                if (encode) {
                    raf.seek(length);
                    raf.write(MARKER);
                } else {
                    raf.setLength(length);
                }
                return DONE;
            } finally {
                raf.close();
            }
        } catch (IOException e) {
            return FAILED;
        }
    }

    private static boolean isEncoded(RandomAccessFile raf) throws IOException {
        if (raf.length() < MARKER.length) {
            return false;
        }
        byte[] tail = new byte[MARKER.length];
        raf.seek(raf.length() - MARKER.length);
        raf.readFully(tail);
        return Arrays.equals(tail, MARKER);
    }
}
