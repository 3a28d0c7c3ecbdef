/*
 * Stand-in for Agora's io.agora.rtc.internal.EncryptionConfig. The stand-in engine sends no media,
 * so the mode and key are only kept.
 */
package io.agora.rtc.internal;

public class EncryptionConfig {
    public EncryptionMode encryptionMode = EncryptionMode.AES_128_XTS;
    public String encryptionKey;

    public enum EncryptionMode {
        AES_128_XTS, AES_128_ECB, AES_256_XTS, SM4_128_ECB
    }
}
