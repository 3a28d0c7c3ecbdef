/*
 * Decrypts the item at a position, passing its file path to a callback.
 */
package com.hitomi.tilibrary.transfer;

public interface IDecrypt {

    void decrypt(int position, IDecryptCallback callback);
}
