/*
 * Backs a one-to-one chat settings screen. Most methods send one ApiUtils request through the held
 * activity and report the outcome only through view callbacks, returning nothing. On success, the
 * messageFlag and top results are also written to the local user store via UserInfoHelper, and the
 * friend profile is saved as a contact, before the view hears back. The shortcut method makes no
 * request: it renders an avatar bitmap on an IO thread and passes it, with a session description,
 * to the view on the main thread.
 */
package com.dorratia.im.ui.message.presenter;

import android.content.ContentValues;
import android.graphics.Bitmap;

import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.Utils;
import com.talvetra.base.alioss.ObjectKeyUtils;
import com.talvetra.base.api.ApiUtils;
import com.talvetra.base.api.DefaultObserver;
import com.talvetra.base.mvp.present.BaseMvpPresent;
import com.talvetra.base.utils.ImageLoaderUtil;
import com.talvetra.lib_im.dbhelper.UserInfoHelper;
import com.talvetra.lib_im.utils.IMUtils;
import com.talvetra.net.http.BaseResponse;
import com.talvetra.net.http.response.SessionListResponse;
import com.talvetra.net.http.response.SnapConfigResponse;
import com.talvetra.net.http.response.UserInfoResponse;
import com.talvetra.net.http.utils.LogUtils;
import com.dorratia.im.R;
import com.dorratia.im.ui.message.contract.SingleChatMoreContract;
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class SingleChatMorePresenter extends BaseMvpPresent<SingleChatMoreContract.View> implements SingleChatMoreContract.Present{

  /**
   * Used by every method here, as the request context, image-loading context, content resolver
   * source and resource source, so it must be non-null for the presenter's whole life.
   */
  private RxAppCompatActivity activity;

  public SingleChatMorePresenter(RxAppCompatActivity activity,SingleChatMoreContract.View mvpView){
    super(mvpView);
    this.activity = activity;
  }

  @Override
  public void getFrienInfo(String userId) {
    ApiUtils.getUserInfo(activity, userId, new DefaultObserver<BaseResponse<UserInfoResponse>>() {
      @Override
      public void onSuccess(BaseResponse<UserInfoResponse> response) {
        //更新本地好友信息
        UserInfoHelper.getInstance().updateContact(activity,response.getData());
        // The local contact is updated before the view null check, so the stored copy is refreshed
        // even when the view is gone.
        if(mvpView!=null){
          mvpView.getFriendUserInfoSuccess(response.getData());
        }
      }
    });
  }

  @Override
  public void userMessageFlag(final String userId) {

    ApiUtils.userMessageFlag(activity, userId, new DefaultObserver<BaseResponse<Boolean>>() {
      @Override
      public void onSuccess(BaseResponse<Boolean> response) {
        ContentValues values = new ContentValues();
        // A true server answer is stored as 1 and false as 2; for example a true response writes
        // messageFlag=1 for this user's row before the view is told.
        values.put("messageFlag", response.getData()?1:2);
        UserInfoHelper.getInstance().updateUser(activity.getContentResolver(), userId,values);
        mvpView.userMessageFlagSuccess(response.getData());
      }

      @Override
      public void onFail(BaseResponse<Boolean> response) {
        super.onFail(response);
        mvpView.userMessageFlagFail();
      }
    });
  }

  @Override
  public void addDesktopShortcuts(final UserInfoResponse userInfoResponse) {
    // A null profile fails at once, before any bean is built or background work scheduled.
    if(userInfoResponse==null){
      mvpView.addShortcutsFail();
      return;
    }
    // Describes the chat the shortcut will open: session type 2, named by the remark name, with
    // the session key, topic and receiver all derived from the same user id.
    final SessionListResponse bean = new SessionListResponse();
    bean.sessionName = userInfoResponse.remarkname;
    bean.sessionType = 2;
    bean.sessionKey = IMUtils.getSessionId(userInfoResponse.userId);
    bean.topic = IMUtils.getSingleMsgTopic(userInfoResponse.userId);
    bean.receiveId = userInfoResponse.userId;

    Observable.create(new ObservableOnSubscribe<Bitmap>() {
      @Override
      public void subscribe(ObservableEmitter<Bitmap> emitter) throws Exception {

        Bitmap header = null;
        try {
          // Runs on an IO thread because of subscribeOn below; the avatar is requested at 60dp by
          // 60dp, using the thumbnail key derived from the original portrait key.
          header = ImageLoaderUtil.getIMHeaderBitmap(activity,
                  userInfoResponse.nickName, ObjectKeyUtils.getThumbnailByOriginal(userInfoResponse.portrait), SizeUtils.dp2px(60), SizeUtils.dp2px(60));
        }catch (Exception e){
          // A failed load is only logged; header stays null and the finally block still emits, so
          // the view gets exactly one outcome, success or fail.
          LogUtils.e("SingleChatMorePresenter","addDesktopShortcuts: "+e);
        }finally {
          // a null header ends the stream with an error
          emitter.onNext(header);
        }



      }
    }).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new io.reactivex.observers.DefaultObserver<Bitmap>(){
              @Override
              public void onNext(Bitmap bitmap) {
                // Delivered on the main thread because of observeOn, so the view can touch UI with
                // the bitmap and the bean built above.
                mvpView.addShortcutsSuccess(bitmap,bean);
              }

              @Override
              public void onError(Throwable e) {
                mvpView.addShortcutsFail();
              }

              // Left empty because the emitter above emits once and never signals completion.
              @Override
              public void onComplete() {
              }
            });
  }

  @Override
  public void getSnapConfig() {
    ApiUtils.snapConfig(activity, new DefaultObserver<BaseResponse<List<SnapConfigResponse>>>() {
      @Override
      public void onSuccess(BaseResponse<List<SnapConfigResponse>> response) {
        List<SnapConfigResponse> list = response.getData();
        if(list==null){
          list = new ArrayList<>();
        }
        // Prepends a synthetic option with id 0 labelled from R.string.close, so the view gets at
        // least one choice even when the server returns no list. For example, server items [A, B]
        // become [close, A, B]. A non-null server list is modified in place.
        SnapConfigResponse close = new SnapConfigResponse();
        close.id = 0;
        close.name = activity.getResources().getString(R.string.close);
        list.add(0,close);
        if(mvpView!=null) {
          mvpView.getSnapConfigSuccess(list);
        }
      }

      @Override
      public void onFail(BaseResponse<List<SnapConfigResponse>> response) {
        super.onFail(response);
        if(mvpView!=null){
        }
      }
    });
  }

  @Override
  public void setSnapChat(String userId,final SnapConfigResponse snapConfigResponse) {
    // Only the option's id is sent; choosing the prepended close entry sends 0. The same option
    // object is handed back to the view on success.
    ApiUtils.snapSingle(activity,userId,snapConfigResponse.id,  new DefaultObserver<BaseResponse<Object>>() {
      @Override
      public void onSuccess(BaseResponse<Object> response) {
        if(mvpView!=null){
          mvpView.setSnapChatSuccess(snapConfigResponse);
        }
      }

      @Override
      public void onFail(BaseResponse<Object> response) {
        super.onFail(response);
        if(mvpView!=null){
          mvpView.setSnapChatFail();
        }
      }
    });
  }

  @Override
  public void setTopChat(final String sessionId,int sessionType) {
    ApiUtils.setTopchat(activity, sessionId, sessionType, new DefaultObserver<BaseResponse<Object>>() {
      @Override
      public void onSuccess(BaseResponse<Object> response) {
        // The local row, keyed by the session id, is changed only after the server confirms. top=1
        // here is undone by cancelTopChat writing 0. The application's resolver is used, not the
        // activity's.
        ContentValues values =new ContentValues();
        values.put("top",1);
        UserInfoHelper.getInstance().updateUser(Utils.getApp().getContentResolver(), sessionId, values);
        if(mvpView!=null){
          mvpView.setTopChatResult(true);
        }
      }

      @Override
      public void onFail(BaseResponse<Object> response) {
        super.onFail(response);
        if(mvpView!=null){
          mvpView.setTopChatResult(false);
        }
      }
    });
  }

  @Override
  public void cancelTopChat(final String sessionId, int sessionType) {

    ApiUtils.cancelTopchat(activity, sessionId, sessionType, new DefaultObserver<BaseResponse<Object>>() {
      @Override
      public void onSuccess(BaseResponse<Object> response) {
        // Mirrors setTopChat, clearing the local top column to 0 only after the server accepts the
        // cancel.
        ContentValues values =new ContentValues();
        values.put("top",0);
        UserInfoHelper.getInstance().updateUser(Utils.getApp().getContentResolver(), sessionId, values);
        if(mvpView!=null){
          mvpView.cancelTopChatResult(true);
        }
      }

      @Override
      public void onFail(BaseResponse<Object> response) {
        super.onFail(response);
        if(mvpView!=null){
          mvpView.cancelTopChatResult(false);
        }
      }
    });
  }
}
