/*
 * Registration screen that collects an account, a nickname, a password typed twice and an optional
 * gender and area, checks them live while the user types and again on submit, then asks the
 * presenter to register. InputTextWatcher instances keep the validity flags and error views
 * current and enable the register button from them. register() sends the request at once if the
 * host switch has already succeeded; otherwise it waits on SwitchHostSuccessLiveData, and
 * onChanged retries register() and runs the upgrade check. Results return through
 * setRegisterResult and upgradeStatus. The gender and area views are only looked up once the
 * optional-info panel is opened.
 */
package com.dorratia.im.ui.login.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.talvetra.base.api.DefaultObserver;
import com.talvetra.base.dialog.PromptCenterDialog;
import com.talvetra.base.mvp.activity.BaseUIActivity;
import com.talvetra.base.utils.EditTextUtil;
import com.talvetra.base.utils.SensitiveWordsUtils;
import com.talvetra.base.utils.StringUtil;
import com.talvetra.custom.widget.PickerScrollView;
import com.talvetra.net.http.BaseResponse;
import com.talvetra.net.http.livedata.SwitchHostSuccessLiveData;
import com.talvetra.net.http.response.GetVersionResponse;
import com.talvetra.net.http.response.RegisterResponse;
import com.dorratia.im.R;
import com.dorratia.im.helper.UpgradeDialogHelper;
import com.dorratia.im.switchhost.AbsSwitchHost;
import com.dorratia.im.ui.login.contract.RegisterContract;
import com.dorratia.im.ui.login.model.UpgradeModel;
import com.dorratia.im.ui.login.presenter.RegisterPresenter;
import com.dorratia.im.widget.BottomShowPopup;
import com.dorratia.im.widget.dialog.LoadingDialog;
import com.hjq.toast.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own observer of the host-switch LiveData, as the presenter's view and as the upgrade
 * callback, so the host-switch wait, the register result and the upgrade prompt all land here.
 */
public class RegisterActivity extends BaseUIActivity<RegisterPresenter> implements Observer<BaseResponse<GetVersionResponse>>, RegisterContract.View, UpgradeModel.UpgradeCallBack {
    @BindView(R.id.et_account)
    EditText etAccount;

    @BindView(R.id.et_nickname)
    EditText etNickname;

    @BindView(R.id.et_password)
    EditText etPassword;

    @BindView(R.id.et_password_again)
    EditText etPasswordAgain;

    @BindView(R.id.btn_register)
    Button btnRegister;

    @BindView(R.id.tv_agree)
    TextView mTvAgree;

    @BindView(R.id.checkbox)
    CheckBox checkbox;

    @BindView(R.id.set_more)
    TextView mSetMore;

    /**
     * Not bound by ButterKnife; stays null until bindSelectorViews runs from setMoreInfo.
     */
    TextView sexSelection;

    /**
     * Also set only in bindSelectorViews; onActivityResult writes to it, which works because the
     * area picker can only be opened from this view's click listener.
     */
    TextView countrySelection;

    @BindView(R.id.viewstub_set_more_info)
    LinearLayout mSsetMoreInfo;

    @BindView(R.id.tv_account_error)
    TextView tvAccountError;

    @BindView(R.id.tv_pwd_again_error)
    TextView tvPwdAgainError;

    @BindView(R.id.tv_pwd_error)
    TextView tvPwdError;

    /**
     * Sent as-is to the presenter; onSexConfirm sets it to "MALE", "FEMALE" or back to "NONE".
     */
    private String gender = "NONE";

    /**
     * Set by the password watcher: true only for at least 8 characters that pass
     * StringUtil.isLetterAndDigit.
     */
    private boolean passwordValid;

    /**
     * Stays false until the confirmation field has been edited, or the password is edited while
     * the confirmation has text.
     */
    private boolean passwordAgainMatches;

    /**
     * True once the account text has at least 6 characters; together with the two password flags
     * it decides whether the register button is enabled.
     */
    private boolean accountValid;

    /**
     * Null unless an area was picked, and passed to the presenter as null in that case.
     */
    private String area;

    private LoadingDialog loadingDialog;

