/*
 * Declares the scan screen's MVP pair: the presenter takes the scanned content string, and the
 * view gets either a url string or a failure with no data.
 */
package com.dorratia.im.ui.message.contract;

import com.talvetra.base.mvp.contract.BaseMvpContract;

public class ScanContract {
    public interface View extends BaseMvpContract.IVIew {
        void scanResultDisposeSuccess(String url);
        void scanResultDisposeFail();
    }

    public interface Present extends BaseMvpContract.IPresent {
        void scanResultDispose(String codeContent);
    }
}
