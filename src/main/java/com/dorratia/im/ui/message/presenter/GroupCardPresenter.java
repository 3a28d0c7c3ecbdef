package com.dorratia.im.ui.message.presenter;

import com.talvetra.base.api.ApiUtils;
import com.talvetra.base.api.DefaultObserver;
import com.talvetra.base.mvp.present.BaseMvpPresent;
import com.talvetra.net.http.BaseResponse;
import com.talvetra.net.http.response.GroupInfoResponse;
import com.dorratia.im.ui.message.contract.GroupCardContract;
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity;

/**
 * Requests a group's details by id and asks to join a group with a remark, passing each outcome to
 * the view as a success or fail callback; the activity is handed to ApiUtils with every request.
 */
public class GroupCardPresenter extends BaseMvpPresent<GroupCardContract.View>
		implements GroupCardContract.Present {

	private RxAppCompatActivity activity;

	public GroupCardPresenter(RxAppCompatActivity activity, GroupCardContract.View mvpView) {
		super(mvpView);
		this.activity = activity;
	}

	@Override
	public void getGroupInfo(String groupId) {
		ApiUtils.groupInfo(activity, groupId, new DefaultObserver<BaseResponse<GroupInfoResponse>>() {
			@Override
			public void onSuccess(BaseResponse<GroupInfoResponse> response) {
				// The payload is passed to the view unchanged.
				mvpView.getGroupInfoSuccess(response.getData());
			}

			@Override
			public void onFail(BaseResponse<GroupInfoResponse> response) {
				// The default DefaultObserver failure handling runs first and the view is told
				// afterwards; joinGroup follows the same order.
				super.onFail(response);
				mvpView.getGroupInfoFail();
			}
		});
	}

	@Override
	public void joinGroup(String groupId, String remark) {
		ApiUtils.joinGroup(activity, groupId, remark, new DefaultObserver<BaseResponse<Object>>() {
			@Override
			public void onSuccess(BaseResponse<Object> response) {
				// The response body is ignored; only the fact of success reaches the view.
				mvpView.joinGroupSuccess();
			}

			@Override
			public void onFail(BaseResponse<Object> response) {
				super.onFail(response);
				mvpView.joinGroupFail();
			}
		});
	}
}