    private PickerScrollView sexPicker;
    private UpgradeDialogHelper upgradeDialogHelper;
    /**
     * Tracked by the nickname watcher but not part of the button's enable rule, so an empty
     * nickname does not block registration.
     */
    private boolean nicknameFilled;

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loadingDialog != null) {
            loadingDialog.cancel();
            loadingDialog = null;
        }
        if (sexPicker != null) {
            sexPicker.destroy();
            sexPicker = null;
        }
        // The popup helper keeps its content view in static state (see showSexPicker), so it is
        // released here and not left tied to this activity.
        BottomShowPopup.destroy();
    }

    @Override
    public RegisterPresenter ProvidePresent() {
        return new RegisterPresenter(this, this);
    }

    @Override
    public void initView() {
        setDivideLine(true);
        // The 200 ms delay gives the layout time to attach before focus is requested and the soft
        // keyboard is shown.
        etAccount.postDelayed(() -> focusAccountInput(), 200);
        //屏蔽昵称限制输入空格并限制昵称长度40
        String nickname_exceed = String.format(getString(R.string.nickname_exceed), 40);
        // Two filters: one rejects spaces with the no-space message, the other caps the nickname
        // at 40 characters and shows the message formatted with that same 40.
        InputFilter[] nickname_filters = new InputFilter[]{EditTextUtil.obtainSpaceFilter(getString(R.string.nickname_not_cotain_space)), EditTextUtil.obtainMaxLenLimitFilter(40, nickname_exceed)};
        etNickname.setFilters(nickname_filters);

        addInputWatchers();
        setupAgreeText();
    }

    private void focusAccountInput() {
        etAccount.setFocusable(true);
        etAccount.requestFocus();
        KeyboardUtils.showSoftInput(etAccount);
    }

    private void setupAgreeText() {
        mTvAgree.setText(buildAgreeText());
        // Without LinkMovementMethod the ClickableSpans in the text would not receive taps.
        mTvAgree.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight stops the tapped link from flashing a selection colour.
        mTvAgree.setHighlightColor(getResources().getColor(R.color.transparent));
    }

    private SpannableString buildAgreeText() {
        String string = getResources().getString(R.string.text_agree_privacy_protocol);
        int defaultColor = getResources().getColor(R.color.color_text1);

        SpannableString spannableString = new SpannableString(string);
        ForegroundColorSpan foregroundColor = new ForegroundColorSpan(defaultColor);
        // The whole string first gets the default colour; the two link spans set later override it
        // on their own ranges.
        spannableString.setSpan(foregroundColor, 0, string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        final String userProtocol = "《用户协议》";
        if (!TextUtils.isEmpty(userProtocol)) {
            int at = string.indexOf(userProtocol);
            // The span covers at to at + 6 because the marker "《用户协议》" is six characters long,
            // brackets included; for example, if it starts at 10, characters 10 to 15 become the
            // link.
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    ds.setUnderlineText(false);
                    ds.setColor(getResources().getColor(R.color.color_main_tone));
                }

                @Override
                public void onClick(@NonNull View widget) {
                    ARouter.getInstance().build("/base/activity/webview")
                            .withString("webUrl", "http://h5.example/im/helpCenter/userProtocol/")
                            .withString("webTitle", getString(R.string.text_user_protocol))
                            .navigation();
                }
            }, at, at + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        final String privacyProtocol = "《隐私政策》";
        if (!TextUtils.isEmpty(privacyProtocol)) {
            // lastIndexOf picks the final occurrence of the privacy marker, while the
            // user-protocol marker above uses its first occurrence.
            int at = string.lastIndexOf(privacyProtocol);
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    ds.setUnderlineText(false);
                    ds.setColor(getResources().getColor(R.color.color_main_tone));
                }

                @Override
                public void onClick(@NonNull View widget) {
                    ARouter.getInstance().build("/base/activity/webview")
                            .withString("webUrl", "http://h5.example/im/helpCenter/privacyProtocol/")
                            .withString("webTitle", getString(R.string.text_privacy))
                            .navigation();
                }
            }, at, at + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    /**
     * Each watcher is handed its own field, and afterTextChanged switches on that field's id to
     * decide which checks to run.
     */
    private void addInputWatchers() {
        etNickname.addTextChangedListener(new InputTextWatcher(etNickname));
        etPassword.addTextChangedListener(new InputTextWatcher(etPassword));
        etPasswordAgain.addTextChangedListener(new InputTextWatcher(etPasswordAgain));
        etAccount.addTextChangedListener(new InputTextWatcher(etAccount));
    }

    @Override
    public void upgradeStatus(GetVersionResponse.VersionEntity versionEntity, String content, final String downloadUrl) {
        // The helper is created lazily and then reused for later upgrade prompts on this screen.
        if (upgradeDialogHelper == null) {
            upgradeDialogHelper = new UpgradeDialogHelper(this);
        }
        // upgradeOptional starts as true and is replaced by the helper's result. The left button
        // closes this screen only when that result is false.
        upgradeOptional = upgradeDialogHelper.upgradeStatus(versionEntity, content, downloadUrl, false, new PromptCenterDialog.DialogClickListener() {
            @Override
            public void leftClick() {
                if(!upgradeOptional){
                    finish();
                }
            }

            @Override
            public void rightClick() {
                upgradeDialogHelper.updateApp(downloadUrl, upgradeOptional);
            }
        });
    }

    @Override
    public CharSequence getBarTitle() {
        return getString(R.string.register_account);
    }


    @Override
    public void initTitleBar() {
        super.initTitleBar();
        titleBar.setTitleSize(SizeUtils.px2sp(getResources().getDimension(R.dimen.sp_20)));
    }

    @OnClick(R.id.set_more)
    public void setMoreInfo() {
        // Hides the keyboard before the extra panel is revealed, then wires up the gender and area
        // views that live inside it.
        KeyboardUtils.hideSoftInput(this);
        mSetMore.setVisibility(View.GONE);
        mSsetMoreInfo.setVisibility(View.VISIBLE);
        bindSelectorViews();
    }

    /**
     * Read by the dialog listeners set in upgradeStatus, after the helper's result has been stored
     * here.
     */
    boolean upgradeOptional = true;
    @OnClick(R.id.btn_register)
    public void register() {

        // Only the account is trimmed; nickname and password keep their spaces.
        String account = etAccount.getText().toString().trim();

        //替换昵称中的敏感词汇
        String nickname = etNickname.getText().toString();
        // Sensitive words are replaced before the nickname is sent, so the server may receive text
        // different from what the user typed.
        nickname = SensitiveWordsUtils.getInstance().replaceSensitiveWordWithDefault(nickname, "0","2");

        String password = etPassword.getText().toString();
        String password_again = etPasswordAgain.getText().toString();

        // Only empty input is rejected here; the 6-character account rule is enforced solely by
        // the watcher through the button state.
        if (TextUtils.isEmpty(account)) {
            ToastUtils.show(getResources().getString(R.string.toast_register_account));
            etAccount.setBackground(ContextCompat.getDrawable(this, R.drawable.shape_register_input_error));
            return;
        }

        if (TextUtils.isEmpty(password)) {
            ToastUtils.show(getResources().getString(R.string.register_password));
            return;
        }

        // Repeats the watcher's rule on submit: "abc1234" (7 characters) is rejected here, while
        // "abc12345" goes on to the letter-and-digit check.
        if(password.length() < 8){
            ToastUtils.show(getResources().getString(R.string.register_password_length));
            return;
        }

        if(!StringUtil.isLetterAndDigit(password)){
            ToastUtils.show(getResources().getString(R.string.register_password_digit_and_letter));
            return;
        }

        // Compares the untrimmed strings, so a trailing space in only one field counts as a
        // mismatch.
        if (!password_again.equals(password)) {
            ToastUtils.show(getResources().getString(R.string.register_password_incorrect));
            return;
        }

        if (!checkbox.isChecked()) {
            ToastUtils.show(R.string.toast_please_agree);
            return;
        }

        // The dialog is shown before either branch, so it stays up while the request runs or while
        // waiting for the host switch.
        showLoadingDialog();

        if (AbsSwitchHost.switchHostSuccess){
            getPresent().register(account, nickname, password, area, gender);
        }else {
            // Registers this activity as a lifecycle-bound observer; onChanged then calls
            // register() again, which re-runs every check.
            SwitchHostSuccessLiveData.getInstance().observe(this, this);
        }

    }

    @Override
    public void onChanged(BaseResponse<GetVersionResponse> getVersionResponseBaseResponse) {
        // Retries the submit now that a host-switch result has arrived, then passes the same
        // response to the upgrade check.
        register();
        UpgradeModel.dealUpgradeCallBack(this, getVersionResponseBaseResponse);
    }

    private void showLoadingDialog() {
        // Created once and reused, so repeated submits show the same dialog instead of stacking
        // new ones.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setLoadingText("注册中...");
        }
        loadingDialog.show();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves area and the label unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // Request code 101 matches the one used in onCountryClick.
            case 101:
                area = data.getStringExtra("area");
                countrySelection.setText(area);
                break;
        }
    }

    private void bindSelectorViews() {
        sexSelection = findViewById(R.id.sex_selection);
        countrySelection = findViewById(R.id.country_selection);

        sexSelection.setOnClickListener(this::onSexClick);
        countrySelection.setOnClickListener(this::onCountryClick);
    }

    private void onSexClick(View view) {
        showSexPicker();
    }

    private void onCountryClick(View view) {
        ARouter.getInstance().build("/app/activity/selectArea ").navigation(this, 101);
    }

    private void showSexPicker() {
        KeyboardUtils.hideSoftInput(this);
        // The popup is built and shown first because the lookups below read its content view
        // through BottomShowPopup.mContentView.
        BottomShowPopup.newBuilder()
                .setView(R.layout.popup_select_sex)
                .setAnimationStyle(R.style.bottom_popup)
                .setOutsideTouchable(true)
                .setFocusable(true)
                .setBackgroundDrawable(new BitmapDrawable())
                .setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setViewOnClickListener(new BottomShowPopup.ViewClickListener() {
                    @Override
                    public void getChildView(PopupWindow mPopupWindow, View view, int layoutResId) {

                    }
                }).setBackgroundDarkEnable(true)
                .setBackgroundAlpha(0.7f)
                .setBackgroundDrawable(new ColorDrawable(999999))
                .build(this)
                .showAsBottom(flContainer);

        sexPicker = BottomShowPopup.mContentView.findViewById(R.id.picker_sex);
        String[] sexArr = getResources().getStringArray(R.array.sexs);
        // Holds the original order, used in onSexConfirm to map the chosen text to a gender code.
        List<String> sexList = new ArrayList<>(sexArr.length);
        for (String sex : sexArr) {
            sexList.add(sex);
        }

        // The picker rotates the list it holds as it scrolls, so it gets a copy of its own.
        List<String> shownList = new ArrayList<>(sexList);
        sexPicker.setData(shownList);
        BottomShowPopup.mContentView.findViewById(R.id.tv_assure)
                .setOnClickListener(view -> onSexConfirm(sexList, shownList, view));
    }

    private void onSexConfirm(List<String> sexList, List<String> shownList, View view) {
        BottomShowPopup.dismiss();

        // getCurrentSelected indexes the picker's own rotated list, so the text is read from
        // shownList and not from sexList.
        sexSelection.setText(shownList.get(sexPicker.getCurrentSelected()));
        // Matching is by text against the first two array entries: entry 0 gives "MALE", entry 1
        // gives "FEMALE", and any other entry gives "NONE".
        if (sexSelection.getText().toString().equals(sexList.get(0))) {
            gender = "MALE";
        } else if (sexSelection.getText().toString().equals(sexList.get(1))) {
            gender = "FEMALE";
        } else {
            gender = "NONE";
        }
    }

    @Override
    public void setRegisterResult(int code, RegisterResponse registerResponse, String msg) {
        // The dialog already exists because register() shows it before the presenter call that
        // leads here.
        loadingDialog.dismiss();
        // On success the new login name and msg are passed on to the success screen and this
        // screen closes.
        if (DefaultObserver.StatusCode.SUCCESS.getCode() == code) {
            ARouter.getInstance().build("/app/activity/registersuccess")
                    .withString("account", registerResponse.loginName)
                    .withString("userPsw", msg)
                    .navigation();
            finish();
        } else if (DefaultObserver.StatusCode.USER_NAME_BEEN_USED.getCode() == code || DefaultObserver.StatusCode.USER_NAME_LENGTH_ERROR.getCode() == code) {
            etAccount.setBackground(ContextCompat.getDrawable(RegisterActivity.this, R.drawable.shape_register_input_error));
            tvAccountError.setText("*" + msg);
            tvAccountError.setVisibility(View.VISIBLE);

        }
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_register;
    }

    @Override
    public void showRedPoint(boolean visibility) {

    }

    /**
     * Shared watcher whose every change ends by recomputing the register button's enabled state
     * from the three validity flags.
     */
    class InputTextWatcher implements TextWatcher {

        View view;

        public InputTextWatcher(View view) {
            this.view = view;
        }


        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            String pwd;
            String pwdAgain;

            // Switches on the id of the watched field, not of the editable, so each watcher must
            // be built with the field it is attached to.
            switch (view.getId()) {

                case R.id.et_nickname:
                    nicknameFilled = editable.toString().length() != 0;
                    break;

                case R.id.et_password:
                    passwordValid = editable.toString().length() >= 8 && StringUtil.isLetterAndDigit(editable.toString());
                    tvPwdError.setVisibility(passwordValid ? View.INVISIBLE : View.VISIBLE);
                    etPassword.setBackground(passwordValid ? ContextCompat.getDrawable(RegisterActivity.this, R.drawable.selector_register_input) : ContextCompat.getDrawable(RegisterActivity.this, R.drawable.shape_register_input_error));
                    // The confirmation is only re-checked once it has text, so typing the password
                    // first does not flag the empty second field as a mismatch.
                    if (etPasswordAgain.getText().toString().length() > 0) {
                        pwd = etPassword.getText().toString();
                        pwdAgain = etPasswordAgain.getText().toString();
                        passwordAgainMatches = pwdAgain.equals(pwd);
                        tvPwdAgainError.setVisibility(passwordAgainMatches ? View.INVISIBLE : View.VISIBLE);
                        etPasswordAgain.setBackground(passwordAgainMatches ? ContextCompat.getDrawable(RegisterActivity.this, R.drawable.selector_register_input) : ContextCompat.getDrawable(RegisterActivity.this, R.drawable.shape_register_input_error));
                    }
                    break;
                case R.id.et_password_again:
                    pwd = etPassword.getText().toString();
                    pwdAgain = etPasswordAgain.getText().toString();
                    passwordAgainMatches = pwdAgain.equals(pwd);
                    tvPwdAgainError.setVisibility(passwordAgainMatches ? View.INVISIBLE : View.VISIBLE);
                    etPasswordAgain.setBackground(passwordAgainMatches ? ContextCompat.getDrawable(RegisterActivity.this, R.drawable.selector_register_input) : ContextCompat.getDrawable(RegisterActivity.this, R.drawable.shape_register_input_error));
                    break;
                case R.id.et_account:
                    // The length is taken untrimmed: "user1" (5 characters) shows the error, and
                    // "user12" clears it.
                    accountValid = editable.toString().length() >= 6;
                    tvAccountError.setVisibility(accountValid ? View.INVISIBLE : View.VISIBLE);
                    // The standard length message is written on every change because
                    // setRegisterResult may have replaced it with a server message.
                    tvAccountError.setText(getString(R.string.register_account_length_error));
                    etAccount.setBackground(accountValid ? ContextCompat.getDrawable(RegisterActivity.this, R.drawable.selector_register_input) : ContextCompat.getDrawable(RegisterActivity.this, R.drawable.shape_register_input_error));
                    break;
            }
            // Runs after every case, so an edit to any field re-evaluates the button, although the
            // nickname never affects the result.
            btnRegister.setEnabled(accountValid && passwordValid && passwordAgainMatches);
        }
    }


}
