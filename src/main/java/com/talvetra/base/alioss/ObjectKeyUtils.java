/*
 * Builds object keys for uploads to OSS and derives thumbnail keys from existing ones. Every
 * builder starts from getName, then adds a folder prefix, an '=' before any tag, the '&e' and '&t'
 * tags and a fixed extension. getThumbnailByOriginal works on keys of that shape, adding '&t'
 * after '&e' so an encrypted original maps to its thumbnail name.
 */
package com.talvetra.base.alioss;

import android.text.TextUtils;

import com.blankj.utilcode.util.EncodeUtils;
import com.blankj.utilcode.util.FileUtils;
import com.talvetra.net.http.utils.LogUtils;
import com.talvetra.net.http.utils.MD5Util;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class ObjectKeyUtils {
    /**
     * Marks a key whose object is stored encrypted; getThumbnailByOriginal uses it as a regex, and
     * it holds no special characters.
     */
    public static final String ENCRYPT_TAG = "&e";
    public static final String THUMBNAIL_TAG = "&t";
    /**
     * @key 服务器文件地址 d450c0f5c578156604cc31a4ea7a0dc4=&e
     * 根据服务器原图文件地址，拼接缩略图地址
     * @return 缩略图地址 d450c0f5c578156604cc31a4ea7a0dc4=&e&t
     */
    public static String getThumbnailByOriginal(String key) {
        if (TextUtils.isEmpty(key)){
            return "";
        }

        String prePath = FileUtils.getDirName(key);
        String suffixName = FileUtils.getFileName(key);
        String urlSuffixNameDecode = URLDecoder.decode(suffixName);
        boolean urlEncode = false;
        // A name that changes when decoded was URL-encoded, e.g. 'a%3D%26e.png' decodes to
        // 'a=&e.png'; the flag makes the result be encoded back the same way.
        if (!suffixName.equals(urlSuffixNameDecode)){
            urlEncode = true;
        }

        // Each '&e' gains '&t' after it, so 'a=&e.png' becomes 'a=&e&t.png'; a name without '&e'
        // gets no '&t'.
        String thumbnailSuffixName = urlSuffixNameDecode.replaceAll(ENCRYPT_TAG, ENCRYPT_TAG + THUMBNAIL_TAG);

        String thumbnailName = "";
        if (urlEncode) {
            thumbnailName = URLEncoder.encode(thumbnailSuffixName);
        } else {
            thumbnailName = thumbnailSuffixName;
        }
        // getDirName keeps the trailing separator, so 'image/a=&e.png' yields 'image/a=&e&t.png'.
        return prePath + thumbnailName;
    }

    /**
     * 获取服务器上存储的文件名称
     */
    public static String getAvatarKey(String filePath, String suffix, boolean needEncrypt, boolean thumbnail) {
        StringBuilder sb = new StringBuilder();
        String fileNameDES = getName(filePath, suffix);
        sb.append(fileNameDES);
        // The '=' separates the base64 name from the tags and is added only when a tag follows;
        // with both flags the key ends '=&e&t.png', with neither just '.png'.
        if (needEncrypt || thumbnail) {
            sb.append("=");
        }

        if (needEncrypt) {
            sb.append(ENCRYPT_TAG);
        }
        if (thumbnail){
            sb.append(THUMBNAIL_TAG);
        }
        sb.append(".png");
        return sb.toString();
    }

    /**
     * 获取服务器上存储的文件名称
     *
     * @param needEncrypt 是否需要加密
     */
    public static String getImageKey(String filePath, String suffix, boolean needEncrypt, boolean thumbnail) {
        StringBuilder sb = new StringBuilder();
        String fileNameDES = getName(filePath, suffix);
        // Thumbnails go into a 'thumbnail/' subfolder, so getImageKey(p, s, false, true) gives
        // 'image/thumbnail/<name>=&t.png'.
        sb.append("image/");
        if (thumbnail) {
            sb.append("thumbnail/");
        }
        sb.append(fileNameDES);
        if (needEncrypt || thumbnail) {
            sb.append("=");
        }

        if (needEncrypt) {
            sb.append(ENCRYPT_TAG);
        }
        if (thumbnail){
            sb.append(THUMBNAIL_TAG);
        }
        sb.append(".png");
        return sb.toString();
    }

    /**
     * 获取服务器上存储的文件名称
     *
     * @param needEncrypt 是否需要加密
     */
    public static String getGifImageKey(String filePath, String suffix, boolean needEncrypt, boolean thumbnail) {
        // Same layout as getImageKey except for the '.gif' extension.
        StringBuilder sb = new StringBuilder();
        String fileNameDES = getName(filePath, suffix);
        sb.append("image/");
        if (thumbnail) {
            sb.append("thumbnail/");
        }
        sb.append(fileNameDES);
        if (needEncrypt || thumbnail) {
            sb.append("=");
        }

        if (needEncrypt) {
            sb.append(ENCRYPT_TAG);
        }

        if (thumbnail){
            sb.append(THUMBNAIL_TAG);
        }
        sb.append(".gif");
        return sb.toString();
    }

    /**
     * 获取服务器上存储的文件名称
     *
     * @param needEncrypt 是否需要加密
     */
    public static String getVideoKey(String filePath, String suffix, boolean needEncrypt) {
        StringBuilder sb = new StringBuilder();
        String fileNameDES = getName(filePath,suffix);
        sb.append("video/");
        sb.append(fileNameDES);
        // Video keys never carry '&t'; '=' appears only with '&e'.
        if (needEncrypt) {
            sb.append("=");
            sb.append(ENCRYPT_TAG);
        }

        sb.append(".mp4");
        return sb.toString();
    }

    /**
     * 获取服务器上存储的文件名称
     *
     * @param needEncrypt 是否需要加密
     */
    public static String getVideoThumbnailKey(String filePath, String suffix, boolean needEncrypt) {
        StringBuilder sb = new StringBuilder();
        String fileNameDES = getName(filePath,suffix);
        sb.append("video/");
        sb.append("thumbnail/");
        sb.append(fileNameDES);
        // Here '=' and '&t' are always added, so an unencrypted call yields
        // 'video/thumbnail/<name>=&t.png'.
        sb.append("=");

        if (needEncrypt){
            sb.append(ENCRYPT_TAG);
        }

        sb.append(THUMBNAIL_TAG).append(".png");
        return sb.toString();
    }

    /**
     * 获取服务器上存储的文件名称
     *
     * @param needEncrypt 是否需要加密
     */
    public static String getAudioKey(String filePath, String suffix, boolean needEncrypt) {
        StringBuilder sb = new StringBuilder();
        String fileNameDES = getName(filePath, suffix);
        sb.append("audio/");
        sb.append(fileNameDES);
        if (needEncrypt) {
            sb.append("=");
            sb.append(ENCRYPT_TAG);
        }
        sb.append(".mp3");
        return sb.toString();
    }

    /**
     * 获取服务器上存储的文件名称
     *
     * @param needEncrypt 是否需要加密
     * @param fileType 文件类型，如：txt,doc,zip,png....用于拼接文件后缀
     */
    public static String getFileKey(String filePath, String fileType, String suffix, boolean needEncrypt) {
        StringBuilder sb = new StringBuilder();
        String fileNameDES = getName(filePath, suffix);
        sb.append("file/");
        sb.append(fileNameDES);
        if (needEncrypt) {
            sb.append("=");
            sb.append(ENCRYPT_TAG);
        }
        // fileType goes after a dot as given, so 'pdf' yields 'file/<name>.pdf' or
        // 'file/<name>=&e.pdf'.
        sb.append(".").append(fileType);
        return sb.toString();
    }

    public static String getName(String filePath, String suffix) {
        String fileNameDES;
        String fileContentMD5;
        try {
            // The same file with the same suffix always yields the same name, so the suffix is
            // what tells two uploads of one file apart; getBytes uses the platform default
            // charset.
            fileContentMD5 = MD5Util.getFileMD5String(new File(filePath)) +
                    suffix;
            fileNameDES = EncodeUtils.base64Encode2String(fileContentMD5.getBytes());
        } catch (IOException e) {
            e.printStackTrace();
            LogUtils.e("ObjectKeyUtils", "getName: " + e);
            // When the file can't be read, the name comes from the suffix alone, so unreadable
            // files sharing a suffix get the same name.
            fileNameDES = EncodeUtils.base64Encode2String(suffix.getBytes());
        }


        return fileNameDES;
    }
}
