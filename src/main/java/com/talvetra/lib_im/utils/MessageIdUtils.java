package com.talvetra.lib_im.utils;

import java.math.BigInteger;
import java.util.Random;
import java.util.Stack;

public class MessageIdUtils {
    private static final Random RANDOM = new Random();

    /**
     * 生成MessageId，规则时间+用户ID+4位随机数，62进制
     * @return MessageId
     */
    public static String getMsgId(){

        // Decimal id = current millis + user id zero-padded to 10 chars + 4-digit random. For
        // example, 1700000000000 + 0000012345 + 0042 is then encoded in base 62. The user id has
        // to be digits only, or BigInteger parsing throws.
        long currentTimeMillis = System.currentTimeMillis();
        String userId = String.format("%10s", UserInfoUtil.getUserId()).replaceAll(" ", "0");
        // Gives a value from 0 to 9998. It is zero-padded to 4 digits so the field width stays
        // fixed.
        int intValue = Math.abs(RANDOM.nextInt(9999));
        String format = String.format("%04d", intValue);
        String msgId = currentTimeMillis + userId + format;


        return toBaseString(msgId, 62);
    }

    /**
     * Transform string of base62 to string of base10
     *
     * @param msgId The string of base62 that to be transformed
     * @return The string of base10 which in fact a Long value
     */
    public static String transMsgIdTo10(String msgId){
        return fromBaseString(msgId,62);
    }


    private static final char[] DIGITS =
            "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
    private static final BigInteger ZERO = new BigInteger("0");
    /**
     * MessageId转换为62进制
     * @param base10 string
     * @param base target
     * @return msgId
     */
    private static String toBaseString(String base10, int base) {
        if(base < 0 || base > 62) {
            base = 62;
        }
        // Remainders come out least-significant first, so they are stacked and popped to reverse
        // them. For example, 125 = 2*62 + 1 gives "21".
        BigInteger b10 = new BigInteger(base10);
        BigInteger bb = new BigInteger(base + "");
        Stack<Character> s = new Stack<Character>();
        StringBuilder result = new StringBuilder(0);
        while (!b10.equals(ZERO)) {
            s.add(DIGITS[b10.remainder(bb).intValue()]);
            b10 = b10.divide(bb);
        }
        while (!s.isEmpty()) {
            result.append(s.pop());
        }
        // Zero produces no digits, hence the explicit "0".
        return result.length() == 0 ? "0" : result.toString();
    }

    /**
     * 62进制string转换为10的string类型的long值
     * @param baseString string
     * @param base target
     * @return string target
     */
    private static String fromBaseString(String baseString, int base) {
        if (base < 0 || base > 62) {
            base = 62;
        }
        // Base 10 input is returned unchanged.
        if (base == 10) {
            return baseString;
        }
        char[] cs = baseString.toCharArray();
        int start = cs.length;
        BigInteger bb = new BigInteger(base + "");
        BigInteger result = new BigInteger("0");
        BigInteger cur = new BigInteger("1");
        // Walks from the last character, with cur equal to base^position. For example, "21" gives
        // 1*1 + 2*62 = 125.
        for (int i = start - 1; i >= 0; i--) {
            result = result.add((new BigInteger("0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".indexOf(cs[i]) + "")).multiply(cur));
            cur = cur.multiply(bb);
        }
        return result.toString();
    }



}
