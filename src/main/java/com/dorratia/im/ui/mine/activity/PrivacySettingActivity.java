/*
 * Shows six privacy switches, seeds them from the values stored in UserInfoUtil, and turns each
 * user toggle into a presenter request while a shared loading dialog is on screen. initView needs
 * the switch fields already bound; it sets each state first and only then attaches this activity
 * as the listener. The presenter answers through settingSuccess or settingFail, which close the
 * same dialog that onCheckedChanged opened, and onDestroy cancels it and drops the reference.
 */
package com.dorratia.im.ui.mine.activity;

import android.widget.CompoundButton;

import butterknife.BindView;

import com.talvetra.base.mvp.activity.BaseUIActivity;
import com.talvetra.lib_im.utils.UserInfoUtil;
import com.dorratia.im.R;
import com.dorratia.im.ui.mine.contract.PrivacySettingContract;
import com.dorratia.im.ui.mine.presenter.PrivacySettingPresenter;
import com.dorratia.im.widget.dialog.LoadingDialog;
import com.kyleduo.switchbutton.SwitchButton;

public class PrivacySettingActivity extends BaseUIActivity<PrivacySettingPresenter> implements CompoundButton.OnCheckedChangeListener, PrivacySettingContract.View {
	@BindView(R.id.switch_message_read_back)
	SwitchButton switchMessageReadBack;
	@BindView(R.id.switch_online_status)
	SwitchButton switchOnlineStatus;
	@BindView(R.id.switch_way_id)
	SwitchButton switchWayId;
	@BindView(R.id.switch_way_group)
	SwitchButton switchWayGroup;
	@BindView(R.id.switch_way_qrcode)
	SwitchButton switchWayQrcode;
	@BindView(R.id.switch_way_card)
	SwitchButton switchWayCard;
	
	/**
	 * Created on the first toggle and reused for every later one; the presenter callbacks dismiss
	 * it, and onDestroy cancels and clears it.
	 */
	private LoadingDialog settingDialog;
	
	@Override
	public PrivacySettingPresenter ProvidePresent() {
		// Passes this activity for both constructor arguments; the presenter reports back through
		// the View callbacks settingSuccess and settingFail.
		return new PrivacySettingPresenter(this, this);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (settingDialog != null) {
			settingDialog.cancel();
			settingDialog = null;
		}
	}
	
	@Override
	public void initView() {
		// setCheckedNoEvent applies the stored value without notifying listeners, and the listener
		// is attached only afterwards, so opening the screen sends no requests; attaching the
		// listener first would fire onCheckedChanged for every switch on entry.
		switchMessageReadBack.setCheckedNoEvent(UserInfoUtil.getMessagereadback());
		switchMessageReadBack.setOnCheckedChangeListener(this);
		switchOnlineStatus.setCheckedNoEvent(UserInfoUtil.getOnlineshow());
		switchOnlineStatus.setOnCheckedChangeListener(this);
		switchWayId.setCheckedNoEvent(UserInfoUtil.getAllowWayId());
		switchWayId.setOnCheckedChangeListener(this);
		switchWayGroup.setCheckedNoEvent(UserInfoUtil.getAllowWayGroup());
		switchWayGroup.setOnCheckedChangeListener(this);
		switchWayQrcode.setCheckedNoEvent(UserInfoUtil.getAllowWayQrcode());
		switchWayQrcode.setOnCheckedChangeListener(this);
		switchWayCard.setCheckedNoEvent(UserInfoUtil.getAllowWayCard());
		switchWayCard.setOnCheckedChangeListener(this);
	}
	
	@Override
	public int getContentViewId() {
		return R.layout.activity_privacy_setting;
	}

	@Override
	public CharSequence getBarTitle() {
		return getString(R.string.privacy_setting);
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The dialog is shown before dispatching so it covers the request; each known branch hands
		// the switch itself to the presenter, and any other id closes the loading state at once
		// because no request follows.
		showSettingDialog();
		switch (buttonView.getId()) {
			case R.id.switch_message_read_back:
				getPresent().messageReadBack(switchMessageReadBack);
				break;
			case R.id.switch_online_status://显示在线时在线信息
				getPresent().modifyOnlineShow(switchOnlineStatus);
				break;
			// the number passed is the friend-apply method code
			case R.id.switch_way_id:
				getPresent().modifyFriendApplyMethod(switchWayId, 1);
				break;
			case R.id.switch_way_group:
				getPresent().modifyFriendApplyMethod(switchWayGroup, 2);
				break;
			case R.id.switch_way_qrcode:
				getPresent().modifyFriendApplyMethod(switchWayQrcode, 3);
				break;
			case R.id.switch_way_card:
				getPresent().modifyFriendApplyMethod(switchWayCard, 4);
				break;
			default:
				dismissLoadingDialog();
				break;
		}
	}
	
	/**
	 * Builds the dialog only on first use, so repeated toggles show the same instance again.
	 */
	private void showSettingDialog() {
		if (settingDialog == null) {
			settingDialog = new LoadingDialog(this);
			settingDialog.setLoadingText("设置中...");
		}
		settingDialog.show();
	}
	
	@Override
	public void settingSuccess() {
		// Relies on showSettingDialog having run first; success and failure do the same thing here
		// and only close the dialog.
		settingDialog.dismiss();
	}
	
	@Override
	public void settingFail() {
		settingDialog.dismiss();
	}
}
