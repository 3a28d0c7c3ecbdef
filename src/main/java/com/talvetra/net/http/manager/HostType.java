/*
 * Integer codes that select a base URL in ApiConstants.getHost(int); TYPE_COUNT equals the two
 * codes.
 */
package com.talvetra.net.http.manager;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class HostType {
    public static final int IM = 1;
    public static final int REPORT = 2;
    public static final int TYPE_COUNT = 2;

    @Retention(RetentionPolicy.SOURCE)
    public @interface HostTypeChecker {
    }
}
