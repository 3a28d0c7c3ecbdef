/*
 * Downloads and decrypts chat attachments and portraits, and encrypts outgoing files and
 * portraits, through one lazily created singleton. Each download method builds a
 * FileDownloadService from the shared Retrofit instance and fetches the body on an io thread. It
 * then writes or decrypts the body to destPath in doOnNext on that thread, and switches to the
 * main thread to report decryptSuccess or decryptFailure to the optional callback. Whether a body
 * is decrypted depends on its URL-decoded address containing "&e". Message downloads pick a
 * SignalProtocol routine from the message content and session type, while the plain download path
 * uses AESUtils.
 */
package com.talvetra.base.encrypt;

import android.content.Context;
import android.text.TextUtils;

import com.blankj.utilcode.util.FileUtils;
import com.talvetra.base.UserFileManager;
import com.talvetra.base.alioss.OssUtils;
import com.talvetra.lib_im.crypto.SignalProtocol;
import com.talvetra.lib_im.model.AbsFileMessageContent;
import com.talvetra.lib_im.model.Message;
import com.talvetra.lib_im.utils.IMUtils;
import com.talvetra.lib_im.utils.UserInfoUtil;
import com.talvetra.net.http.download.FileDownloadService;
import com.talvetra.net.http.utils.LogUtils;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * The only instance state is the Retrofit client built once in the constructor and reused by every
 * download call.
 */
public class AESFileEncrypt implements IFileEncrypt {
    /**
     * volatile so the double-checked lock in getInstance hands other threads a fully constructed
     * object.
     */
    private volatile static AESFileEncrypt instance;
    private Retrofit retrofit;

    /**
     * Private so getInstance is the only way in. The 8 second connect timeout applies to every
     * download made through this client, and Retrofit requires a base URL at build time.
     */
    private AESFileEncrypt() {
        OkHttpClient client = new OkHttpClient.Builder().
                connectTimeout(8, TimeUnit.SECONDS).
                build();
        retrofit = new Retrofit.Builder()
                .client(client)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl("https://baseurl.com")
                .build();
    }

    /**
     * The unsynchronized null test skips the lock once the instance exists; the second test inside
     * the lock stops two threads that both saw null from each building one.
     */
    public static AESFileEncrypt getInstance() {
        if (instance == null) {
            synchronized (AESFileEncrypt.class) {
                if (instance == null)
                    instance = new AESFileEncrypt();
            }
        }
        return instance;

    }

    @Override
    public boolean encrypt(Context context, Message msg, String srcPath) {
        String destPath = UserFileManager.getInstance().getEncryptedFilePath(context, srcPath);
        // Returns SignalProtocol's success flag for writing the encrypted copy to the path
        // UserFileManager derives from srcPath, keyed by the message's encryptKey and the peer id
        // taken from its session topic.
        return SignalProtocol.getInstance().encryptFile(srcPath, destPath, msg.encryptKey, IMUtils.getIdFromTopic(msg.sessionId), 1);
    }

    @Override
    public String encryptPortrait(Context context, String ownerId, String srcPath) {
        LogUtils.i("AESFileEncrypt", "filePath: " + srcPath);
        // The whole file is read into memory before encryption.
        byte[] byteContent = EncryptFileUtil.file2Bytes(srcPath);
        byte[] encryptedContent = SignalProtocol.getInstance().encryptPortrait(byteContent, ownerId, 1);
        LogUtils.i("AESFileEncrypt", "byteContent: " + byteContent + " " + encryptedContent);
        // The output name is the source name without its extension, so a.jpg and a.png would both
        // be written to the same cache path.
        String destPath = context.getCacheDir() + File.separator + FileUtils.getFileNameNoExtension(srcPath);

        EncryptFileUtil.bytes2File(encryptedContent, destPath);

        LogUtils.i("AESFileEncrypt", "encryptedFilePath: " + destPath);

        return destPath;
    }

