/*
 * Reads a whole file into a byte array, returning null when opening or reading fails.
 */
package com.weldaza.fma.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileBytesReader {
    public static byte[] readFileBytes(File file) {
        byte[] bytes = null;
        InputStream is = null;

        try {
            is = new FileInputStream(file);
            bytes = new byte[(int) file.length()];
            // An empty file gives an empty array, since reading into zero bytes returns 0, not -1.
            if (is.read(bytes) == -1) {
                bytes = null;
            }

            is.close();

        } catch (IOException e) {
            bytes = null;
        } finally {
            // Closes the stream when an exception skipped the close above.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignored) {
                    // Ignore it
                }
            }
        }

        return bytes;
    }
}
