/*
 * Encrypts and decrypts byte arrays and files under keys derived on each call, and holds no
 * per-instance state. The four public methods wrap their data in streams and pass it to
 * encryptStream or decryptStream. Both of those start from deriveKeys and feed the HMAC in the
 * same order: the IV first, then the ciphertext bytes as they pass through. Byte-array calls
 * report failure as null or as InvalidMessageException, while file calls return false and delete
 * the destination.
 */
package com.talvetra.lib_im.crypto;

import org.whispersystems.libsignal.InvalidMessageException;
import org.whispersystems.libsignal.SignalProtocolAddress;
import org.whispersystems.libsignal.kdf.HKDF;
import org.whispersystems.libsignal.state.SignalProtocolStore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Symmetric cipher for one peer. The caller hands in the key material (a per-message agreement,
 * or a key string) and an info label; HKDF(material, info) gives a 32-byte AES key and a 32-byte
 * HMAC key. Output: random 16-byte IV || AES-256-CBC/PKCS5 ciphertext || first 16 bytes of
 * HMAC-SHA256(IV || ciphertext). Files use the same layout, streamed.
 */
public class HTSessionCipher {
    /**
     * IV_LEN also serves as one AES block in the minimum-length checks below.
     */
    private static final int IV_LEN = 16;
    private static final int MAC_LEN = 16;
    /**
     * A single SecureRandom, shared by all instances, supplies every IV.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Made per peer as the callers do; the keys come with each call, so neither the store nor the
     * address is consulted.
     */
    public HTSessionCipher(SignalProtocolStore store, SignalProtocolAddress remoteAddress) {
    }

    /**
     * Returns null when the key material is missing or the platform lacks the algorithms.
     */
    public byte[] encrypt(byte[] plaintext, byte[] keyMaterial, String info) {
        if (keyMaterial == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // A null plaintext is encrypted as empty, and PKCS5 still pads it to one 16-byte
            // block, so the output is 16 + 16 + 16 = 48 bytes.
            encryptStream(new ByteArrayInputStream(plaintext == null ? new byte[0] : plaintext), out, keyMaterial, info);
            return out.toByteArray();
        } catch (IOException | GeneralSecurityException e) {
            return null;
        }
    }

    public byte[] decrypt(byte[] ciphertext, byte[] keyMaterial, String info) throws InvalidMessageException {
        // 48 bytes is the smallest valid input: an IV, one padded block and the tag. A 5-byte
        // message pads to 16 bytes and gives exactly 48; a 20-byte message pads to 32 and gives
        // 64.
        if (ciphertext == null || keyMaterial == null || ciphertext.length < IV_LEN * 2 + MAC_LEN) {
            throw new InvalidMessageException("ciphertext or key missing");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // Plaintext reaches out before the tag is checked, but on any failure the buffer is
            // dropped along with the exception, so no partial plaintext is returned.
            decryptStream(new ByteArrayInputStream(ciphertext), ciphertext.length, out, keyMaterial, info);
        } catch (IOException | GeneralSecurityException e) {
            throw new InvalidMessageException(e);
        }
        return out.toByteArray();
    }

    public boolean encryptFile(String srcPath, String destPath, byte[] keyMaterial, String info) {
        if (keyMaterial == null || srcPath == null || destPath == null) {
            return false;
        }
        try (InputStream in = new FileInputStream(srcPath); OutputStream out = new FileOutputStream(destPath)) {
            encryptStream(in, out, keyMaterial, info);
            return true;
        } catch (IOException | GeneralSecurityException e) {
            // try-with-resources closes both streams before this catch runs, so the partly written
            // file is already closed when it is deleted.
            new File(destPath).delete();
            return false;
        }
    }