    @Override
    public void decrypt(Context context, String url, String destPath, IDecryptCallback callback) {
        // An empty url returns without any callback, so the caller hears neither success nor
        // failure.
        if (TextUtils.isEmpty(url))
            return;
        // Writing to disk happens in doOnNext on the io scheduler, before observeOn moves to the
        // main thread; an exception thrown there skips onNext and reaches onError, which reports
        // decryptFailure.
        retrofit.create(FileDownloadService.class)
                .downloadFile(url)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .doOnNext(respBody -> saveDownloadBody(url, destPath, respBody))
                .observeOn(AndroidSchedulers.mainThread())

                .subscribe(new Observer<ResponseBody>() {
                    // The Disposable is not kept, so this download cannot be cancelled from here.
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        // Reached only after saveDownloadBody returned without throwing, so
                        // destPath has been written.
                        handleSuccess(responseBody);
                    }

                    public void handleSuccess(ResponseBody responseBody) {

                        if (null != callback) {
                            callback.decryptSuccess(destPath);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.e("AESFileEncrypt", "onError: " + e);
                        if (null != callback) {
                            callback.decryptFailure(destPath);
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }


    /**
     * URLDecoder.decode without a charset uses the platform default. A decoded URL containing "&e"
     * sends the body to decryptBodyToFile; any other URL saves the body as downloaded.
     */
    private void saveDownloadBody(String url, String destPath, ResponseBody responseBody) throws Exception {
        if (URLDecoder.decode(url).contains("&e")) {
            decryptBodyToFile(responseBody, destPath);
        } else {
            writeBodyToDisk(responseBody, destPath);

        }
    }


    @Override
    public void decrypt(Context context, Message msg, String url, String destPath, IDecryptCallback callback) {
        // Invalid input is logged here, but as in the other overload the callback is not called.
        if (msg == null || TextUtils.isEmpty(url) || TextUtils.isEmpty(destPath)) {
            LogUtils.e("AESFileEncrypt", "decrypt: invalid parameters");
            return;
        }

        retrofit.create(FileDownloadService.class)
                .downloadFile(url)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .doOnNext(respBody -> saveDownloadBodyForMessage(url, destPath, msg, respBody))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        handleSuccess(responseBody);
                    }

                    public void handleSuccess(ResponseBody responseBody) {
                        if (null != callback) {
                            callback.decryptSuccess(destPath);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (null != callback) {
                            callback.decryptFailure(destPath);
                        }
                        LogUtils.e("AESFileEncrypt", "onError: " + e);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }


    /**
     * The encrypted body is first written to destPath plus ".tmp" because every SignalProtocol
     * routine used here reads a source path and writes a destination path; the temp file is
     * deleted after the chosen routine returns.
     */
    private void saveDownloadBodyForMessage(String url, String destPath, Message msg, ResponseBody responseBody) throws Exception {

        // Decode the URL to check for encryption flag
        if (URLDecoder.decode(url).contains("&e")) {
            // Create temporary file path for encrypted content
            String tempFilePath = destPath + ".tmp";
            // Save the downloaded content to temporary file
            writeBodyToDisk(responseBody, tempFilePath);

            String msgId = msg.msgId;
            String targetId = IMUtils.getIdFromTopic(msg.sessionId);

            // Decrypt keys
            String decryptedEphemeralKey = SignalProtocol.getInstance().decryptKey(msg.msgEphemeralKey, msgId, targetId, 1);
            // Both keys are decrypted before branching; only the type 2 branch for another sender
            // and the group branch use them.
            String decryptedIdentityKey = SignalProtocol.getInstance().decryptKey(msg.msgIdentityKey, msgId, targetId, 1);

            // Choose decryption method based on content type and session type
            if (msg.content instanceof AbsFileMessageContent && !TextUtils.isEmpty(((AbsFileMessageContent) msg.content).decryptionKey)) {
                // File message with explicit decryption key
                SignalProtocol.getInstance().decryptFile(tempFilePath, destPath, ((AbsFileMessageContent) msg.content).decryptionKey, targetId, 1);
            } else if (msg.sessionType == 2) {
                // When the current user sent the message, decryptFileSelf is keyed by msgId rather
                // than by the exchanged keys.
                if (UserInfoUtil.getUserId().equals(msg.senderId)) {
                    SignalProtocol.getInstance().decryptFileSelf(tempFilePath, destPath, msgId, targetId, 1);
                } else {
                    SignalProtocol.getInstance().decryptFile(tempFilePath, destPath, decryptedEphemeralKey, decryptedIdentityKey, targetId, 1);
                }
            } else if (msg.sessionType == 3) {
                // Group chat
                SignalProtocol.getInstance().decryptGroupFile(tempFilePath, destPath, decryptedEphemeralKey, decryptedIdentityKey, targetId, 1);
            } else if (msg.sessionType == 5) {
                // Cloud file
                SignalProtocol.getInstance().decryptCloudFile(tempFilePath, destPath, msgId, "999999", 1);
            }
            // Clean up temporary file
            FileUtils.delete(tempFilePath);
        } else {
            // If not encrypted, save the file directly
            writeBodyToDisk(responseBody, destPath);
        }
    }


    @Override
    public void decryptDownload(Context context, Message msg, String sourcePath, String destPath, IDecryptCallback callback) {
        // Uses the same key and branch selection as saveDownloadBodyForMessage, but on a file
        // already at sourcePath and synchronously on the caller's thread; msg must not be null.
        String msgId = msg.msgId;
        String targetId = IMUtils.getIdFromTopic(msg.sessionId);

        // decrypt keys
        String decryptedEphemeralKey = SignalProtocol.getInstance().decryptKey(msg.msgEphemeralKey, msgId, targetId, 1);
        String decryptedIdentityKey = SignalProtocol.getInstance().decryptKey(msg.msgIdentityKey, msgId, targetId, 1);

        // Choose decryption method based on content type and session type
        if (msg.content instanceof AbsFileMessageContent && !TextUtils.isEmpty(((AbsFileMessageContent) msg.content).decryptionKey)) {
            // File message with explicit decryption key
            SignalProtocol.getInstance().decryptFile(sourcePath, destPath, ((AbsFileMessageContent) msg.content).decryptionKey, targetId, 1);
        } else if (msg.sessionType == 2) {
            if (UserInfoUtil.getUserId().equals(msg.senderId)) {
                SignalProtocol.getInstance().decryptFileSelf(sourcePath, destPath, msgId, targetId, 1);
            } else {
                SignalProtocol.getInstance().decryptFile(sourcePath, destPath, decryptedEphemeralKey, decryptedIdentityKey, targetId, 1);
            }
        } else if (msg.sessionType == 3) {
            // Group chat
            SignalProtocol.getInstance().decryptGroupFile(sourcePath, destPath, decryptedEphemeralKey, decryptedIdentityKey, targetId, 1);
        } else if (msg.sessionType == 5) {
            // Cloud file
            SignalProtocol.getInstance().decryptCloudFile(sourcePath, destPath, msgId, "999999", 1);
        }

        // Called once the chosen routine returns; an exception from SignalProtocol propagates to
        // the caller and no failure callback is made.
        if (null != callback) {
            callback.decryptSuccess(destPath);
        }
    }



    @Override
    public void decryptPortrait(Context context, String ownerId, String url, String destPath, IDecryptCallback callback) {
        // Returns with no callback when url or ownerId is empty, since portrait decryption is
        // keyed by the owner id.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(ownerId)) {
            return;
        }

        // The rewritten URL is used both for the download and for the "&e" test in
        // saveDownloadPortrait.
        String originUrl = OssUtils.replaceObjectURL(url);

        retrofit.create(FileDownloadService.class)
                .downloadFile(originUrl)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .doOnNext(respBody -> saveDownloadPortrait(originUrl, destPath, ownerId, respBody))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        handleSuccess(responseBody);
                    }

                    public void handleSuccess(ResponseBody responseBody) {

                        if (null != callback) {
                            callback.decryptSuccess(destPath);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.e("AESFileEncrypt", "onError: " + e);
                        if (null != callback) {
                            callback.decryptFailure(destPath);
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * The body is read fully into memory. An empty download or an empty decryption result deletes
     * destPath and throws IOException; the catch logs it, deletes again and rethrows so onError
     * reports decryptFailure.
     */
    private void saveDownloadPortrait(String url, String destPath, String ownerId, ResponseBody responseBody) throws Exception {
        if (URLDecoder.decode(url).contains("&e")) {
            try {
                byte[] responseData = responseBody.bytes();
                if (responseData == null || responseData.length == 0) {
                    FileUtils.delete(destPath);
                    throw new IOException("empty portrait body");
                }
                // Takes the same ownerId argument that encryptPortrait passes when encrypting.
                byte[] decryptedData = SignalProtocol.getInstance().decryptPortrait(responseData, ownerId, 1);
                if (decryptedData == null || decryptedData.length == 0) {
                    FileUtils.delete(destPath);
                    throw new IOException("empty decrypted portrait");
                }


                EncryptFileUtil.bytes2File(decryptedData, destPath);
            } catch (IOException e) {
                e.printStackTrace();
                LogUtils.e("AESFileEncrypt", "writeResponseBodyToDisk: " + e);
                FileUtils.delete(destPath);
                throw e;
            }
        } else {
            writeBodyToDisk(responseBody, destPath);
        }

    }


    /**
     * The existence check turns a silent early return from decryptBytes into a failure, since
     * decryptBytes deletes destPath instead of throwing. The IOException is wrapped in
     * RuntimeException so it leaves doOnNext and reaches onError.
     */
    private void decryptBodyToFile(ResponseBody responseBody, String destPath) {
        try {
            byte[] responseData = responseBody.bytes();
            decryptBytes(responseData, destPath);
            if (!FileUtils.isFileExists(destPath)) {
                throw new IOException("decrypted file missing");
            }
        } catch (IOException e) {
            LogUtils.e("AESFileEncrypt", "decryptBytes: " + e);
            FileUtils.delete(destPath);
            throw new RuntimeException(e);
        }
    }

    /**
     * Public and silent on failure: empty input, or a null or empty result from
     * AESUtils.decryptData, deletes destPath and returns, so callers must check that the file
     * exists.
     */
    public void decryptBytes(byte[] encryptBytes, String destPath) {
        if (encryptBytes == null || encryptBytes.length == 0) {
            FileUtils.delete(destPath);
            return;
        }
        String key = "YOUR_AES_KEY_16B";
        byte[] decryptBytes = AESUtils.decryptData(key, encryptBytes);
        if (decryptBytes == null || decryptBytes.length == 0) {
            FileUtils.delete(destPath);
            return;
        }
        EncryptFileUtil.bytes2File(decryptBytes, destPath);
    }

    /**
     * Delegates to the lib_im FileUtils helper, not the blankj FileUtils imported above, hence the
     * fully qualified name.
     */
    private void writeBodyToDisk(ResponseBody responseBody, String destPath) {
        com.talvetra.lib_im.utils.FileUtils.writeResponseBodyToDisk(responseBody, destPath);
    }
}
