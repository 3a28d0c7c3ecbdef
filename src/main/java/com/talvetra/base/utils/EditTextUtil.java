/*
 * Builds Android InputFilter instances that block typed spaces, block common ASCII and full-width
 * punctuation, or cap text length by GB18030 byte count. Each public factory returns a lambda that
 * forwards to a private filter method. Returning null keeps the input unchanged, while an empty
 * string drops it. A non-empty message is shown as a toast whenever input is rejected or cut.
 */
package com.talvetra.base.utils;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

import com.hjq.toast.ToastUtils;
import com.yy.mobile.emoji.EmojiReader;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EditTextUtil {
    /**
     * 输入空格过滤器
     */
    public static InputFilter obtainSpaceFilter(String message) {
        return (source, start, end, dest, dstart, dend) -> filterSpace(message, source, start, end, dest, dstart, dend);
    }

    private static CharSequence filterSpace(String message, CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String speChat = " ";
        // Only a source that is exactly one space is dropped, so pasted text such as "a b" passes
        // through with its space.
        if (source.toString().equals(speChat)) {
            if (!TextUtils.isEmpty(message)) {
                ToastUtils.show(message);
            }
            return "";
        }
        return null;
    }


    /**
     * 输入特殊符号过滤器
     */
    public static InputFilter obtainSpecialCharactersFilter(String message) {
        return (source, start, end, dest, dstart, dend) -> filterSpecialCharacters(message, source, start, end, dest, dstart, dend);
    }

    private static CharSequence filterSpecialCharacters(String message, CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String speChat = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
        // The pattern is compiled on every call. One matching character anywhere in the inserted
        // source rejects the whole source, not just that character.
        Pattern pattern = Pattern.compile(speChat);
        Matcher matcher = pattern.matcher(source.toString());
        if (matcher.find()) {
            if (!TextUtils.isEmpty(message)) {
                ToastUtils.show(message);
            }
            return "";
        }
        return null;
    }

    /**
     * 输入长度过滤器
     */
    public static InputFilter obtainMaxLenLimitFilter(int MAX_LEN, String message) {
        return (source, start, end, dest, dstart, dend) -> filterMaxLength(MAX_LEN, message, source, start, end, dest, dstart, dend);
    }

    private static CharSequence filterMaxLength(int MAX_LEN, String message, CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        try {
            // Counts the existing text outside the replaced range dstart..dend, both before and
            // after the cursor.
            String input = dest.subSequence(0, dstart).toString() + dest.subSequence(dend, dest.length()).toString();
            // Lengths are counted in GB18030 bytes, so MAX_LEN is a byte limit: an ASCII letter
            // counts as one byte and a common Chinese character as two.
            int destLen = input.getBytes("GB18030").length;
            String source2 = source.toString();
            int sourceLen = source2.getBytes("GB18030").length;
            int resultLen = destLen + sourceLen;
            // An empty source over a non-empty range is a deletion, and returning an empty string
            // lets that deletion go ahead.
            if (source.length() < 1 && (dend - dstart) >= 1) {
                //删除或替换特殊字符
                return "";
            } else if (resultLen > MAX_LEN) {
                //停止输入提示
                if (!TextUtils.isEmpty(message)) {
                    ToastUtils.show(message);
                }
                StringBuilder sb = new StringBuilder();
                // Truncation adds EmojiReader segments whole and keeps the longest prefix that
                // still fits. Example: with MAX_LEN 10, existing text of 8 bytes and source "ab中",
                // "ab" reaches exactly 10 and is kept, while adding 中 would make 12, so "ab" is
                // returned.
                List<EmojiReader.Node> nodes = EmojiReader.INSTANCE.analyzeText(source);
                for (EmojiReader.Node node : nodes) {
                    CharSequence piece = source.subSequence(node.getStartIndex(), node.getStartIndex() + node.getLength());
                    String pos = sb.toString() + piece;
                    if (pos.getBytes("GB18030").length + destLen > MAX_LEN) {
                        break;
                    }
                    sb.append(piece);
                }
                return sb.toString();
            } else {
                //正常输入
                return source;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // If the encoding is unsupported, the inserted text is dropped.
            return "";
        }
    }
}
