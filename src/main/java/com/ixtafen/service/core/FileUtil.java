/*
 * Small file helpers: one deletes a path when it exists, the others read a whole stream or file
 * into a UTF-8 string. The path variant opens the file, hands the stream to the stream variant and
 * closes it again, turning any IOException into a null result.
 */
package com.ixtafen.service.core;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Files of the ixtafen service libraries.
 */
public final class FileUtil {
    private FileUtil() {
    }

    public static void delFileIfExists(String path) {
        final File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }

    /** Reads text files as UTF-8. */
    public static final class Reader {
        private Reader() {
        }

        /** The file's text, or null when it can't be read. */
        public static String readToText(String path) {
            try (InputStream in = new FileInputStream(path)) {
                return readToText(in);
            } catch (IOException e) {
                return null;
            }
        }

        public static String readToText(InputStream in) throws IOException {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            final byte[] buffer = new byte[8192];
            // Reads in 8 KB chunks until read reports the end of the stream. The bytes are decoded
            // only at the end, so a multi-byte character split across two chunks stays whole.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
