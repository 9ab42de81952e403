/*
 * Turns Serializable objects into text and back: Java serialization produces bytes, and each byte
 * becomes two letters from 'a' to 'p', one per 4-bit half, while decoding reverses both steps. A
 * null object encodes to the empty string, and null or empty input decodes to null.
 */
package com.weldaza.fma.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class HexSerializer {
    public static String serializeToHex(Serializable object) throws IOException {
        if (object == null) {
            return "";
        }

        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        ObjectOutputStream objectOut = new ObjectOutputStream(bout);
        objectOut.writeObject(object);
        // Closing flushes the object stream, so bout holds the complete serialized data before
        // toByteArray is called.
        objectOut.close();

        return bytesToHex(bout.toByteArray());
    }

    public static Object deserializeFromHex(String hex) throws IOException, ClassNotFoundException {
        if (hex == null || hex.length() == 0) {
            return null;
        }

        ByteArrayInputStream bin = new ByteArrayInputStream(hexToBytes(hex));
        ObjectInputStream objectIn = new ObjectInputStream(bin);
        return objectIn.readObject();
    }

    public static String bytesToHex(byte[] data) {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < data.length; i++) {
            // Negative bytes sign-extend under >> 4, and & 0xF keeps only the high nibble; for
            // example 0x3C gives 'a'+3 = 'd', then 'a'+12 = 'm'.
            buf.append((char) (((data[i] >> 4) & 0xF) + ('a')));
            buf.append((char) (((data[i]) & 0xF) + ('a')));
        }
        return buf.toString();
    }


    public static byte[] hexToBytes(String str) {
        byte[] bytes = new byte[str.length() / 2];
        for (int i = 0; i < str.length(); i+=2) {
            char c = str.charAt(i);
            // Rebuilds a byte from a letter pair: "dm" gives 3 << 4 = 48, then += 12 gives 60
            // (0x3C), and the compound += narrows back to byte. With odd-length input, charAt(i+1)
            // throws.
            bytes[i/2] = (byte) ((c - 'a') << 4);
            c = str.charAt(i+1);
            bytes[i/2] += (c - 'a');
        }
        return bytes;
    }
}
