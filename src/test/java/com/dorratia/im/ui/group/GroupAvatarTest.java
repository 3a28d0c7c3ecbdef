/*
 * Checks the group avatar flow end to end. GroupSteps.setAvatar picks a generated green image on
 * the edit screen and saves. The test then reads the portrait key stored on the server through
 * reflection, checks that the image and its thumbnail were both uploaded, that the local group
 * store holds the same key, and that the info screen's avatar shows the colour.
 */
package com.dorratia.im.ui.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dorratia.im.AppHost;
import com.dorratia.im.R;
import com.dorratia.im.ui.login.Steps;
import com.dorratia.im.ui.main.activity.MainActivity;
import com.dorratia.im.ui.message.activity.ChatActivity;
import com.dorratia.im.ui.message.activity.GroupInfoActivity;
import com.dorratia.im.ui.message.activity.GroupInfoEditActivity;
import com.dorratia.im.ui.mine.AvatarPick;
import com.talvetra.lib_im.dbhelper.GroupHelper;
import com.talvetra.base.alioss.ObjectKeyUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** Job 43: the owner picks a new group avatar on the edit screen; uploaded and saved on the server. */
@RunWith(RobolectricTestRunner.class)
public class GroupAvatarTest {
    private AppHost host;

    @After
    public void close() {
        host.close();
    }

    @Test
    public void ownerChangesTheGroupAvatar() throws Exception {
        host = new AppHost();
        GroupSteps steps = new GroupSteps(host);
        MainActivity main = steps.ownerWithFriends("gaowner", "gabob01", "gacarol");
        ChatActivity chat = steps.newGroupChat(main, "Ngabob01", "Ngacarol");
        GroupInfoActivity info = steps.groupInfo(chat);
        GroupInfoEditActivity edit = steps.setAvatar(info, 0xFF30A050, "green.png");

        // The edit screen finishing is taken as the sign that the save completed.
        assertTrue("saved", host.waitFor(edit::isFinishing, 20000));
        // The first local group is used because this test creates only one.
        String gid = GroupHelper.getInstance().getGroupInfoList(edit).get(0).gid;
        // group(gid) reaches into the test server's state for the stored group; its portrait is
        // the object key of the upload.
        String portrait = (String) Steps.field(group(gid), "portrait");
        File object = AvatarPick.object(portrait);
        assertNotNull("uploaded", object);
        assertTrue(object.length() > 0);
        // The thumbnail key is derived from the original key, so a missing thumbnail upload fails
        // here even if the full image is present.
        assertNotNull("thumbnail uploaded", AvatarPick.object(ObjectKeyUtils.getThumbnailByOriginal(portrait)));
        assertTrue("local copy", host.waitFor(() -> portrait.equals(
                GroupHelper.getInstance().getGroupInfoByGid(edit, gid).portrait), 5000));
        android.widget.ImageView avatar = info.findViewById(R.id.iv_avatar);
        // 0xFF30A050 is the colour the picked image was filled with, so the avatar view is polled
        // for that colour.
        assertTrue("the info screen shows it", host.waitFor(() -> AvatarPick.shows(avatar, 0xFF30A050), 15000));
    }

    /**
     * Calls a private group(String) method on the server's state object through reflection;
     * renaming either the field or the method makes this throw and fail the test.
     */
    private static Object group(String gid) throws Exception {
        Object state = Steps.field(AppHost.server(), "state");
        java.lang.reflect.Method m = state.getClass().getDeclaredMethod("group", String.class);
        m.setAccessible(true);
        return m.invoke(state, gid);
    }
}
