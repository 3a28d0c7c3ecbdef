package com.dorratia.im.ui.message.presenter;

import android.content.ContentValues;
import android.text.TextUtils;

import com.talvetra.base.api.ApiUtils;
import com.talvetra.base.api.DefaultObserver;
import com.talvetra.base.mvp.present.BaseMvpPresent;
import com.talvetra.lib_im.dbhelper.GroupHelper;
import com.talvetra.net.http.BaseResponse;
import com.talvetra.net.http.response.GroupInfoResponse;
import com.dorratia.im.ui.message.contract.GroupInfoEditContract;
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity;

/**
 * Sends a group's edited notice, name and portrait to the server. Once that succeeds, it copies
 * the name and portrait into the local group record found by gid, then tells the view. Errors
 * reach the view as the exception message.
 */
public class GroupInfoEditPresenter extends BaseMvpPresent<GroupInfoEditContract.View>
		implements GroupInfoEditContract.Present {

	private RxAppCompatActivity activity;

	public GroupInfoEditPresenter(RxAppCompatActivity activity, GroupInfoEditContract.View mvpView) {
		super(mvpView);
		this.activity = activity;
	}

	@Override
	public void updateGroupInfo(GroupInfoResponse groupInfo) {
		ApiUtils.updateGroupInfo(activity, groupInfo.gid, groupInfo.groupnotice, groupInfo.name,
				groupInfo.portrait, new DefaultObserver<BaseResponse<String>>() {
			@Override
			public void onSuccess(BaseResponse<String> response) {
				ContentValues values = new ContentValues();
				// Only non-empty values are written, so a blank field does not wipe the stored
				// column; the notice is never stored locally here.
				if (!TextUtils.isEmpty(groupInfo.portrait)) {
					values.put("portrait", groupInfo.portrait);
				}
				if (!TextUtils.isEmpty(groupInfo.name)) {
					values.put("groupName", groupInfo.name);
				}
				GroupHelper.getInstance().updateGroupByGid(activity.getContentResolver(),
						values, groupInfo.gid);
				// The view is told only after the local update call returns.
				mvpView.updateGroupInfoSuccess();
			}

			@Override
			public void onError(Throwable e) {
				// Runs the base error handling before passing e.getMessage(), which can be null
				// for a Throwable, to the view.
				super.onError(e);
				mvpView.updateGroupInfoFail(e.getMessage());
			}
		});
	}
}
