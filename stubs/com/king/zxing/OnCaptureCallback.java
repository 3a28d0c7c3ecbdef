// Stand-in for zxing-lite v1: receives a decoded code.
package com.king.zxing;

public interface OnCaptureCallback {

    /** @return true when handled; false lets CaptureHelper return it as the activity result */
    boolean onResultCallback(String result);
}
