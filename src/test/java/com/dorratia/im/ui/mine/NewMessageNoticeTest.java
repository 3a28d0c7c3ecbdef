/*
 * Checks that a friend's message vibrates only while shake notice is on. Two accounts are
 * registered and befriended, and the friend logs in over the API and connects his own MQTT client.
 * He publishes protobuf messages on his single-chat topic. The first message must vibrate with a
 * fixed pattern. Then the shake switch is turned off and the test waits until the local notice
 * setting holds noticeshake 0. After the vibrator record is reset, a second message must leave no
 * pattern, yet still appear as the top conversation's last message.
 */
package com.dorratia.im.ui.mine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;

import androidx.recyclerview.widget.RecyclerView;

import com.dorratia.im.AppHost;
import com.dorratia.im.R;
import com.dorratia.im.ui.contacts.Friends;
import com.dorratia.im.ui.login.Steps;
import com.dorratia.im.ui.login.activity.LoginActivity;
import com.dorratia.im.ui.main.activity.MainActivity;
import com.dorratia.im.ui.message.adapter.MessageAdapter;
import com.dorratia.im.ui.mine.activity.MsgNotifyActivity;
import com.dorratia.im.ui.mine.fragment.HomeMineFragment;
import com.google.protobuf.ByteString;
import com.kyleduo.switchbutton.SwitchButton;
import com.talvetra.base.api.ApiUtils;
import com.talvetra.base.api.DefaultObserver;
import com.talvetra.lib_im.utils.IMUtils;
import com.talvetra.lib_im.utils.UserInfoUtil;
import com.talvetra.net.http.BaseResponse;
import com.talvetra.net.http.manager.ApiConstants;
import com.talvetra.net.http.response.UserInfoResponse;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVibrator;

import java.util.concurrent.atomic.AtomicReference;

import protobuf.IMMessage;

/** Jobs 60 and 12: a friend's new message vibrates as the notification settings say. */
@RunWith(RobolectricTestRunner.class)
public class NewMessageNoticeTest {
    private AppHost host;

    @After
    public void close() {
        host.close();
    }

    @Test
    public void newMessageVibratesAsTheNotifySettingsSay() throws Exception {
        host = new AppHost();
        LoginActivity login = host.startToLogin();
        host.register(login, "ring01", "Ring", "secret123");
        host.register(login, "ringpal01", "Pal", "secret123");
        MainActivity main = Friends.befriend(host, login, "ring01", "ringpal01");
        // The friend's server id names his topic and his client id, and it is the messages'
        // sender.
        String palId = (String) Steps.field(Steps.user("ringpal01"), "id");
        // Robolectric's shadow of this service records the last pattern passed to vibrate.
        Vibrator vibrator = (Vibrator) host.app.getSystemService(Context.VIBRATOR_SERVICE);

        // the friend writes from a phone of his own; shake is on by default
        MqttClient pal = palPhone(main, "ringpal01", palId);
        say(pal, palId, "ring one");
        // With shake on, a message must produce exactly this on/off timing array.
        assertArrayEquals("vibrates with shake on", new long[]{0, 200, 100, 150}, shadowOf(vibrator).getPattern());

        HomeMineFragment mine = MineSteps.tab(host, main, R.id.rl_mine, HomeMineFragment.class);
        mine.getView().findViewById(R.id.btnMessageNotification).performClick();
        MsgNotifyActivity notify = host.waitForActivity(MsgNotifyActivity.class, 5000);
        SwitchButton shake = notify.findViewById(R.id.switch_in_app_shock_notify);
        assertTrue(host.waitFor(shake::isChecked, 10000));
        shake.setChecked(false);
        // Waits for the local notice setting itself to hold noticeshake 0, not just for the switch
        // state.
        assertTrue(host.waitFor(() -> UserInfoUtil.getUsermessagenotice().noticeshake == 0, 10000));
        // Clears the recorded pattern, so that a null below means no new vibration happened.
        ShadowVibrator.reset();
        host.pass(1600); // sounds are at most one in 1.5 s
        say(pal, palId, "ring two");
        assertNull("still with shake off", shadowOf(vibrator).getPattern());
        MessageAdapter list = (MessageAdapter) ((RecyclerView) main.findViewById(R.id.rv_msg)).getAdapter();
        // Item 0 is the top conversation, and its last message's content holds the text inside
        // JSON.
        assertTrue("the text was taken", MessageAdapter.getLastMessage(list.getData().get(0)).content.contains("ring two"));
        pal.disconnect();
    }

    /** The friend's own phone: logged in on the server and connected to the broker. */
    private MqttClient palPhone(MainActivity main, String account, String palId) throws Exception {
        // The AtomicReference carries the login answer from the observer callback to the test
        // thread that waits on it.
        AtomicReference<UserInfoResponse> pal = new AtomicReference<>();
        ApiUtils.userLogin(main, account, "secret123", new DefaultObserver<BaseResponse<UserInfoResponse>>() {
            @Override
            public void onSuccess(BaseResponse<UserInfoResponse> response) {
                pal.set(response.getData());
            }
        });
        assertTrue(host.waitFor(() -> pal.get() != null, 10000));
        // An MQTT broker drops an existing connection that uses the same client id, so the suffix
        // keeps this connection apart from others.
        MqttClient client = new MqttClient(ApiConstants.MQTT_HOST, palId + "_palphone", new MemoryPersistence());
        MqttConnectOptions options = new MqttConnectOptions();
        options.setUserName(pal.get().userName);
        options.setPassword(pal.get().token.toCharArray());
        client.connect(options);
        return client;
    }

    /** A plain text from the friend to me, published as his app does; handed on to the screens after 500 ms. */
    private void say(MqttClient pal, String palId, String text) throws Exception {
        // The topic is derived from the friend's own id, and the session id is set to that same
        // topic with session type 2.
        String topic = IMUtils.getSingleMsgTopic(palId);
        // The message is sent at QoS 2 and not retained; the nanoTime suffix gives each message
        // its own id.
        pal.publish(topic, IMMessage.Message.newBuilder().setVersion("1.3.1").setMinVersion("1.0.0")
                .setMsgId("pal" + System.nanoTime()).setMsgTypeValue(1001)
                .setContent(ByteString.copyFromUtf8("{\"text\":\"" + text + "\"}")).setDeviceId("palphone")
                .setSessionId(topic).setSessionTypeValue(2).setSenderId(palId).setReceiverId(UserInfoUtil.getUserId())
                .setClientSendTimestamp(System.currentTimeMillis()).setMsgStatusValue(1).build().toByteArray(), 2, false);
        // Waiting on a condition that is never true just lets 1.5 s pass while the looper runs;
        // pass(1000) then moves on another second, past the 500 ms hand-on.
        host.waitFor(() -> false, 1500);
        host.pass(1000);
    }
}
