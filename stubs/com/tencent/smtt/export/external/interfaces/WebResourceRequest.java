// Stand-in for the X5 SDK, which downloads its browser core from its maker's servers and so can't
// run here; pages load in the system WebView (android.webkit).
package com.tencent.smtt.export.external.interfaces;

import android.net.Uri;

/**
 * A request the page makes, wrapping android.webkit.WebResourceRequest.
 */
public interface WebResourceRequest {

    Uri getUrl();
}