    /**
     * Writes destPath only when the file's MAC checks out; on any failure destPath is removed.
     */
    public boolean decryptFile(String srcPath, String destPath, byte[] keyMaterial, String info) {
        if (keyMaterial == null || srcPath == null || destPath == null) {
            return false;
        }
        File src = new File(srcPath);
        // File.length() is 0 for a missing file, so a nonexistent source fails here without any
        // stream being opened.
        if (src.length() < IV_LEN * 2 + MAC_LEN) {
            return false;
        }
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(destPath)) {
            decryptStream(in, src.length(), out, keyMaterial, info);
            return true;
        } catch (IOException | GeneralSecurityException e) {
            // Removes the plaintext chunks decryptStream had already written before the tag check
            // or the padding failed.
            new File(destPath).delete();
            return false;
        }
    }

    private static byte[][] deriveKeys(byte[] keyMaterial, String info) {
        // libsignal's HKDF version 3 stretches the material to 64 bytes. Bytes 0 to 31 become the
        // AES key and bytes 32 to 63 the HMAC key, so the same material under a different info
        // string gives unrelated keys.
        byte[] secrets = HKDF.createFor(3).deriveSecrets(keyMaterial, info.getBytes(StandardCharsets.UTF_8), 64);
        return new byte[][]{Arrays.copyOfRange(secrets, 0, 32), Arrays.copyOfRange(secrets, 32, 64)};
    }

    private static void encryptStream(InputStream in, OutputStream out, byte[] keyMaterial, String info) throws IOException, GeneralSecurityException {
        byte[][] keys = deriveKeys(keyMaterial, info);
        byte[] iv = new byte[IV_LEN];
        RANDOM.nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keys[0], "AES"), new IvParameterSpec(iv));
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(keys[1], "HmacSHA256"));
        // The IV enters the MAC before any ciphertext, so the tag covers it too; decryptStream
        // repeats this order.
        mac.update(iv);
        out.write(iv);
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            // cipher.update may return null or an empty array while less than a full block is
            // buffered, and writeMacked skips those.
            writeMacked(cipher.update(buffer, 0, n), mac, out);
        }
        writeMacked(cipher.doFinal(), mac, out);
        // The tag comes after the last ciphertext block, so a reader finds it as the final 16
        // bytes.
        out.write(Arrays.copyOf(mac.doFinal(), MAC_LEN));
    }

    private static void writeMacked(byte[] chunk, Mac mac, OutputStream out) throws IOException {
        if (chunk != null && chunk.length > 0) {
            mac.update(chunk);
            out.write(chunk);
        }
    }

    private static void decryptStream(InputStream in, long length, OutputStream out, byte[] keyMaterial, String info) throws IOException, GeneralSecurityException {
        byte[][] keys = deriveKeys(keyMaterial, info);
        byte[] iv = readFully(in, IV_LEN);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keys[0], "AES"), new IvParameterSpec(iv));
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(keys[1], "HmacSHA256"));
        mac.update(iv);
        // With a length of 64 this leaves 32 ciphertext bytes, which the loop reads in chunks of
        // at most 8192 while leaving the tag in the stream.
        long remaining = length - IV_LEN - MAC_LEN;
        byte[] buffer = new byte[8192];
        while (remaining > 0) {
            // Taking the minimum with the buffer size keeps the cast to int in range.
            int n = in.read(buffer, 0, (int) Math.min(buffer.length, remaining));
            if (n == -1) {
                throw new IOException("truncated");
            }
            remaining -= n;
            mac.update(buffer, 0, n);
            // The MAC sees each ciphertext chunk before it is decrypted, matching the order used
            // when encrypting.
            byte[] plain = cipher.update(buffer, 0, n);
            if (plain != null) {
                out.write(plain);
            }
        }
        byte[] tag = readFully(in, MAC_LEN);
        // MessageDigest.isEqual compares the tags without stopping at the first differing byte.
        if (!MessageDigest.isEqual(tag, Arrays.copyOf(mac.doFinal(), MAC_LEN))) {
            throw new GeneralSecurityException("bad mac");
        }
        // Padding is checked and removed only after the tag has matched.
        out.write(cipher.doFinal());
    }

    private static byte[] readFully(InputStream in, int len) throws IOException {
        byte[] data = new byte[len];
        int off = 0;
        while (off < len) {
            // InputStream.read may return fewer bytes than asked for, so this loops until len
            // bytes arrive and treats end of stream as truncation.
            int n = in.read(data, off, len - off);
            if (n == -1) {
                throw new IOException("truncated");
            }
            off += n;
        }
        return data;
    }
}
