// Stand-in for the X5 SDK, which downloads its browser core from its maker's servers and so can't
// run here; pages load in the system WebView (android.webkit).
package com.tencent.smtt.sdk;

/**
 * A result handed back asynchronously; it is an android.webkit.ValueCallback, so the system
 * WebView delivers to it directly.
 */
public interface ValueCallback<T> extends android.webkit.ValueCallback<T> {
}
