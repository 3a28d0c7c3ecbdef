/*
 * Binds the six SwitchButton fields of PrivacySettingActivity to the views with matching ids and
 * releases them again. The one-argument constructor searches the activity's decor view, while the
 * two-argument one accepts any root view. unbind works once per instance.
 */
package com.dorratia.im.ui.mine.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorratia.im.R;
import com.kyleduo.switchbutton.SwitchButton;

public class PrivacySettingActivity_ViewBinding implements Unbinder {
  private PrivacySettingActivity target;

  public PrivacySettingActivity_ViewBinding(PrivacySettingActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public PrivacySettingActivity_ViewBinding(PrivacySettingActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType looks up each id under source and casts it to SwitchButton; the
    // quoted field name goes into the error raised when a view is missing or has another type.
    target.switchMessageReadBack = Utils.findRequiredViewAsType(source, R.id.switch_message_read_back, "field 'switchMessageReadBack'", SwitchButton.class);
    target.switchOnlineStatus = Utils.findRequiredViewAsType(source, R.id.switch_online_status, "field 'switchOnlineStatus'", SwitchButton.class);
    target.switchWayId = Utils.findRequiredViewAsType(source, R.id.switch_way_id, "field 'switchWayId'", SwitchButton.class);
    target.switchWayGroup = Utils.findRequiredViewAsType(source, R.id.switch_way_group, "field 'switchWayGroup'", SwitchButton.class);
    target.switchWayQrcode = Utils.findRequiredViewAsType(source, R.id.switch_way_qrcode, "field 'switchWayQrcode'", SwitchButton.class);
    target.switchWayCard = Utils.findRequiredViewAsType(source, R.id.switch_way_card, "field 'switchWayCard'", SwitchButton.class);
  }

  @Override
  public void unbind() {
    PrivacySettingActivity target = this.target;
    // A second unbind finds target already null and fails here instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The binding drops the activity first, then the switch fields are nulled so the activity
    // stops holding the views.
    this.target = null;

    target.switchMessageReadBack = null;
    target.switchOnlineStatus = null;
    target.switchWayId = null;
    target.switchWayGroup = null;
    target.switchWayQrcode = null;
    target.switchWayCard = null;
  }
}
