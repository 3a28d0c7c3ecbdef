/*
 * Shows a confirmation after an email or phone number is bound. The wording comes from the
 * BIND_TYPE extra set by the caller. Its one click handler routes to the account and security
 * screen.
 */
package com.dorratia.im.ui.mine.activity;

import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.talvetra.base.mvp.activity.BaseUIActivity;
import com.talvetra.base.mvp.present.BaseMvpPresent;
import com.dorratia.im.R;

public class BindSuccessActivity extends BaseUIActivity {

  /**
   * Callers put BIND_EMAIL or BIND_PHONE under this key. The phone-binding screen passes
   * BIND_PHONE.
   */
  public static final String BIND_TYPE = "bind_type";
  public static final int BIND_EMAIL = 1;
  public static final int BIND_PHONE = 2;
  @BindView(R.id.bind_success_tip)
  TextView mBindSuccessTip;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ButterKnife.bind(this);
  }

  @Override
  public int getContentViewId() {
    return R.layout.activity_bind_success;
  }

  @Override
  public void initView() {
    // A missing extra reads as 0 and an unknown type matches no case, so the tip stays empty.
    String text = "";
    int bindType = getIntent().getIntExtra(BIND_TYPE, 0);
    switch (bindType) {
      case BIND_EMAIL:
        // Email fills both placeholders of the tip, while the phone case uses two different
        // strings.
        text = String
            .format(getString(R.string.bind_success_tip), getString(R.string.email),
                getString(R.string.email));
        break;
      case BIND_PHONE:
        text = String
            .format(getString(R.string.bind_success_tip), getString(R.string.phone_number),
                getString(R.string.phone_number2));
        break;
    }
    mBindSuccessTip.setText(text);
    KeyboardUtils.hideSoftInput(this);
  }

  @Override
  public CharSequence getBarTitle() {
    return getString(R.string.bind_success);
  }

  @Override
  public void initTitleBar() {
    super.initTitleBar();
    titleBar.setTitleSize(SizeUtils.px2sp(getResources().getDimension(R.dimen.sp_20)));
  }

  @Override
  public BaseMvpPresent ProvidePresent() {
    return null;
  }


  @OnClick(2131296580)
  public void onViewClicked() {
    // Opens the account and security screen by route.
    ARouter.getInstance().build("/app/activity/AccountAndSecurity").navigation();
  }
}
