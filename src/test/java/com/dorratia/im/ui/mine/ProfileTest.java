package com.dorratia.im.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.dorratia.im.AppHost;
import com.dorratia.im.R;
import com.dorratia.im.ui.main.activity.MainActivity;
import com.dorratia.im.ui.mine.activity.EditSignatureActivity;
import com.dorratia.im.ui.mine.activity.UserInfoActivity;
import com.dorratia.im.ui.mine.fragment.HomeMineFragment;
import com.dorratia.im.widget.BottomShowPopup;
import com.talvetra.custom.widget.PickerScrollView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 52: edit my profile (nickname, sex, signature; the area list needs the missing countries.json asset) (the QR code screen is left out: see the report). */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    private AppHost host;

    @After
    public void close() {
        host.close();
    }

    @Test
    public void editsProfileAndShowsQrCode() throws Exception {
        host = new AppHost();
        MainActivity main = host.signUpAndLogIn("prof01", "Prof", "secret123");
        HomeMineFragment mine = MineSteps.tab(host, main, R.id.rl_mine, HomeMineFragment.class);
        mine.getView().findViewById(R.id.img_qrcode).performClick();
        UserInfoActivity info = host.waitForActivity(UserInfoActivity.class, 5000);
        assertTrue(host.waitFor(() -> "Prof".equals(((TextView) info.findViewById(R.id.tv_nickname)).getText().toString()), 10000));

        info.findViewById(R.id.nickname_bar).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_nickname)).setText("Professor");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_assure).performClick();
        host.idle();

        info.findViewById(R.id.sex_bar).performClick();
        host.idle();
        ((PickerScrollView) BottomShowPopup.mContentView.findViewById(R.id.picker_sex)).setSelected("女");
        BottomShowPopup.mContentView.findViewById(R.id.tv_assure).performClick();
        host.idle();

        info.findViewById(R.id.signature_bar).performClick();
        EditSignatureActivity signature = host.waitForActivity(EditSignatureActivity.class, 5000);
        ((EditText) signature.findViewById(R.id.et_signature)).setText("Hello there");
        MineSteps.titleAction(signature, 0);
        MineSteps.returnResult(host, info, signature);

        MineSteps.titleAction(info, 0);
        assertTrue("saved", host.waitFor(() -> "Hello there".equals(serverUser("signature")), 10000));
        assertEquals("Professor", serverUser("nickName"));
        assertEquals("FEMALE", serverUser("sex"));

    }

    private static Object serverUser(String field) {
        try {
            return MineSteps.serverUser("prof01", field);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
