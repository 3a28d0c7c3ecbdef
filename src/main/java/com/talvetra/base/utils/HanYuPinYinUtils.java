/*
 * Turns Chinese text into Hanyu Pinyin using pinyin4j. getPingYin writes full lowercase syllables
 * with no tone marks and with "v" for ü. getPinYinHeadChar keeps only the first letter of each
 * character's reading. Both take the first reading for characters that have several, and both copy
 * characters with no reading unchanged.
 */
package com.talvetra.base.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class HanYuPinYinUtils {

    /**
     * src must not be null, since it is dereferenced at once. Only characters in U+4E00 to U+9FA5
     * are converted; Latin letters, digits and punctuation are added as they are.
     */
    public static String getPingYin(String src) {
        char[] chars = null;
        chars = src.toCharArray();
        String[] readings = new String[chars.length];
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        String result = "";
        int length = chars.length;
        try {
            for (int i = 0; i < length; i++) {
                if (Character.toString(chars[i]).matches("[\\u4E00-\\u9FA5]+")) {
                    readings = PinyinHelper.toHanyuPinyinStringArray(chars[i], format);
                    if (readings != null) {
                        result += readings[0];
                    }
                } else {
                    result += java.lang.Character.toString(chars[i]);
                }
            }
            return result;
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Uses pinyin4j's default output format, whose readings carry a tone digit at the end. Only
     * the first character of the first reading is kept, so the digit never shows. Characters with
     * no reading are added as they are.
     */
    public static String getPinYinHeadChar(String str) {
        String convert = "";
        for (int j = 0; j < str.length(); j++) {
            char word = str.charAt(j);
            String[] pinyinGet = PinyinHelper.toHanyuPinyinStringArray(word);
            if (pinyinGet != null) {
                convert += pinyinGet[0].charAt(0);
            } else {
                convert += word;
            }
        }
        return convert;
    }
}
