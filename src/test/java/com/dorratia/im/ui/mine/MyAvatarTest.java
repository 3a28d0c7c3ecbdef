/*
 * Changes the avatar from the profile screen. It creates a coloured PNG, picks it on the portrait
 * row and saves with the first title-bar action. It then waits until the server's portrait value
 * differs from the one before. Next it checks that both the object and its thumbnail were
 * uploaded. Finally, after leaving the profile, it checks that the mine tab's avatar shows the
 * same colour.
 */
package com.dorratia.im.ui.mine;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;

import com.dorratia.im.AppHost;
import com.dorratia.im.R;
import com.dorratia.im.ui.main.activity.MainActivity;
import com.dorratia.im.ui.mine.fragment.HomeMineFragment;
import com.dorratia.im.ui.mine.activity.UserInfoActivity;
import com.talvetra.base.alioss.ObjectKeyUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** Job 52: I pick a new avatar on my profile; uploaded, saved on the server, shown on the mine tab. */
@RunWith(RobolectricTestRunner.class)
public class MyAvatarTest {
    private AppHost host;

    @After
    public void close() {
        host.close();
    }

    @Test
    public void changesMyAvatar() throws Exception {
        host = new AppHost();
        MainActivity main = host.signUpAndLogIn("avat01", "Ava", "secret123");
        HomeMineFragment mine = MineSteps.tab(host, main, R.id.rl_mine, HomeMineFragment.class);
        mine.getView().findViewById(R.id.img_qrcode).performClick();
        UserInfoActivity info = host.waitForActivity(UserInfoActivity.class, 5000);
        // Waits for the profile to show the nickname before reading the portrait value to compare
        // against.
        assertTrue(host.waitFor(() -> MineSteps.has(info, "Ava"), 10000));
        Object before = MineSteps.serverUser("avat01", "portrait");

        // 0xFFE04040 is an opaque ARGB colour, and the same value is checked on the mine tab's
        // avatar at the end.
        AvatarPick.png(host, 0xFFE04040, "red.png");
        AvatarPick.pick(host, info.findViewById(R.id.portrait_bar));
        MineSteps.titleAction(info, 0);

        assertTrue("saved", host.waitFor(() -> !before.equals(portrait()), 20000));
        // the profile takes the server's answer before it is left (leaving drops an answer still on its way)
        assertTrue(host.waitFor(() -> info.getString(R.string.info_alter_success).equals(com.dorratia.im.ui.login.Steps.lastToast()), 10000));
        String portrait = portrait();
        // object() looks up the uploaded file by the portrait key, and ObjectKeyUtils derives the
        // thumbnail key from that same key.
        File object = AvatarPick.object(portrait);
        assertNotNull("uploaded", object);
        assertNotNull("thumbnail uploaded", AvatarPick.object(ObjectKeyUtils.getThumbnailByOriginal(portrait)));

        info.finish();
        ImageView avatar = mine.getView().findViewById(R.id.img_avatar);
        assertTrue("the mine tab shows it", host.waitFor(() -> AvatarPick.shows(avatar, 0xFFE04040), 15000));
    }

    /**
     * Wraps the checked exception so the lookup can be used inside waitFor lambdas.
     */
    private static String portrait() {
        try {
            return (String) MineSteps.serverUser("avat01", "portrait");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
