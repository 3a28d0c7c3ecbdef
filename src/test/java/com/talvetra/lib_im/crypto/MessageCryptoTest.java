/*
 * setUp registers the four key and user-info content providers under the package's authorities,
 * initialises SignalProtocol, and deletes both users' databases. The test then switches the
 * current user with loginAs, which sets global state (UserInfoUtil's user id and the PIN
 * preference). Every later syncKeys, encrypt or convertProtoToMessage call therefore acts for
 * whoever logged in last. No server takes part: each side's public keys are rebuilt from the other
 * Account's pin and seeds. This relies on the key helpers giving the same key pair for the same
 * pin and seed.
 */
package com.talvetra.lib_im.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.Utils;
import com.google.protobuf.ByteString;
import com.talvetra.base.utils.EncryptionUtil;
import com.talvetra.lib_im.db.IMDBHelper;
import com.talvetra.lib_im.dbhelper.UserInfoHelper;
import com.talvetra.lib_im.message.MessageBuilder;
import com.talvetra.lib_im.model.Message;
import com.talvetra.lib_im.model.MessageStatus;
import com.talvetra.lib_im.model.TextMessageContent;
import com.talvetra.lib_im.provider.IdentityProvider;
import com.talvetra.lib_im.provider.OneTimePreKeyProvider;
import com.talvetra.lib_im.provider.SignPreKeyProvider;
import com.talvetra.lib_im.provider.UserInfoProvider;
import com.talvetra.lib_im.utils.IMUtils;
import com.talvetra.lib_im.utils.MessageIdUtils;
import com.talvetra.lib_im.utils.ProtoConvertUtil;
import com.talvetra.lib_im.utils.UserInfoUtil;
import com.talvetra.net.http.response.EncryptionResponse;
import com.talvetra.net.http.response.FriendUserInfoResponse;
import com.talvetra.net.http.response.UserPublicKeyVoResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.whispersystems.libsignal.IdentityKeyPair;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import protobuf.IMMessage;

