/*
 * Writes messages through MessageHelper and WaitSendMsgHelper and reads them back from user
 * 10001's freshly deleted database. Both helpers work through the two content providers that setUp
 * registers before any test runs. textMessage builds a one-to-one text message from 10001 to
 * 10002, with the session id, topic and received timestamp set. The tests can therefore check that
 * these fields survive a store and a load.
 */
package com.talvetra.lib_im.dbhelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.blankj.utilcode.util.Utils;
import com.talvetra.lib_im.db.IMDBHelper;
import com.talvetra.lib_im.message.MessageBuilder;
import com.talvetra.lib_im.model.Message;
import com.talvetra.lib_im.model.MessageStatus;
import com.talvetra.lib_im.model.TextMessageContent;
import com.talvetra.lib_im.provider.MessageProvider;
import com.talvetra.lib_im.provider.WaitSendMsgProvider;
import com.talvetra.lib_im.utils.IMUtils;
import com.talvetra.lib_im.utils.MessageIdUtils;
import com.talvetra.lib_im.utils.UserInfoUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/** Message rows written through the content providers read back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MessageStoreTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Utils.init(app);
        String pkg = app.getPackageName();
        Robolectric.buildContentProvider(MessageProvider.class).create(pkg + ".messageprovider");
        // Registered under the package name plus its suffix, the authority the helpers are
        // expected to query.
        Robolectric.buildContentProvider(WaitSendMsgProvider.class).create(pkg + ".waitsendmsgprovider");
        // Table versions outlive a test in static preference caches; start the user empty.
        IMDBHelper.getInstance(app).closeDb();
        UserInfoUtil.setUserId("10001");
        IMDBHelper.getInstance(app).deleteDb();
        IMDBHelper.getInstance(app).closeDb();
    }

    private Message textMessage(String text) {
        Message message = new MessageBuilder.Builder().setDeviceId("device-a").setMsgId(MessageIdUtils.getMsgId())
                .setSenderId("10001").setReceiverId("10002").setSessionId(IMUtils.getSessionId("10002"))
                .setTopic(IMUtils.getSingleMsgTopic("10002")).setSessionType(2)
                .setMsgStatus(MessageStatus.NORMAL).build().createTextMessage(text, 0, 0);
        // The received time is derived from the send time through IMUtils, as a stored row needs
        // both.
        message.receivedTimestamp = IMUtils.correctMessageReceiveTime(message.clientSendTimestamp);
        return message;
    }

    @Test
    public void storedMessageReadsBack() {
        Message message = textMessage("stored text");
        // "10002" is the peer id, and the same id is used to look the message up again below.
        MessageHelper.getInstance().addOneMessage(app, message, "10002", false, true);

        Message back = MessageHelper.getInstance().getMessageByMsgId(app, "10002", message.msgId);
        assertEquals(1001, back.msgType);
        assertEquals("10001", back.senderId);
        assertEquals(message.sessionId, back.sessionId);
        assertEquals("stored text", ((TextMessageContent) back.content).text);
    }

    @Test
    public void waitingMessageReadsBackUntilSent() {
        Message message = textMessage("queued");
        WaitSendMsgHelper.getInstance().insertWaitSendMsg(app, message);

        List<Message> waiting = WaitSendMsgHelper.getInstance().queryAllWaitSendMsg(app);
        assertEquals(1, waiting.size());
        assertEquals(message.msgId, waiting.get(0).msgId);
        // The wait-send queue must keep the topic that textMessage set, not only the id and
        // content.
        assertEquals(message.topic, waiting.get(0).topic);
        assertEquals("queued", ((TextMessageContent) waiting.get(0).content).text);

        // Deleting by msgId must remove the only queued row, leaving the query empty.
        WaitSendMsgHelper.getInstance().deleteWaitSendMsg(app, message.msgId);
        assertTrue(WaitSendMsgHelper.getInstance().queryAllWaitSendMsg(app).isEmpty());
    }
}
