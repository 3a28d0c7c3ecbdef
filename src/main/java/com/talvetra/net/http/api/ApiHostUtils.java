package com.talvetra.net.http.api;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ApiHostUtils {
    private static final String CHARS = "abcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    /** A random subdomain label of the given length. */
    public static String getRandomHostString(int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return sb.toString();
    }

    /** A shuffled copy, so that clients spread over the hosts. */
    public static String[] shuffleStrArr(String[] hosts) {
        List<String> list = new ArrayList<>(Arrays.asList(hosts));
        Collections.shuffle(list, RANDOM);
        return list.toArray(new String[0]);
    }
}
