/*
 * Sends a group's sensitive-word text to the server through ApiUtils.updateSensitiveWord, bound to
 * the given activity, and reports success or failure to the view.
 */
package com.dorratia.im.ui.message.presenter;

import com.talvetra.base.api.ApiUtils;
import com.talvetra.base.api.DefaultObserver;
import com.talvetra.base.mvp.present.BaseMvpPresent;
import com.talvetra.net.http.BaseResponse;
import com.dorratia.im.ui.message.contract.EditGroupSensitiveContract;
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity;

public class EditGroupSensitivePresenter extends BaseMvpPresent<EditGroupSensitiveContract.View> implements EditGroupSensitiveContract.Present {


    private RxAppCompatActivity activity;

    public EditGroupSensitivePresenter(RxAppCompatActivity activity,EditGroupSensitiveContract.View mvpView) {
        super(mvpView);

        this.activity =activity;
    }

    @Override
    public  void updateSensitiveWords(String sensitiveContent,final String gId){

        // gId is final so the callback can return it: the view receives (true, gId) on success and
        // (false, null) on failure.
        ApiUtils.updateSensitiveWord(activity, sensitiveContent,gId, new DefaultObserver<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse baseResponse) {

                if (mvpView != null) {
                    ((EditGroupSensitiveContract.View)mvpView).setUpdateSensitiveResult(true,gId);
                }
            }

            @Override
            public void onFail(BaseResponse response) {
                // The default failure handling runs first, then the view learns of the failure
                // with no group id, and only if a view is still attached.
                super.onFail(response);
                if (mvpView != null) {
                    ((EditGroupSensitiveContract.View)mvpView).setUpdateSensitiveResult(false,null);
                }
            }
        });
    }


}
