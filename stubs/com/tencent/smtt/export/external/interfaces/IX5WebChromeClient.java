// Stand-in for the X5 SDK, which downloads its browser core from its maker's servers and so can't
// run here; pages load in the system WebView (android.webkit).
package com.tencent.smtt.export.external.interfaces;

public interface IX5WebChromeClient {

    /**
     * Told when a full-screen (video) view the page asked for has been taken down.
     */
    interface CustomViewCallback {
        void onCustomViewHidden();
    }
}
