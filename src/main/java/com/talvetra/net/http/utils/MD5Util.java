/*
 * Computes MD5 digests as hex: of a string's UTF-8 bytes, in lower or upper case, or of a file's
 * contents read in 8 KB chunks, in lower case. Each byte becomes two digits, so every result is 32
 * characters.
 */
package com.talvetra.net.http.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

    /** Lower-case hex MD5 of the UTF-8 text. */
    public static String Md5(String text) {
        return toHex(digest(text.getBytes(StandardCharsets.UTF_8)), "%02x");
    }

    /** Upper-case hex MD5 of the UTF-8 text: the form passwords travel in. */
    public static String encryptMD5ToString(String text) {
        // Null yields "" here, whereas Md5 calls getBytes directly and would throw on null.
        if (text == null) {
            return "";
        }
        return toHex(digest(text.getBytes(StandardCharsets.UTF_8)), "%02X");
    }

    public static String getFileMD5String(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int n;
            // Loops while read returns a positive count; -1 marks the end of the file.
            while ((n = in.read(buffer)) > 0) {
                md.update(buffer, 0, n);
            }
            return toHex(md.digest(), "%02x");
        } catch (NoSuchAlgorithmException e) {
            // Rethrown unchecked so the signature declares only IOException; Java platforms are
            // required to provide MD5.
            throw new IllegalStateException(e);
        }
    }

    private static byte[] digest(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes, String format) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Formatter treats a negative byte as unsigned, e.g. byte -1 gives "ff" (or "FF") and
            // 10 gives "0a".
            sb.append(String.format(format, b));
        }
        return sb.toString();
    }
}