/**
 * A one-to-one message through the app's own calls: keys synced as at login, the message built
 * and encrypted as when sending, then decoded as on receipt by the peer and by the sender.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MessageCryptoTest {
    private static final String A = "10001";
    private static final String B = "10002";
    private Application app;

    /** What a user's devices know: the pin and the seeds of the user's key pairs. */
    private static class Account {
        final String pin = HTCryptoUtil.generateMD5Pin();
        final String identitySeed = HTCryptoUtil.generateKeyString();
        final String signedSeed = HTCryptoUtil.generateKeyString();
        final String oneTimeSeed = HTCryptoUtil.generateKeyString();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Utils.init(app);
        String pkg = app.getPackageName();
        // Each provider is built and attached by Robolectric under the package name plus its
        // suffix, the authority the lib's queries are expected to use.
        Robolectric.buildContentProvider(IdentityProvider.class).create(pkg + ".identityprovider");
        Robolectric.buildContentProvider(SignPreKeyProvider.class).create(pkg + ".signprekeyprovider");
        Robolectric.buildContentProvider(OneTimePreKeyProvider.class).create(pkg + ".onetimeprekeyprovider");
        Robolectric.buildContentProvider(UserInfoProvider.class).create(pkg + ".userinfoprovider");
        SignalProtocol.getInstance().initSignal(app);
        // Table versions outlive a test in static preference caches; start both users empty.
        IMDBHelper.getInstance(app).closeDb();
        for (String user : new String[]{A, B}) {
            UserInfoUtil.setUserId(user);
            IMDBHelper.getInstance(app).deleteDb();
            IMDBHelper.getInstance(app).closeDb();
        }
    }

    @Test
    public void peerDecryptsAndSenderReadsBack() {
        Account a = new Account();
        Account b = new Account();
        // B syncs first, so B's one-time prekey is stored under typeId A before A builds its
        // session toward B.
        loginAs(B, b);
        syncKeys(B, b, A, a);
        loginAs(A, a);
        syncKeys(A, a, B, b);

        // Session type 2 with getSessionId(B) makes a one-to-one message; the session id equals
        // the single-chat topic, as TopicRulesTest asserts.
        Message sent = new MessageBuilder.Builder().setDeviceId("device-a").setMsgId(MessageIdUtils.getMsgId())
                .setSenderId(A).setReceiverId(B).setSessionId(IMUtils.getSessionId(B)).setSessionType(2)
                .setMsgStatus(MessageStatus.NORMAL).build().createTextMessage("meet at noon", 0, 0);
        // createTextMessage must have set encryptKey, since encrypt below works from this message.
        assertNotNull(sent.encryptKey);
        // encrypt returns Base64 text; the wire content holds the decoded bytes.
        String encrypted = SignalProtocol.getInstance().encrypt(sent, B, 1);
        // What goes over MQTT, as IMClientService builds it.
        IMMessage.Message wire = IMMessage.Message.newBuilder().setMsgId(sent.msgId)
                .setMsgType(IMMessage.MsgType.MSG_TEXT).setSessionType(IMMessage.SessionType.SESSION_SINGLE)
                .setSessionId(sent.sessionId).setSenderId(A).setReceiverId(B).setDeviceId("device-a")
                .setContent(ByteString.copyFrom(HTCryptoUtil.Base64Decode(encrypted)))
                .setMsgEphemeralKey(sent.msgEphemeralKey).setMsgIdentityKey(sent.msgIdentityKey).build();
        // ISO-8859-1 maps every byte to one character, so any byte array decodes, and the
        // plaintext would show up if it were sent in clear.
        assertFalse(new String(wire.getContent().toByteArray(), StandardCharsets.ISO_8859_1).contains("meet at noon"));

        // The same wire message is decoded twice: by B as the receiver, then by A reading back its
        // own sent message.
        loginAs(B, b);
        assertEquals("meet at noon", ((TextMessageContent) ProtoConvertUtil.convertProtoToMessage(wire).content).text);
        loginAs(A, a);
        assertEquals("meet at noon", ((TextMessageContent) ProtoConvertUtil.convertProtoToMessage(wire).content).text);
    }

    /** Each user has its own database; switching user reopens it. */
    private void loginAs(String userId, Account account) {
        // Closing before the id changes makes the next IMDBHelper.getInstance open the new user's
        // database.
        IMDBHelper.getInstance(app).closeDb();
        UserInfoUtil.setUserId(userId);
        SPUtils.getInstance("talvetra_im_user_info").put(UserInfoUtil.PIN, account.pin);
    }

    /**
     * The login key sync (encryptionList: own identity, signed prekey, own one-time prekey for the
     * friend) and the friend list entry with the friend's public keys, as the server hands them.
     */
    private void syncKeys(String me, Account mine, String friend, Account theirs) {
        // Type 1 is the own identity and type 2 the signed prekey, both with typeId me. Type 3 is
        // the one-time prekey kept for the friend, with typeId friend. Each private key string is
        // encrypted with this user's pin.
        EncryptionUtil.saveEncryption(app, Arrays.asList(
                encryption(1, me, mine.pin, mine.identitySeed),
                encryption(2, me, mine.pin, mine.signedSeed),
                encryption(3, friend, mine.pin, mine.oneTimeSeed)));
        // Only public parts go into UserPublicKeyVoResponse, rebuilt from the friend's pin and
        // seeds as the friend's own sync would derive them.
        IdentityKeyPair identity = IdentityKeyUtil.generateIdentityKeyPair(theirs.pin, theirs.identitySeed);
        UserPublicKeyVoResponse keys = new UserPublicKeyVoResponse();
        keys.idKey = HTCryptoUtil.Base64Encode(identity.getPublicKey().serialize());
        keys.preKey = HTCryptoUtil.Base64Encode(PreKeyUtil.generateSignedPreKeyRecord(theirs.pin, theirs.signedSeed, identity)
                .getKeyPair().getPublicKey().serialize());
        // The one-time prekey is generated with me as its id. For example, syncKeys(A, a, B, b)
        // derives generateOneTimePreKey(A, b.oneTimeSeed), the pair that B's earlier sync stored
        // under typeId A.
        keys.sessionKey = HTCryptoUtil.Base64Encode(PreKeyUtil.generateOneTimePreKey(me, theirs.oneTimeSeed).getPublicKey());
        FriendUserInfoResponse response = new FriendUserInfoResponse();
        response.friendUserInfo = new FriendUserInfoResponse.FriendUserInfoEntity();
        response.friendUserInfo.userId = friend;
        response.friendUserInfo.nickName = "friend " + friend;
        response.friendUserInfo.userPublicKeyVo = keys;
        UserInfoHelper.getInstance().addUserInfoByFriendUserInfoResponse(app, response);
    }

    private static EncryptionResponse encryption(int type, String typeId, String pin, String seed) {
        EncryptionResponse response = new EncryptionResponse();
        response.type = type;
        response.typeId = typeId;
        response.privateKey = HTCryptoUtil.encryptKeyString(pin, seed);
        response.createTime = System.currentTimeMillis();
        return response;
    }
}
