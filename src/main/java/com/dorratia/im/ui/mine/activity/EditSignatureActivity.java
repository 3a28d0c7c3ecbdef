/*
 * Screen for editing a signature of at most 100 characters. The current value arrives in the
 * "signature" intent extra. The tick action in the title bar sends the edited text back under the
 * same key with RESULT_OK and closes the screen. It uses no presenter and builds no extra views.
 */
package com.dorratia.im.ui.mine.activity;

import android.content.Intent;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;

import com.talvetra.base.mvp.activity.BaseUIActivity;
import com.talvetra.base.mvp.present.BaseMvpPresent;
import com.talvetra.base.utils.EditTextUtil;
import com.talvetra.custom.widget.TitleBarLayout;
import com.dorratia.im.R;

public class EditSignatureActivity extends BaseUIActivity {

    @BindView(R.id.et_signature)
    EditText etSignature;

    @Override
    public void initIntentData() {
        super.initIntentData();
        // The length filter is installed before setText, so the incoming value passes through the
        // same limit as typed text.
        etSignature.setFilters(new InputFilter[]{
                EditTextUtil.obtainMaxLenLimitFilter(100, "签名超过100个字符")});
        // A missing extra gives null, and the field then starts empty.
        etSignature.setText(getIntent().getStringExtra("signature"));
    }

    @Override
    public CharSequence getBarTitle() {
        return getString(R.string.edit_signature);
    }


    @Override
    public void initView() {

    }

    @Override
    public void initTitleBar() {
        super.initTitleBar();
        titleBar.setBackgroundResource(R.color.colorGray);
        flContainer.setBackgroundResource(R.color.colorGray);
        // The tick icon is the only way to save. Pressing back never sets RESULT_OK, so the caller
        // should treat any other result as a cancel.
        TitleBarLayout.ImageAction action = new TitleBarLayout.ImageAction(R.drawable.icon_tick_main_tone) {
            @Override
            public void performAction(View view) {
                Intent intent = new Intent();
                // Uses the same "signature" key as the incoming extra, so the caller reads the
                // result the same way it passed the value in.
                intent.putExtra("signature",etSignature.getText().toString());
                setResult(RESULT_OK,intent);
                finish();
            }
        };
        titleBar.addAction(action);
    }

    @Override
    public BaseMvpPresent ProvidePresent() {
        return null;
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_edit_signature;
    }

}
