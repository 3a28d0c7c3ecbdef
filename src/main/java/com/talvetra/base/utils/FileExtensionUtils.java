/*
 * Sorts file names into kinds by their extension, with case ignored. It decides whether an
 * extension is supported, and picks a type icon by testing the kind predicates in a fixed order.
 * Every check uses getFileExtension, which returns "" for a null or empty name, for a name with no
 * dot, or when the last dot sits before the last path separator. As a result, all predicates
 * return false for such names.
 */
package com.talvetra.base.utils;

import android.text.TextUtils;

import com.talvetra.base.R;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class FileExtensionUtils {
    private static final String[] imageExtensions =
            new String[]{"gif", "jpg", "jpeg", "png", "psd", "bmp"};
    private static final String[] videoExtensions =
            new String[]{"wmv", "asf", "rm", "rmvb", "mov", "mp4", "avi"};
    /**
     * The image and video lists are repeated here, so adding an image or video type needs an edit
     * in two places before checkSupportExtension accepts it.
     */
    private static final String[] supportedExtensions = new String[]{
            "gif", "jpg", "jpeg", "png", "psd", "bmp", "wmv", "asf", "rm", "rmvb", "mov", "mp4", "avi", "wav","mp3",
            "txt", "doc", "docx", "wps", "xls", "xlsx", "ppt",
            "pdf",
            "rar", "zip", "z",
            "exe", "html", "iso", "tmp",
            "apk", "ipa"
    };
    /**
     * Capacity example: 32 supported entries give 32 / 0.75 + 1 = 43.67, cast to 43; the image set
     * gets 9 and the video set gets 10.
     */
    private static final Set<String> supportedExtensionSet =
            new HashSet<>((int) (supportedExtensions.length / 0.75 + 1));//按负载因子0.75预设容量

    private static final Set<String> imageExtensionSet =
            new HashSet<>((int) (imageExtensions.length / 0.75 + 1));//按负载因子0.75预设容量
    private static final Set<String> videoExtensionSet =
            new HashSet<>((int) (videoExtensions.length / 0.75 + 1));//按负载因子0.75预设容量
    static {
        // Static blocks run in the order they are written, after the set fields above them, so the
        // sets already exist when they are filled.
        for (int i = 0; i < supportedExtensions.length; i++) {
            supportedExtensionSet.add(supportedExtensions[i]);
        }
    }

    static {
        for (int i = 0; i < imageExtensions.length; i++) {
            imageExtensionSet.add(imageExtensions[i]);
        }
    }
    static {
        for (int i = 0; i < videoExtensions.length; i++) {
            videoExtensionSet.add(videoExtensions[i]);
        }
    }
    /**
     * Example: "Report.PDF" gives "pdf", so the result is true; "README" has no extension, and ""
     * is not in the set, so the result is false.
     */
    public static boolean checkSupportExtension(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return false;
        }
        String extension = getFileExtension(fileName).toLowerCase();
        return supportedExtensionSet.contains(extension);
    }

    /**
     * The first match wins: pdf, excel, ppt, archive, word, audio, image, video. Names that match
     * none, such as "deck.pptx", get the unknown icon.
     */
    public static int getFileTypeIconResId(String fileName) {
        if (isPdf(fileName)) {
            return R.drawable.icon_file_type_pdf;
        } else if (isExcel(fileName)) {
            return R.drawable.icon_file_type_excel;
        } else if (isPPT(fileName)) {
            return R.drawable.icon_file_type_ppt;
        } else if (isCompressFile(fileName)) {
            return R.drawable.icon_file_type_rar;
        } else if (isWord(fileName)) {
            return R.drawable.icon_file_type_word;
        } else if (isAudio(fileName)) {
            return R.drawable.icon_file_type_audio;
        } else if (isImage(fileName)) {
            return R.drawable.icon_file_type_image;
        } else if (isVideo(fileName)) {
            return R.drawable.icon_file_type_video;
        } else {
            return R.drawable.icon_file_type_unknow;
        }
    }

    public static boolean isPdf(String fileName) {
        String extension = getFileExtension(fileName).toLowerCase();
        if (extension.equals("pdf")) {
            return true;
        }
        return false;
    }

    public static boolean isExcel(String fileName) {
        String extension = getFileExtension(fileName).toLowerCase();
        return extension.equals("xls") ||
                extension.equals("xlsx");
    }

    public static boolean isPPT(String fileName) {
        String extension = getFileExtension(fileName).toLowerCase();
        if (extension.equals("ppt")) {
            return true;
        }
        return false;
    }

    public static boolean isCompressFile(String fileName) {
        String extension = getFileExtension(fileName).toLowerCase();
        return extension.equals("zip") ||
                extension.equals("rar") ||
                extension.equals("z");
    }

    public static boolean isWord(String fileName) {
        String extension = getFileExtension(fileName).toLowerCase();
        if (extension.equals("wps") ||
                extension.equals("doc") ||
                extension.equals("docx")) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isAudio(String fileName) {
        String extension = getFileExtension(fileName).toLowerCase();
        return extension.equals("mp3") ||
                extension.equals("wav");
    }

    public static boolean isImage(String fileName) {
        String extension = getFileExtension(fileName).toLowerCase();
        return imageExtensionSet.contains(extension);
    }

    public static boolean isVideo(String fileName) {
        String extension = getFileExtension(fileName).toLowerCase();
        return videoExtensionSet.contains(extension);
    }

    /**
     * Examples: "a/b.txt" gives "txt", and "x.tar.gz" gives "gz". "dir.v2/file" gives "", because
     * the last separator comes after the dot. "name." gives "". ".bashrc" gives "bashrc". The
     * extension keeps its original case, and callers lower-case it.
     */
    public static String getFileExtension(String filename) {
        if (TextUtils.isEmpty(filename))
            return "";

        int i = filename.lastIndexOf('.');
        int j = filename.lastIndexOf(File.separator);
        if (-1 != i && j < i) {
            return filename.substring(i + 1);
        }
        return "";
    }
}
