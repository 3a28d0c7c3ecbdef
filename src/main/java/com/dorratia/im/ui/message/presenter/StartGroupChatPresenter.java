/*
 * Creates a group chat on the server from member ids, a group name and an authority setting. It
 * then stores the returned group locally through GroupHelper and passes it to the view, while
 * errors reach the view as the exception's message.
 */
package com.dorratia.im.ui.message.presenter;

import com.talvetra.base.api.ApiUtils;
import com.talvetra.base.api.DefaultObserver;
import com.talvetra.base.mvp.present.BaseMvpPresent;
import com.talvetra.lib_im.dbhelper.GroupHelper;
import com.talvetra.net.http.BaseResponse;
import com.talvetra.net.http.response.GroupListResponse;
import com.dorratia.im.ui.message.contract.StartGroupChatContract;
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity;

public class StartGroupChatPresenter extends BaseMvpPresent<StartGroupChatContract.View> implements StartGroupChatContract.Present{


  private RxAppCompatActivity activity;

  public StartGroupChatPresenter(RxAppCompatActivity activity,StartGroupChatContract.View mvpView){
    super(mvpView);
    this.activity = activity;
  }


  @Override
  public void createGroup(String[] userIds, String groupName, int moidfyAuthority) {
    ApiUtils.createGroup(activity,userIds,groupName,moidfyAuthority, new DefaultObserver<BaseResponse<GroupListResponse>>() {
      @Override
      public void onSuccess(BaseResponse<GroupListResponse> response) {
        // The local insert happens before the view callback, so the stored group already exists
        // when the view reacts to success.
        GroupHelper.getInstance().addGroupContact(activity.getContentResolver(),response.getData());
        mvpView.createGroupSuccess(response.getData());
      }

      @Override
      public void onError(Throwable e) {
        // The base handler runs first, then the view receives the exception message, which can be
        // null for exceptions created without one.
        super.onError(e);
        mvpView.createGroupFail(e.getMessage());
      }
    });

  }
}
