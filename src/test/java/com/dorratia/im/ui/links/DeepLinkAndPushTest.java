package com.dorratia.im.ui.links;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.dorratia.im.AppHost;
import com.dorratia.im.ui.contacts.activity.ContactInfoActivity;
import com.dorratia.im.ui.message.activity.NewFriendActivity;
import com.talvetra.lib_im.utils.UserInfoUtil;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLEncoder;

/** Job 67: a deep link's appScheme and a push notification's click open their screens. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkAndPushTest {
    private AppHost host;

    @After
    public void close() {
        host.close();
    }

    @Test
    public void deepLinkAndPushClickOpenTheirScreens() throws Exception {
        host = new AppHost();
        assertNotNull("logged in", host.signUpAndLogIn("fay001", "Fay", "secret123"));
        String me = UserInfoUtil.getUserId();

        // A link opened from a browser (the README's example, for this user): the system finds the
        // app by its link scheme, and OpenInstall hands on its data, appScheme URL-encoded.
        String userInfo = "{\"schemeName\":\"userInfoDetail\",\"userid\":\"" + me + "\"}";
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("dorratia://open?appScheme=" + URLEncoder.encode(userInfo, "UTF-8")))
                .addCategory(Intent.CATEGORY_BROWSABLE).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ResolveInfo found = host.app.getPackageManager().resolveActivity(link, PackageManager.MATCH_DEFAULT_ONLY);
        assertNotNull("the link resolves to the app", found);
        host.app.startActivity(link.setClassName(found.activityInfo.packageName, found.activityInfo.name));
        ContactInfoActivity info = LinkSteps.reach(host, ContactInfoActivity.class, 20000);
        assertNotNull("the link opens the user's page", info);
        assertEquals(me, info.getIntent().getStringExtra("userId"));

        // A push tapped in the notification shade: Umeng's handler is the app's.
        String newFriend = "{\"schemeName\":\"newFriend\"}";
        UMessage push = new UMessage(new JSONObject().put("msg_id", "m1").put("display_type", "notification")
                .put("body", new JSONObject().put("title", "Fay").put("text", "hi").put("after_open", "go_app"))
                .put("extra", new JSONObject().put("appScheme", newFriend)));
        PushAgent.getInstance(host.app).getNotificationClickHandler().handleMessage(host.app, push);
        assertNotNull("push click opens new friends", LinkSteps.reach(host, NewFriendActivity.class, 20000));
    }
}
