/*
 * Receives the file path once decrypting an item succeeds.
 */
package com.hitomi.tilibrary.transfer;

public interface IDecryptCallback {

    void onDecryptSuccess(String filePath);
}
