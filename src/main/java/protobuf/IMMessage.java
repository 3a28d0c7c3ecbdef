package protobuf;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.LazyStringArrayList;
import com.google.protobuf.LazyStringList;
import com.google.protobuf.Parser;
import com.google.protobuf.ProtocolMessageEnum;
import com.google.protobuf.ProtocolStringList;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

public final class IMMessage {

    private static Descriptors.FileDescriptor descriptor;

    private static final Descriptors.Descriptor internal_static_pb_Message_descriptor;
    private static final GeneratedMessageV3.FieldAccessorTable internal_static_pb_Message_fieldAccessorTable;

    /**
     * Protobuf enum {@code pb.MsgType}
     */
    public enum MsgType implements ProtocolMessageEnum {
        MSG_UNKNOWN(0),
        MSG_TEXT(1001),
        MSG_IMG(1002),
        MSG_FACE(1003),
        MSG_VOICE(1004),
        MSG_CARD(1005),
        MSG_REDENVELOPE(1006),
        MSG_FILE(1007),
        MSG_LOCATION(1008),
        MSG_LINKS(1009),
        MSG_VIDEO(1010),
        MSG_RECYCLE(1011),
        MSG_SESSION_READ(1012),
        MSG_SESSION_DEL(1013),
        MSG_READED(1014),
        MSG_QUOTE(1015),
        MSG_AUDIO_CALL(1101),
        MSG_VIDEO_CALL(1102),
        MSG_TIP(1103),
        MSG_RTC(1104),
        MSG_GROUP_NOTIFY(1105),
        MSG_ADD_FRIEND(2000),
        MSG_ADD_FRIEND_SUCCESS(2001),
        MSG_ADD_FRIEND_REQ(2002),
        MSG_DEL_FRIEND(2003),
        MSG_BLACK_FRIEND(2004),
        MSG_FREE_BLACK_FIEND(2005),
        MSG_DEL_FRIEND_SELF(2006),
        MSG_BLACK_FRIEND_SELF(2007),
        MSG_FREE_BLACK_FIEND_SELF(2008),
        MSG_GROUP_ADD(3001),
        MSG_GROUP_KICKED(3002),


        /**
         * <code>MSG_SYSTEM_FRIEND_REQ_SESSION_READ = 3003;</code>
         */
        MSG_SYSTEM_FRIEND_REQ_SESSION_READ(3003),
        /**
         * <code>MSG_SYSTEM_GROUP_KICKED = 3004;</code>
         */
        MSG_SYSTEM_GROUP_KICKED(3004),
        /**
         * <code>MSG_SYSTEM_GROUP_DISMISS = 3005;</code>
         */
        MSG_SYSTEM_GROUP_DISMISS(3005),
        /**
         * <code>MSG_RECORD_DEL = 3006;</code>
         */
        MSG_RECORD_DEL(3006),
        /**
         * <code>MSG_MODIFY_USER_INFO = 3007;</code>
         */
        MSG_MODIFY_USER_INFO(3007),
        MSG_CLOUD_CLEAR(3008),
        /**
         * <code>MSG_SYSTEM = 4001;</code>
         */
        MSG_SYSTEM(4001),
        MSG_CIRCLE(4101),
        /**
         * <code>MSG_GROUP_SAVE = 4201;</code>
         */
        MSG_GROUP_SAVE(4201),
        MSG_MORE_DEVICE(4202),
        /**
         * <code>MSG_MESSAGE_PUSH = 4203;</code>
         */
        MSG_MESSAGE_PUSH(4203),
        /**
         * <code>MSG_MESSAGE_READ_BACK = 4204;</code>
         */
        MSG_MESSAGE_READ_BACK(4204),
        /**
         * <code>MSG_MESSAGE_NOTICE = 4205;</code>
         */
        MSG_MESSAGE_NOTICE(4205),
        /**
         * <code>MSG_MESSAGE_ONLINE = 4206;</code>
         */
        MSG_MESSAGE_ONLINE(4206),
        /**
         * <code>MSG_MESSAGE_FRIEND_ADD_WAY = 4207;</code>
         */
        MSG_MESSAGE_FRIEND_ADD_WAY(4207),
        /**
         * <code>MSG_MESSAGE_SESSION_TOP = 4208;</code>
         */
        MSG_MESSAGE_SESSION_TOP(4208),
        /**
         * <code>MSG_SAFETY_CODE = 4209;</code>
         */
        MSG_SAFETY_CODE(4209),

        /**
         * <pre>
         *测试类型
         * </pre>
         *
         * <code>MSG_TEST_ = 1;</code>
         */
        MSG_TEST_(1),
        UNRECOGNIZED(-1),
        ;

        /**
         * <code>MSG_UNKNOWN = 0;</code>
         */
        public static final int MSG_UNKNOWN_VALUE = 0;
        /**
         * <pre>
         * 文本消息
         * </pre>
         *
         * <code>MSG_TEXT = 1001;</code>
         */
        public static final int MSG_TEXT_VALUE = 1001;
        /**
         * <pre>
         * 图片消息
         * </pre>
         *
         * <code>MSG_IMG = 1002;</code>
         */
        public static final int MSG_IMG_VALUE = 1002;
        /**
         * <pre>
         * 表情消息
         * </pre>
         *
         * <code>MSG_FACE = 1003;</code>
         */
        public static final int MSG_FACE_VALUE = 1003;
        /**
         * <pre>
         * 语音消息
         * </pre>
         *
         * <code>MSG_VOICE = 1004;</code>
         */
        public static final int MSG_VOICE_VALUE = 1004;
        /**
         * <pre>
         * 名片消息
         * </pre>
         *
         * <code>MSG_CARD = 1005;</code>
         */
        public static final int MSG_CARD_VALUE = 1005;
        /**
         * <pre>
         * 红包消息
         * </pre>
         *
         * <code>MSG_REDENVELOPE = 1006;</code>
         */
        public static final int MSG_REDENVELOPE_VALUE = 1006;
        /**
         * <pre>
         * 文件消息
         * </pre>
         *
         * <code>MSG_FILE = 1007;</code>
         */
        public static final int MSG_FILE_VALUE = 1007;
        /**
         * <pre>
         * 位置消息
         * </pre>
         *
         * <code>MSG_LOCATION = 1008;</code>
         */
        public static final int MSG_LOCATION_VALUE = 1008;
        /**
         * <pre>
         * 链接消息
         * </pre>
         *
         * <code>MSG_LINKS = 1009;</code>
         */
        public static final int MSG_LINKS_VALUE = 1009;
        /**
         * <pre>
         * 视频
         * </pre>
         *
         * <code>MSG_VIDEO = 1010;</code>
         */
        public static final int MSG_VIDEO_VALUE = 1010;
        /**
         * <pre>
         * 回收
         * </pre>
         *
         * <code>MSG_RECYCLE = 1011;</code>
         */
        public static final int MSG_RECYCLE_VALUE = 1011;
        /**
         * <pre>
         * 会话已读
         * </pre>
         *
         * <code>MSG_SESSION_READ = 1012;</code>
         */
        public static final int MSG_SESSION_READ_VALUE = 1012;
        /**
         * <pre>
         * 会话删除
         * </pre>
         *
         * <code>MSG_SESSION_DEL = 1013;</code>
         */
        public static final int MSG_SESSION_DEL_VALUE = 1013;
        /**
         * <pre>
         * 整个消息列表已读
         * </pre>
         *
         * <code>MSG_READED = 1014;</code>
         */
        public static final int MSG_READED_VALUE = 1014;
        /**
         * <pre>
         * 引用回复
         * </pre>
         *
         * <code>MSG_QUOTE = 1015;</code>
         */
        public static final int MSG_QUOTE_VALUE = 1015;
        /**
         * <pre>
         **语音通话
         * </pre>
         *
         * <code>MSG_AUDIO_CALL = 1101;</code>
         */
        public static final int MSG_AUDIO_CALL_VALUE = 1101;
        /**
         * <pre>
         **视频通话
         * </pre>
         *
         * <code>MSG_VIDEO_CALL = 1102;</code>
         */
        public static final int MSG_VIDEO_CALL_VALUE = 1102;
        /**
         * <pre>
         **提示类型 用于显示提示信息
         * </pre>
         *
         * <code>MSG_TIP = 1103;</code>
         */
        public static final int MSG_TIP_VALUE = 1103;
        /**
         * <pre>
         **RTC控制消息
         * </pre>
         *
         * <code>MSG_RTC = 1104;</code>
         */
        public static final int MSG_RTC_VALUE = 1104;
        /**
         * <pre>
         **消息通知
         * </pre>
         *
         * <code>MSG_GROUP_NOTIFY = 1105;</code>
         */
        public static final int MSG_GROUP_NOTIFY_VALUE = 1105;
        /**
         * <code>MSG_ADD_FRIEND = 2000;</code>
         */
        public static final int MSG_ADD_FRIEND_VALUE = 2000;
        /**
         * <code>MSG_ADD_FRIEND_SUCCESS = 2001;</code>
         */
        public static final int MSG_ADD_FRIEND_SUCCESS_VALUE = 2001;
        public static final int MSG_ADD_FRIEND_REQ_VALUE = 2002;
        /**
         * <code>MSG_DEL_FRIEND = 2003;</code>
         */
        public static final int MSG_DEL_FRIEND_VALUE = 2003;
        /**
         * <code>MSG_BLACK_FRIEND = 2004;</code>
         */
        public static final int MSG_BLACK_FRIEND_VALUE = 2004;
        /**
         * <code>MSG_FREE_BLACK_FIEND = 2005;</code>
         */
        public static final int MSG_FREE_BLACK_FIEND_VALUE = 2005;
        /**
         * <code>MSG_DEL_FRIEND_SELF = 2006;</code>
         */
        public static final int MSG_DEL_FRIEND_SELF_VALUE = 2006;
        /**
         * <code>MSG_BLACK_FRIEND_SELF = 2007;</code>
         */
        public static final int MSG_BLACK_FRIEND_SELF_VALUE = 2007;
        public static final int MSG_FREE_BLACK_FIEND_SELF_VALUE = 2008;
        /**
         * <code>MSG_GROUP_ADD = 3001;</code>
         */
        public static final int MSG_GROUP_ADD_VALUE = 3001;
        /**
         * <code>MSG_GROUP_KICKED = 3002;</code>
         */
        public static final int MSG_GROUP_KICKED_VALUE = 3002;
        /**
         * <code>MSG_SYSTEM_FRIEND_REQ_SESSION_READ = 3003;</code>
         */
        public static final int MSG_SYSTEM_FRIEND_REQ_SESSION_READ_VALUE = 3003;
        /**
         * <code>MSG_SYSTEM_GROUP_KICKED = 3004;</code>
         */
        public static final int MSG_SYSTEM_GROUP_KICKED_VALUE = 3004;
        /**
         * <code>MSG_SYSTEM_GROUP_DISMISS = 3005;</code>
         */
        public static final int MSG_SYSTEM_GROUP_DISMISS_VALUE = 3005;
        /**
         * <code>MSG_RECORD_DEL = 3006;</code>
         */
        public static final int MSG_RECORD_DEL_VALUE = 3006;
        /**
         * <code>MSG_MODIFY_USER_INFO = 3007;</code>
         */
        public static final int MSG_MODIFY_USER_INFO_VALUE = 3007;
        public static final int MSG_CLOUD_CLEAR_VALUE = 3008;
        /**
         * <code>MSG_SYSTEM = 4001;</code>
         */
        public static final int MSG_SYSTEM_VALUE = 4001;
        public static final int MSG_CIRCLE_VALUE = 4101;
        /**
         * <code>MSG_GROUP_SAVE = 4201;</code>
         */
        public static final int MSG_GROUP_SAVE_VALUE = 4201;
        public static final int MSG_MORE_DEVICE_VALUE = 4202;
        /**
         * <code>MSG_MESSAGE_PUSH = 4203;</code>
         */
        public static final int MSG_MESSAGE_PUSH_VALUE = 4203;
        /**
         * <code>MSG_MESSAGE_READ_BACK = 4204;</code>
         */
        public static final int MSG_MESSAGE_READ_BACK_VALUE = 4204;
        /**
         * <code>MSG_MESSAGE_NOTICE = 4205;</code>
         */
        public static final int MSG_MESSAGE_NOTICE_VALUE = 4205;
        /**
         * <code>MSG_MESSAGE_ONLINE = 4206;</code>
         */
        public static final int MSG_MESSAGE_ONLINE_VALUE = 4206;
        /**
         * <code>MSG_MESSAGE_FRIEND_ADD_WAY = 4207;</code>
         */
        public static final int MSG_MESSAGE_FRIEND_ADD_WAY_VALUE = 4207;
        /**
         * <code>MSG_MESSAGE_SESSION_TOP = 4208;</code>
         */
        public static final int MSG_MESSAGE_SESSION_TOP_VALUE = 4208;
        /**
         * <code>MSG_SAFETY_CODE = 4209;</code>
         */
        public static final int MSG_SAFETY_CODE_VALUE = 4209;
        /**
         * <pre>
         *测试类型
         * </pre>
         *
         * <code>MSG_TEST_ = 1;</code>
         */
        public static final int MSG_TEST__VALUE = 1;


        public final int getNumber() {
            if (this == UNRECOGNIZED) {
                throw new IllegalArgumentException(
                        "Can't get the number of an unknown enum value.");
            }
            return value;
        }

        /**
         * @deprecated Use {@link #forNumber(int)} instead.
         */
        @Deprecated
        public static MsgType valueOf(int value) {
            return forNumber(value);
        }

        public static MsgType forNumber(int value) {
            switch (value) {
                case 0:
                    return MSG_UNKNOWN;
                case 1:
                    return MSG_TEST_;
                case 1001:
                    return MSG_TEXT;
                case 1002:
                    return MSG_IMG;
                case 1003:
                    return MSG_FACE;
                case 1004:
                    return MSG_VOICE;
                case 1005:
                    return MSG_CARD;
                case 1006:
                    return MSG_REDENVELOPE;
                case 1007:
                    return MSG_FILE;
                case 1008:
                    return MSG_LOCATION;
                case 1009:
                    return MSG_LINKS;
                case 1010:
                    return MSG_VIDEO;
                case 1011:
                    return MSG_RECYCLE;
                case 1012:
                    return MSG_SESSION_READ;
                case 1013:
                    return MSG_SESSION_DEL;
                case 1014:
                    return MSG_READED;
                case 1015:
                    return MSG_QUOTE;
                case 1101:
                    return MSG_AUDIO_CALL;
                case 1102:
                    return MSG_VIDEO_CALL;
                case 1103:
                    return MSG_TIP;
                case 1104:
                    return MSG_RTC;
                case 1105:
                    return MSG_GROUP_NOTIFY;
                case 2000:
                    return MSG_ADD_FRIEND;
                case 2001:
                    return MSG_ADD_FRIEND_SUCCESS;
                case 2002:
                    return MSG_ADD_FRIEND_REQ;
                case 2003:
                    return MSG_DEL_FRIEND;
                case 2004:
                    return MSG_BLACK_FRIEND;
                case 2005:
                    return MSG_FREE_BLACK_FIEND;
                case 2006:
                    return MSG_DEL_FRIEND_SELF;
                case 2007:
                    return MSG_BLACK_FRIEND_SELF;
                case 2008:
                    return MSG_FREE_BLACK_FIEND_SELF;
                case 3001:
                    return MSG_GROUP_ADD;
                case 3002:
                    return MSG_GROUP_KICKED;
                case 3003:
                    return MSG_SYSTEM_FRIEND_REQ_SESSION_READ;
                case 3004:
                    return MSG_SYSTEM_GROUP_KICKED;
                case 3005:
                    return MSG_SYSTEM_GROUP_DISMISS;
                case 3006:
                    return MSG_RECORD_DEL;
                case 3007:
                    return MSG_MODIFY_USER_INFO;
                case 3008:
                    return MSG_CLOUD_CLEAR;
                case 4001:
                    return MSG_SYSTEM;
                case 4101:
                    return MSG_CIRCLE;
                case 4201:
                    return MSG_GROUP_SAVE;
                case 4202:
                    return MSG_MORE_DEVICE;
                case 4203:
                    return MSG_MESSAGE_PUSH;
                case 4204:
                    return MSG_MESSAGE_READ_BACK;
                case 4205:
                    return MSG_MESSAGE_NOTICE;
                case 4206:
                    return MSG_MESSAGE_ONLINE;
                case 4207:
                    return MSG_MESSAGE_FRIEND_ADD_WAY;
                case 4208:
                    return MSG_MESSAGE_SESSION_TOP;
                case 4209:
                    return MSG_SAFETY_CODE;
                default:
                    return null;
            }
        }

        public static Internal.EnumLiteMap<MsgType>
        internalGetValueMap() {
            return VALUE_MAP;
        }

        private static final Internal.EnumLiteMap<
                MsgType> VALUE_MAP =
                new Internal.EnumLiteMap<MsgType>() {
                    public MsgType findValueByNumber(int number) {
                        return MsgType.forNumber(number);
                    }
                };

        public final Descriptors.EnumValueDescriptor
        getValueDescriptor() {
            return getDescriptor().getValues().get(ordinal());
        }

        public final Descriptors.EnumDescriptor
        getDescriptorForType() {
            return getDescriptor();
        }

        public static final Descriptors.EnumDescriptor
        getDescriptor() {
            return IMMessage.getDescriptor().getEnumTypes().get(0);
        }

        private static final MsgType[] VALUES = values();

        public static MsgType valueOf(
                Descriptors.EnumValueDescriptor desc) {
            if (desc.getType() != getDescriptor()) {
                throw new IllegalArgumentException(
                        "EnumValueDescriptor is not for this type.");
            }
            if (desc.getIndex() == -1) {
                return UNRECOGNIZED;
            }
            return VALUES[desc.getIndex()];
        }

        private final int value;

        private MsgType(int value) {
            this.value = value;
        }

    }

    /**
     * Protobuf enum {@code pb.SessionType}
     */
    public enum SessionType implements ProtocolMessageEnum {
        /**
         * <pre>
         *未知的
         * </pre>
         *
         * <code>SESSION_UNKNOWN = 0;</code>
         */
        SESSION_UNKNOWN(0),
        /**
         * <pre>
         *系统通知
         * </pre>
         *
         * <code>SESSION_SYSTEM = 1;</code>
         */
        SESSION_SYSTEM(1),
        /**
         * <pre>
         *单聊
         * </pre>
         *
         * <code>SESSION_SINGLE = 2;</code>
         */
        SESSION_SINGLE(2),
        /**
         * <pre>
         *群聊
         * </pre>
         *
         * <code>SESSION_GROUP = 3;</code>
         */
        SESSION_GROUP(3),
        /**
         * <pre>
         *心跳
         * </pre>
         *
         * <code>SESSION_KEEPALIVE = 4;</code>
         */
        SESSION_KEEPALIVE(4),
        /**
         * <pre>
         *云端
         * </pre>
         *
         * <code>SESSION_CLOUD = 5;</code>
         */
        SESSION_CLOUD(5),
        UNRECOGNIZED(-1),
        ;

        /**
         * <pre>
         *未知的
         * </pre>
         *
         * <code>SESSION_UNKNOWN = 0;</code>
         */
        public static final int SESSION_UNKNOWN_VALUE = 0;
        /**
         * <pre>
         *系统通知
         * </pre>
         *
         * <code>SESSION_SYSTEM = 1;</code>
         */
        public static final int SESSION_SYSTEM_VALUE = 1;
        /**
         * <pre>
         *单聊
         * </pre>
         *
         * <code>SESSION_SINGLE = 2;</code>
         */
        public static final int SESSION_SINGLE_VALUE = 2;
        /**
         * <pre>
         *群聊
         * </pre>
         *
         * <code>SESSION_GROUP = 3;</code>
         */
        public static final int SESSION_GROUP_VALUE = 3;
        /**
         * <pre>
         *心跳
         * </pre>
         *
         * <code>SESSION_KEEPALIVE = 4;</code>
         */
        public static final int SESSION_KEEPALIVE_VALUE = 4;
        /**
         * <pre>
         *云端
         * </pre>
         *
         * <code>SESSION_CLOUD = 5;</code>
         */
        public static final int SESSION_CLOUD_VALUE = 5;


        public final int getNumber() {
            if (this == UNRECOGNIZED) {
                throw new IllegalArgumentException(
                        "Can't get the number of an unknown enum value.");
            }
            return value;
        }

        /**
         * @deprecated Use {@link #forNumber(int)} instead.
         */
        @Deprecated
        public static SessionType valueOf(int value) {
            return forNumber(value);
        }

        public static SessionType forNumber(int value) {
            switch (value) {
                case 0:
                    return SESSION_UNKNOWN;
                case 1:
                    return SESSION_SYSTEM;
                case 2:
                    return SESSION_SINGLE;
                case 3:
                    return SESSION_GROUP;
                case 4:
                    return SESSION_KEEPALIVE;
                case 5:
                    return SESSION_CLOUD;
                default:
                    return null;
            }
        }

        public static Internal.EnumLiteMap<SessionType>
        internalGetValueMap() {
            return VALUE_MAP;
        }

        private static final Internal.EnumLiteMap<
                SessionType> VALUE_MAP =
                new Internal.EnumLiteMap<SessionType>() {
                    public SessionType findValueByNumber(int number) {
                        return SessionType.forNumber(number);
                    }
                };

        public final Descriptors.EnumValueDescriptor
        getValueDescriptor() {
            return getDescriptor().getValues().get(ordinal());
        }

        public final Descriptors.EnumDescriptor
        getDescriptorForType() {
            return getDescriptor();
        }

        public static final Descriptors.EnumDescriptor
        getDescriptor() {
            return IMMessage.getDescriptor().getEnumTypes().get(1);
        }

        private static final SessionType[] VALUES = values();

        public static SessionType valueOf(
                Descriptors.EnumValueDescriptor desc) {
            if (desc.getType() != getDescriptor()) {
                throw new IllegalArgumentException(
                        "EnumValueDescriptor is not for this type.");
            }
            if (desc.getIndex() == -1) {
                return UNRECOGNIZED;
            }
            return VALUES[desc.getIndex()];
        }

        private final int value;

        private SessionType(int value) {
            this.value = value;
        }

    }

    /**
     * Protobuf enum {@code pb.NotifyType}
     */
    public enum NotifyType implements ProtocolMessageEnum {
        /**
         * <pre>
         *未知的
         * </pre>
         *
         * <code>NOTIFY_UNKNOWN = 0;</code>
         */
        NOTIFY_UNKNOWN(0),
        /**
         * <pre>
         *通知所有
         * </pre>
         *
         * <code>NOTIFY_ALL = 1;</code>
         */
        NOTIFY_ALL(1),
        /**
         * <pre>
         *通知部分
         * </pre>
         *
         * <code>NOTIFY_PART = 2;</code>
         */
        NOTIFY_PART(2),
        /**
         * <pre>
         *全部不通知
         * </pre>
         *
         * <code>NOTIFY_NO = 3;</code>
         */
        NOTIFY_NO(3),
        UNRECOGNIZED(-1),
        ;

        /**
         * <pre>
         *未知的
         * </pre>
         *
         * <code>NOTIFY_UNKNOWN = 0;</code>
         */
        public static final int NOTIFY_UNKNOWN_VALUE = 0;
        /**
         * <pre>
         *通知所有
         * </pre>
         *
         * <code>NOTIFY_ALL = 1;</code>
         */
        public static final int NOTIFY_ALL_VALUE = 1;
        /**
         * <pre>
         *通知部分
         * </pre>
         *
         * <code>NOTIFY_PART = 2;</code>
         */
        public static final int NOTIFY_PART_VALUE = 2;
        /**
         * <pre>
         *全部不通知
         * </pre>
         *
         * <code>NOTIFY_NO = 3;</code>
         */
        public static final int NOTIFY_NO_VALUE = 3;


        public final int getNumber() {
            if (this == UNRECOGNIZED) {
                throw new IllegalArgumentException(
                        "Can't get the number of an unknown enum value.");
            }
            return value;
        }

        /**
         * @deprecated Use {@link #forNumber(int)} instead.
         */
        @Deprecated
        public static NotifyType valueOf(int value) {
            return forNumber(value);
        }

        public static NotifyType forNumber(int value) {
            switch (value) {
                case 0:
                    return NOTIFY_UNKNOWN;
                case 1:
                    return NOTIFY_ALL;
                case 2:
                    return NOTIFY_PART;
                case 3:
                    return NOTIFY_NO;
                default:
                    return null;
            }
        }

        public static Internal.EnumLiteMap<NotifyType>
        internalGetValueMap() {
            return VALUE_MAP;
        }

        private static final Internal.EnumLiteMap<
                NotifyType> VALUE_MAP =
                new Internal.EnumLiteMap<NotifyType>() {
                    public NotifyType findValueByNumber(int number) {
                        return NotifyType.forNumber(number);
                    }
                };

        public final Descriptors.EnumValueDescriptor
        getValueDescriptor() {
            return getDescriptor().getValues().get(ordinal());
        }

        public final Descriptors.EnumDescriptor
        getDescriptorForType() {
            return getDescriptor();
        }

        public static final Descriptors.EnumDescriptor
        getDescriptor() {
            return IMMessage.getDescriptor().getEnumTypes().get(2);
        }

        private static final NotifyType[] VALUES = values();

        public static NotifyType valueOf(
                Descriptors.EnumValueDescriptor desc) {
            if (desc.getType() != getDescriptor()) {
                throw new IllegalArgumentException(
                        "EnumValueDescriptor is not for this type.");
            }
            if (desc.getIndex() == -1) {
                return UNRECOGNIZED;
            }
            return VALUES[desc.getIndex()];
        }

        private final int value;

        private NotifyType(int value) {
            this.value = value;
        }

    }

    /**
     * Protobuf enum {@code pb.RoleType}
     */
    public enum RoleType implements ProtocolMessageEnum {
        /**
         * <code>ROLE_UNKNOWN = 0;</code>
         */
        ROLE_UNKNOWN(0),
        /**
         * <pre>
         *管理员
         * </pre>
         *
         * <code>ROLE_ADMIN = 1;</code>
         */
        ROLE_ADMIN(1),
        /**
         * <pre>
         *普通用户
         * </pre>
         *
         * <code>ROLE_USER = 2;</code>
         */
        ROLE_USER(2),
        UNRECOGNIZED(-1),
        ;

        /**
         * <code>ROLE_UNKNOWN = 0;</code>
         */
        public static final int ROLE_UNKNOWN_VALUE = 0;
        /**
         * <pre>
         *管理员
         * </pre>
         *
         * <code>ROLE_ADMIN = 1;</code>
         */
        public static final int ROLE_ADMIN_VALUE = 1;
        /**
         * <pre>
         *普通用户
         * </pre>
         *
         * <code>ROLE_USER = 2;</code>
         */
        public static final int ROLE_USER_VALUE = 2;


        public final int getNumber() {
            if (this == UNRECOGNIZED) {
                throw new IllegalArgumentException(
                        "Can't get the number of an unknown enum value.");
            }
            return value;
        }

        /**
         * @deprecated Use {@link #forNumber(int)} instead.
         */
        @Deprecated
        public static RoleType valueOf(int value) {
            return forNumber(value);
        }

        public static RoleType forNumber(int value) {
            switch (value) {
                case 0:
                    return ROLE_UNKNOWN;
                case 1:
                    return ROLE_ADMIN;
                case 2:
                    return ROLE_USER;
                default:
                    return null;
            }
        }

        public static Internal.EnumLiteMap<RoleType>
        internalGetValueMap() {
            return VALUE_MAP;
        }

        private static final Internal.EnumLiteMap<
                RoleType> VALUE_MAP =
                new Internal.EnumLiteMap<RoleType>() {
                    public RoleType findValueByNumber(int number) {
                        return RoleType.forNumber(number);
                    }
                };

        public final Descriptors.EnumValueDescriptor
        getValueDescriptor() {
            return getDescriptor().getValues().get(ordinal());
        }

        public final Descriptors.EnumDescriptor
        getDescriptorForType() {
            return getDescriptor();
        }

        public static final Descriptors.EnumDescriptor
        getDescriptor() {
            return IMMessage.getDescriptor().getEnumTypes().get(3);
        }

        private static final RoleType[] VALUES = values();

        public static RoleType valueOf(
                Descriptors.EnumValueDescriptor desc) {
            if (desc.getType() != getDescriptor()) {
                throw new IllegalArgumentException(
                        "EnumValueDescriptor is not for this type.");
            }
            if (desc.getIndex() == -1) {
                return UNRECOGNIZED;
            }
            return VALUES[desc.getIndex()];
        }

        private final int value;

        private RoleType(int value) {
            this.value = value;
        }

    }

    /**
     * <pre>
     *消息的定义
     * </pre>
     * <p>
     * Protobuf type {@code pb.Message}
     */
    public static final class Message extends
            GeneratedMessageV3 implements
            // @@protoc_insertion_point(message_implements:pb.Message)
            MessageOrBuilder {
        private static final long serialVersionUID = 0L;

        // Use Message.newBuilder() to construct.
        private Message(GeneratedMessageV3.Builder<?> builder) {
            super(builder);
        }

        private Message() {
            version_ = "";
            minVersion_ = "";
            msgId_ = "";
            msgType_ = 0;
            content_ = ByteString.EMPTY;
            deviceId_ = "";
            sessionId_ = "";
            sessionType_ = 0;
            senderId_ = "";
            receiverId_ = "";
            notifyType_ = 0;
            notifyUsers_ = LazyStringArrayList.EMPTY;
            role_ = 0;
            clientSendTimestamp_ = 0L;
            msgStatus_ = 0;
            displayType_ = 0;
            msgEphemeralKey_ = "";
            msgIdentityKey_ = "";
            snapChatStatus_ = 0;
            extra_ = ByteString.EMPTY;
            platform_ = "";
        }

        @Override
        public final UnknownFieldSet
        getUnknownFields() {
            return this.unknownFields;
        }

        private Message(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            this();
            int mutable_bitField0_ = 0;
            UnknownFieldSet.Builder unknownFields =
                    UnknownFieldSet.newBuilder();
            try {
                boolean done = false;
                while (!done) {
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            done = true;
                            break;
                        default: {
                            if (!parseUnknownFieldProto3(
                                    input,
                                    unknownFields,
                                    extensionRegistry,
                                    tag)) {
                                done = true;
                            }
                            break;
                        }
                        case 10: {
                            String s = input.readStringRequireUtf8();

                            version_ = s;
                            break;
                        }
                        case 18: {
                            String s = input.readStringRequireUtf8();

                            minVersion_ = s;
                            break;
                        }
                        case 26: {
                            String s = input.readStringRequireUtf8();

                            msgId_ = s;
                            break;
                        }
                        case 32: {
                            int rawValue = input.readEnum();

                            msgType_ = rawValue;
                            break;
                        }
                        case 42: {

                            content_ = input.readBytes();
                            break;
                        }
                        case 50: {
                            String s = input.readStringRequireUtf8();

                            deviceId_ = s;
                            break;
                        }
                        case 58: {
                            String s = input.readStringRequireUtf8();

                            sessionId_ = s;
                            break;
                        }
                        case 64: {
                            int rawValue = input.readEnum();

                            sessionType_ = rawValue;
                            break;
                        }
                        case 74: {
                            String s = input.readStringRequireUtf8();

                            senderId_ = s;
                            break;
                        }
                        case 82: {
                            String s = input.readStringRequireUtf8();

                            receiverId_ = s;
                            break;
                        }
                        case 88: {
                            int rawValue = input.readEnum();

                            notifyType_ = rawValue;
                            break;
                        }
                        case 98: {
                            String s = input.readStringRequireUtf8();
                            if (!((mutable_bitField0_ & 0x00000800) == 0x00000800)) {
                                notifyUsers_ = new LazyStringArrayList();
                                mutable_bitField0_ |= 0x00000800;
                            }
                            notifyUsers_.add(s);
                            break;
                        }
                        case 104: {
                            int rawValue = input.readEnum();

                            role_ = rawValue;
                            break;
                        }
                        case 112: {

                            clientSendTimestamp_ = input.readInt64();
                            break;
                        }
                        case 120: {
                            int rawValue = input.readEnum();

                            msgStatus_ = rawValue;
                            break;
                        }
                        case 128: {
                            int rawValue = input.readEnum();

                            displayType_ = rawValue;
                            break;
                        }
                        case 138: {
                            String s = input.readStringRequireUtf8();

                            msgEphemeralKey_ = s;
                            break;
                        }
                        case 146: {
                            String s = input.readStringRequireUtf8();

                            msgIdentityKey_ = s;
                            break;
                        }
                        case 152: {
                            int rawValue = input.readEnum();

                            snapChatStatus_ = rawValue;
                            break;
                        }
                        case 162: {

                            extra_ = input.readBytes();
                            break;
                        }
                        case 170: {
                            String s = input.readStringRequireUtf8();

                            platform_ = s;
                            break;
                        }
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                throw e.setUnfinishedMessage(this);
            } catch (IOException e) {
                throw new InvalidProtocolBufferException(
                        e).setUnfinishedMessage(this);
            } finally {
                if (((mutable_bitField0_ & 0x00000800) == 0x00000800)) {
                    notifyUsers_ = notifyUsers_.getUnmodifiableView();
                }
                this.unknownFields = unknownFields.build();
                makeExtensionsImmutable();
            }
        }

        public static final Descriptors.Descriptor
        getDescriptor() {
            return IMMessage.internal_static_pb_Message_descriptor;
        }

        @Override
        public FieldAccessorTable
        internalGetFieldAccessorTable() {
            return IMMessage.internal_static_pb_Message_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(
                            Message.class, Builder.class);
        }

        private int bitField0_;
        public static final int VERSION_FIELD_NUMBER = 1;
        private volatile Object version_;

        /**
         * <pre>
         *当前支持的版本
         * </pre>
         *
         * <code>string version = 1;</code>
         * @return The version.
         */
        @Override
        public String getVersion() {
            Object ref = version_;
            if (ref instanceof String) {
                return (String) ref;
            } else {
                ByteString bs =
                        (ByteString) ref;
                String s = bs.toStringUtf8();
                version_ = s;
                return s;
            }
        }

        /**
         * <pre>
         *当前支持的版本
         * </pre>
         *
         * <code>string version = 1;</code>
         * @return The bytes for version.
         */
        @Override
        public ByteString
        getVersionBytes() {
            Object ref = version_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8(
                                (String) ref);
                version_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        public static final int MINVERSION_FIELD_NUMBER = 2;
        private volatile Object minVersion_;

        /**
         * <pre>
         *最小支持的版本
         * </pre>
         *
         * <code>string minVersion = 2;</code>
         * @return The minVersion.
         */
        @Override
        public String getMinVersion() {
            Object ref = minVersion_;
            if (ref instanceof String) {
                return (String) ref;
            } else {
                ByteString bs =
                        (ByteString) ref;
                String s = bs.toStringUtf8();
                minVersion_ = s;
                return s;
            }
        }

        /**
         * <pre>
         *最小支持的版本
         * </pre>
         *
         * <code>string minVersion = 2;</code>
         * @return The bytes for minVersion.
         */
        @Override
        public ByteString
        getMinVersionBytes() {
            Object ref = minVersion_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8(
                                (String) ref);
                minVersion_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        public static final int MSGID_FIELD_NUMBER = 3;
        private volatile Object msgId_;

        /**
         * <pre>
         *消息id
         * </pre>
         *
         * <code>string msgId = 3;</code>
         * @return The msgId.
         */
        @Override
        public String getMsgId() {
            Object ref = msgId_;
            if (ref instanceof String) {
                return (String) ref;
            } else {
                ByteString bs =
                        (ByteString) ref;
                String s = bs.toStringUtf8();
                msgId_ = s;
                return s;
            }
        }

        /**
         * <pre>
         *消息id
         * </pre>
         *
         * <code>string msgId = 3;</code>
         * @return The bytes for msgId.
         */
        @Override
        public ByteString
        getMsgIdBytes() {
            Object ref = msgId_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8(
                                (String) ref);
                msgId_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        public static final int MSGTYPE_FIELD_NUMBER = 4;
        private int msgType_;

        /**
         * <pre>
         *消息类型
         * </pre>
         *
         * <code>.pb.MsgType msgType = 4;</code>
         * @return The enum numeric value on the wire for msgType.
         */
        @Override
        public int getMsgTypeValue() {
            return msgType_;
        }

        /**
         * <pre>
         *消息类型
         * </pre>
         *
         * <code>.pb.MsgType msgType = 4;</code>
         * @return The msgType.
         */
        @Override
        public MsgType getMsgType() {
            MsgType result = MsgType.valueOf(msgType_);
            return result == null ? MsgType.UNRECOGNIZED : result;
        }

        public static final int CONTENT_FIELD_NUMBER = 5;
        private ByteString content_;

        /**
         * <pre>
         *消息体
         * </pre>
         *
         * <code>bytes content = 5;</code>
         * @return The content.
         */
        @Override
        public ByteString getContent() {
            return content_;
        }

        public static final int DEVICEID_FIELD_NUMBER = 6;
        private volatile Object deviceId_;

        /**
         * <pre>
         *设备id
         * </pre>
         *
         * <code>string deviceId = 6;</code>
         * @return The deviceId.
         */
        @Override
        public String getDeviceId() {
            Object ref = deviceId_;
            if (ref instanceof String) {
                return (String) ref;
            } else {
                ByteString bs =
                        (ByteString) ref;
                String s = bs.toStringUtf8();
                deviceId_ = s;
                return s;
            }
        }

        /**
         * <pre>
         *设备id
         * </pre>
         *
         * <code>string deviceId = 6;</code>
         * @return The bytes for deviceId.
         */
        @Override
        public ByteString
        getDeviceIdBytes() {
            Object ref = deviceId_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8(
                                (String) ref);
                deviceId_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        public static final int SESSIONID_FIELD_NUMBER = 7;
        private volatile Object sessionId_;

        /**
         * <pre>
         *会话id
         * </pre>
         *
         * <code>string sessionId = 7;</code>
         * @return The sessionId.
         */
        @Override
        public String getSessionId() {
            Object ref = sessionId_;
            if (ref instanceof String) {
                return (String) ref;
            } else {
                ByteString bs =
                        (ByteString) ref;
                String s = bs.toStringUtf8();
                sessionId_ = s;
                return s;
            }
        }

        /**
         * <pre>
         *会话id
         * </pre>
         *
         * <code>string sessionId = 7;</code>
         * @return The bytes for sessionId.
         */
        @Override
        public ByteString
        getSessionIdBytes() {
            Object ref = sessionId_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8(
                                (String) ref);
                sessionId_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        public static final int SESSIONTYPE_FIELD_NUMBER = 8;
        private int sessionType_;

        /**
         * <pre>
         *会话类型
         * </pre>
         *
         * <code>.pb.SessionType sessionType = 8;</code>
         * @return The enum numeric value on the wire for sessionType.
         */
        @Override
        public int getSessionTypeValue() {
            return sessionType_;
        }

        /**
         * <pre>
         *会话类型
         * </pre>
         *
         * <code>.pb.SessionType sessionType = 8;</code>
         * @return The sessionType.
         */
        @Override
        public SessionType getSessionType() {
            SessionType result = SessionType.valueOf(sessionType_);
            return result == null ? SessionType.UNRECOGNIZED : result;
        }

        public static final int SENDERID_FIELD_NUMBER = 9;
        private volatile Object senderId_;

        /**
         * <pre>
         *发送人id
         * </pre>
         *
         * <code>string senderId = 9;</code>
         * @return The senderId.
         */
        @Override
        public String getSenderId() {
            Object ref = senderId_;
            if (ref instanceof String) {
                return (String) ref;
            } else {
                ByteString bs =
                        (ByteString) ref;
                String s = bs.toStringUtf8();
                senderId_ = s;
                return s;
            }
        }

        /**
         * <pre>
         *发送人id
         * </pre>
         *
         * <code>string senderId = 9;</code>
         * @return The bytes for senderId.
         */
        @Override
        public ByteString
        getSenderIdBytes() {
            Object ref = senderId_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8(
                                (String) ref);
                senderId_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        public static final int RECEIVERID_FIELD_NUMBER = 10;
        private volatile Object receiverId_;

        /**
         * <pre>
         *接收人id
         * </pre>
         *
         * <code>string receiverId = 10;</code>
         * @return The receiverId.
         */
        @Override
        public String getReceiverId() {
            Object ref = receiverId_;
            if (ref instanceof String) {
                return (String) ref;
            } else {
                ByteString bs =
                        (ByteString) ref;
                String s = bs.toStringUtf8();
                receiverId_ = s;
                return s;
            }
        }

        /**
         * <pre>
         *接收人id
         * </pre>
         *
         * <code>string receiverId = 10;</code>
         * @return The bytes for receiverId.
         */
        @Override
        public ByteString
        getReceiverIdBytes() {
            Object ref = receiverId_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8(
                                (String) ref);
                receiverId_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        public static final int NOTIFYTYPE_FIELD_NUMBER = 11;
        private int notifyType_;

        /**
         * <code>.pb.NotifyType notifyType = 11;</code>
         * @return The enum numeric value on the wire for notifyType.
         */
        @Override
        public int getNotifyTypeValue() {
            return notifyType_;
        }

        /**
         * <code>.pb.NotifyType notifyType = 11;</code>
         * @return The notifyType.
         */
        @Override
        public NotifyType getNotifyType() {
            NotifyType result = NotifyType.valueOf(notifyType_);
            return result == null ? NotifyType.UNRECOGNIZED : result;
        }

        public static final int NOTIFYUSERS_FIELD_NUMBER = 12;
        private LazyStringList notifyUsers_;

        /**
         * <code>repeated string notifyUsers = 12;</code>
         * @return A list containing the notifyUsers.
         */
        public ProtocolStringList
        getNotifyUsersList() {
            return notifyUsers_;
        }

        /**
         * <code>repeated string notifyUsers = 12;</code>
         * @return The count of notifyUsers.
         */
        public int getNotifyUsersCount() {
            return notifyUsers_.size();
        }

        /**
         * <code>repeated string notifyUsers = 12;</code>
         * @param index The index of the element to return.
         * @return The notifyUsers at the given index.
         */
        public String getNotifyUsers(int index) {
            return notifyUsers_.get(index);
        }

        /**
         * <code>repeated string notifyUsers = 12;</code>
         * @param index The index of the value to return.
         * @return The bytes of the notifyUsers at the given index.
         */
        public ByteString
        getNotifyUsersBytes(int index) {
            return notifyUsers_.getByteString(index);
        }

        public static final int ROLE_FIELD_NUMBER = 13;
        private int role_;

        /**
         * <pre>
         *user role
         * </pre>
         *
         * <code>.pb.RoleType role = 13;</code>
         * @return The enum numeric value on the wire for role.
         */
        @Override
        public int getRoleValue() {
            return role_;
        }

        /**
         * <pre>
         *user role
         * </pre>
         *
         * <code>.pb.RoleType role = 13;</code>
         * @return The role.
         */
        @Override
        public RoleType getRole() {
            RoleType result = RoleType.valueOf(role_);
            return result == null ? RoleType.UNRECOGNIZED : result;
        }

        public static final int CLIENTSENDTIMESTAMP_FIELD_NUMBER = 14;
        private long clientSendTimestamp_;

        /**
         * <pre>
         *客户端发送时间戳
         * </pre>
         *
         * <code>int64 clientSendTimestamp = 14;</code>
         * @return The clientSendTimestamp.
         */
        @Override
        public long getClientSendTimestamp() {
            return clientSendTimestamp_;
        }

        public static final int MSGSTATUS_FIELD_NUMBER = 15;
        private int msgStatus_;

        /**
         * <pre>
         *消息状态
         * </pre>
         *
         * <code>.pb.MsgStatus msgStatus = 15;</code>
         * @return The enum numeric value on the wire for msgStatus.
         */
        @Override
        public int getMsgStatusValue() {
            return msgStatus_;
        }

        /**
         * <pre>
         *消息状态
         * </pre>
         *
         * <code>.pb.MsgStatus msgStatus = 15;</code>
         * @return The msgStatus.
         */
        @Override
        public MsgStatus getMsgStatus() {
            MsgStatus result = MsgStatus.valueOf(msgStatus_);
            return result == null ? MsgStatus.UNRECOGNIZED : result;
        }

        public static final int DISPLAYTYPE_FIELD_NUMBER = 16;
        private int displayType_;

        /**
         * <pre>
         *消息显示的view
         * </pre>
         *
         * <code>.pb.DisplayType displayType = 16;</code>
         * @return The enum numeric value on the wire for displayType.
         */
        @Override
        public int getDisplayTypeValue() {
            return displayType_;
        }

        /**
         * <pre>
         *消息显示的view
         * </pre>
         *
         * <code>.pb.DisplayType displayType = 16;</code>
         * @return The displayType.
         */
        @Override
        public DisplayType getDisplayType() {
            DisplayType result = DisplayType.valueOf(displayType_);
            return result == null ? DisplayType.UNRECOGNIZED : result;
        }

        public static final int MSGEPHEMERALKEY_FIELD_NUMBER = 17;
        private volatile Object msgEphemeralKey_;

        /**
         * <code>string msgEphemeralKey = 17;</code>
         * @return The msgEphemeralKey.
         */
        @Override
        public String getMsgEphemeralKey() {
            Object ref = msgEphemeralKey_;
            if (ref instanceof String) {
                return (String) ref;
            } else {
                ByteString bs =
                        (ByteString) ref;
                String s = bs.toStringUtf8();
                msgEphemeralKey_ = s;
                return s;
            }
        }

        /**
         * <code>string msgEphemeralKey = 17;</code>
         * @return The bytes for msgEphemeralKey.
         */
        @Override
        public ByteString
        getMsgEphemeralKeyBytes() {
            Object ref = msgEphemeralKey_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8(
                                (String) ref);
                msgEphemeralKey_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        public static final int MSGIDENTITYKEY_FIELD_NUMBER = 18;
        private volatile Object msgIdentityKey_;

        /**
         * <pre>
         *消息身份key
         * </pre>
         *
         * <code>string msgIdentityKey = 18;</code>
         * @return The msgIdentityKey.
         */
        @Override
        public String getMsgIdentityKey() {
            Object ref = msgIdentityKey_;
            if (ref instanceof String) {
                return (String) ref;
            } else {
                ByteString bs =
                        (ByteString) ref;
                String s = bs.toStringUtf8();
                msgIdentityKey_ = s;
                return s;
            }
        }

        /**
         * <pre>
         *消息身份key
         * </pre>
         *
         * <code>string msgIdentityKey = 18;</code>
         * @return The bytes for msgIdentityKey.
         */
        @Override
        public ByteString
        getMsgIdentityKeyBytes() {
            Object ref = msgIdentityKey_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8(
                                (String) ref);
                msgIdentityKey_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        public static final int SNAPCHATSTATUS_FIELD_NUMBER = 19;
        private int snapChatStatus_;

        /**
         * <pre>
         *阅后即焚状态
         * </pre>
         *
         * <code>.pb.SnapChatStatus snapChatStatus = 19;</code>
         * @return The enum numeric value on the wire for snapChatStatus.
         */
        @Override
        public int getSnapChatStatusValue() {
            return snapChatStatus_;
        }

        /**
         * <pre>
         *阅后即焚状态
         * </pre>
         *
         * <code>.pb.SnapChatStatus snapChatStatus = 19;</code>
         * @return The snapChatStatus.
         */
        @Override
        public SnapChatStatus getSnapChatStatus() {
            SnapChatStatus result = SnapChatStatus.valueOf(snapChatStatus_);
            return result == null ? SnapChatStatus.UNRECOGNIZED : result;
        }

        public static final int EXTRA_FIELD_NUMBER = 20;
        private ByteString extra_;

        /**
         * <code>bytes extra = 20;</code>
         * @return The extra.
         */
        @Override
        public ByteString getExtra() {
            return extra_;
        }

        public static final int PLATFORM_FIELD_NUMBER = 21;
        private volatile Object platform_;

        /**
         * <pre>
         *平台
         * </pre>
         *
         * <code>string platform = 21;</code>
         * @return The platform.
         */
        @Override
        public String getPlatform() {
            Object ref = platform_;
            if (ref instanceof String) {
                return (String) ref;
            } else {
                ByteString bs =
                        (ByteString) ref;
                String s = bs.toStringUtf8();
                platform_ = s;
                return s;
            }
        }

        /**
         * <pre>
         *平台
         * </pre>
         *
         * <code>string platform = 21;</code>
         * @return The bytes for platform.
         */
        @Override
        public ByteString
        getPlatformBytes() {
            Object ref = platform_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8(
                                (String) ref);
                platform_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        private byte memoizedIsInitialized = -1;

        @Override
        public final boolean isInitialized() {
            byte isInitialized = memoizedIsInitialized;
            if (isInitialized == 1) {
                return true;
            }
            if (isInitialized == 0) {
                return false;
            }

            memoizedIsInitialized = 1;
            return true;
        }

        @Override
        public void writeTo(CodedOutputStream output)
                throws IOException {
            if (!getVersionBytes().isEmpty()) {
                GeneratedMessageV3.writeString(output, 1, version_);
            }
            if (!getMinVersionBytes().isEmpty()) {
                GeneratedMessageV3.writeString(output, 2, minVersion_);
            }
            if (!getMsgIdBytes().isEmpty()) {
                GeneratedMessageV3.writeString(output, 3, msgId_);
            }
            if (msgType_ != MsgType.MSG_UNKNOWN.getNumber()) {
                output.writeEnum(4, msgType_);
            }
            if (!content_.isEmpty()) {
                output.writeBytes(5, content_);
            }
            if (!getDeviceIdBytes().isEmpty()) {
                GeneratedMessageV3.writeString(output, 6, deviceId_);
            }
            if (!getSessionIdBytes().isEmpty()) {
                GeneratedMessageV3.writeString(output, 7, sessionId_);
            }
            if (sessionType_ != SessionType.SESSION_UNKNOWN.getNumber()) {
                output.writeEnum(8, sessionType_);
            }
            if (!getSenderIdBytes().isEmpty()) {
                GeneratedMessageV3.writeString(output, 9, senderId_);
            }
            if (!getReceiverIdBytes().isEmpty()) {
                GeneratedMessageV3.writeString(output, 10, receiverId_);
            }
            if (notifyType_ != NotifyType.NOTIFY_UNKNOWN.getNumber()) {
                output.writeEnum(11, notifyType_);
            }
            for (int i = 0; i < notifyUsers_.size(); i++) {
                GeneratedMessageV3.writeString(output, 12, notifyUsers_.getRaw(i));
            }
            if (role_ != RoleType.ROLE_UNKNOWN.getNumber()) {
                output.writeEnum(13, role_);
            }
            if (clientSendTimestamp_ != 0L) {
                output.writeInt64(14, clientSendTimestamp_);
            }
            if (msgStatus_ != MsgStatus.STA_UNKNOWN.getNumber()) {
                output.writeEnum(15, msgStatus_);
            }
            if (displayType_ != DisplayType.DIS_UNKNOWN.getNumber()) {
                output.writeEnum(16, displayType_);
            }
            if (!getMsgEphemeralKeyBytes().isEmpty()) {
                GeneratedMessageV3.writeString(output, 17, msgEphemeralKey_);
            }
            if (!getMsgIdentityKeyBytes().isEmpty()) {
                GeneratedMessageV3.writeString(output, 18, msgIdentityKey_);
            }
            if (snapChatStatus_ != SnapChatStatus.SNAPCHAT_UNKNOWN.getNumber()) {
                output.writeEnum(19, snapChatStatus_);
            }
            if (!extra_.isEmpty()) {
                output.writeBytes(20, extra_);
            }
            if (!getPlatformBytes().isEmpty()) {
                GeneratedMessageV3.writeString(output, 21, platform_);
            }
            unknownFields.writeTo(output);
        }

        @Override
        public int getSerializedSize() {
            int size = memoizedSize;
            if (size != -1) {
                return size;
            }

            size = 0;
            if (!getVersionBytes().isEmpty()) {
                size += GeneratedMessageV3.computeStringSize(1, version_);
            }
            if (!getMinVersionBytes().isEmpty()) {
                size += GeneratedMessageV3.computeStringSize(2, minVersion_);
            }
            if (!getMsgIdBytes().isEmpty()) {
                size += GeneratedMessageV3.computeStringSize(3, msgId_);
            }
            if (msgType_ != MsgType.MSG_UNKNOWN.getNumber()) {
                size += CodedOutputStream
                        .computeEnumSize(4, msgType_);
            }
            if (!content_.isEmpty()) {
                size += CodedOutputStream
                        .computeBytesSize(5, content_);
            }
            if (!getDeviceIdBytes().isEmpty()) {
                size += GeneratedMessageV3.computeStringSize(6, deviceId_);
            }
            if (!getSessionIdBytes().isEmpty()) {
                size += GeneratedMessageV3.computeStringSize(7, sessionId_);
            }
            if (sessionType_ != SessionType.SESSION_UNKNOWN.getNumber()) {
                size += CodedOutputStream
                        .computeEnumSize(8, sessionType_);
            }
            if (!getSenderIdBytes().isEmpty()) {
                size += GeneratedMessageV3.computeStringSize(9, senderId_);
            }
            if (!getReceiverIdBytes().isEmpty()) {
                size += GeneratedMessageV3.computeStringSize(10, receiverId_);
            }
            if (notifyType_ != NotifyType.NOTIFY_UNKNOWN.getNumber()) {
                size += CodedOutputStream
                        .computeEnumSize(11, notifyType_);
            }
            {
                int dataSize = 0;
                for (int i = 0; i < notifyUsers_.size(); i++) {
                    dataSize += computeStringSizeNoTag(notifyUsers_.getRaw(i));
                }
                size += dataSize;
                size += 1 * getNotifyUsersList().size();
            }
            if (role_ != RoleType.ROLE_UNKNOWN.getNumber()) {
                size += CodedOutputStream
                        .computeEnumSize(13, role_);
            }
            if (clientSendTimestamp_ != 0L) {
                size += CodedOutputStream
                        .computeInt64Size(14, clientSendTimestamp_);
            }
            if (msgStatus_ != MsgStatus.STA_UNKNOWN.getNumber()) {
                size += CodedOutputStream
                        .computeEnumSize(15, msgStatus_);
            }
            if (displayType_ != DisplayType.DIS_UNKNOWN.getNumber()) {
                size += CodedOutputStream
                        .computeEnumSize(16, displayType_);
            }
            if (!getMsgEphemeralKeyBytes().isEmpty()) {
                size += GeneratedMessageV3.computeStringSize(17, msgEphemeralKey_);
            }
            if (!getMsgIdentityKeyBytes().isEmpty()) {
                size += GeneratedMessageV3.computeStringSize(18, msgIdentityKey_);
            }
            if (snapChatStatus_ != SnapChatStatus.SNAPCHAT_UNKNOWN.getNumber()) {
                size += CodedOutputStream
                        .computeEnumSize(19, snapChatStatus_);
            }
            if (!extra_.isEmpty()) {
                size += CodedOutputStream
                        .computeBytesSize(20, extra_);
            }
            if (!getPlatformBytes().isEmpty()) {
                size += GeneratedMessageV3.computeStringSize(21, platform_);
            }
            size += unknownFields.getSerializedSize();
            memoizedSize = size;
            return size;
        }

        @Override
        public boolean equals(final Object obj) {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof Message)) {
                return super.equals(obj);
            }
            Message other = (Message) obj;

            if (!getVersion()
                    .equals(other.getVersion())) return false;
            if (!getMinVersion()
                    .equals(other.getMinVersion())) return false;
            if (!getMsgId()
                    .equals(other.getMsgId())) return false;
            if (msgType_ != other.msgType_) return false;
            if (!getContent()
                    .equals(other.getContent())) return false;
            if (!getDeviceId()
                    .equals(other.getDeviceId())) return false;
            if (!getSessionId()
                    .equals(other.getSessionId())) return false;
            if (sessionType_ != other.sessionType_) return false;
            if (!getSenderId()
                    .equals(other.getSenderId())) return false;
            if (!getReceiverId()
                    .equals(other.getReceiverId())) return false;
            if (notifyType_ != other.notifyType_) return false;
            if (!getNotifyUsersList()
                    .equals(other.getNotifyUsersList())) return false;
            if (role_ != other.role_) return false;
            if (getClientSendTimestamp()
                    != other.getClientSendTimestamp()) return false;
            if (msgStatus_ != other.msgStatus_) return false;
            if (displayType_ != other.displayType_) return false;
            if (!getMsgEphemeralKey()
                    .equals(other.getMsgEphemeralKey())) return false;
            if (!getMsgIdentityKey()
                    .equals(other.getMsgIdentityKey())) return false;
            if (snapChatStatus_ != other.snapChatStatus_) return false;
            if (!getExtra()
                    .equals(other.getExtra())) return false;
            if (!getPlatform()
                    .equals(other.getPlatform())) return false;
            if (!unknownFields.equals(other.unknownFields)) return false;
            return true;
        }

        @Override
        public int hashCode() {
            if (memoizedHashCode != 0) {
                return memoizedHashCode;
            }
            int hash = 41;
            hash = (19 * hash) + getDescriptor().hashCode();
            hash = (37 * hash) + VERSION_FIELD_NUMBER;
            hash = (53 * hash) + getVersion().hashCode();
            hash = (37 * hash) + MINVERSION_FIELD_NUMBER;
            hash = (53 * hash) + getMinVersion().hashCode();
            hash = (37 * hash) + MSGID_FIELD_NUMBER;
            hash = (53 * hash) + getMsgId().hashCode();
            hash = (37 * hash) + MSGTYPE_FIELD_NUMBER;
            hash = (53 * hash) + msgType_;
            hash = (37 * hash) + CONTENT_FIELD_NUMBER;
            hash = (53 * hash) + getContent().hashCode();
            hash = (37 * hash) + DEVICEID_FIELD_NUMBER;
            hash = (53 * hash) + getDeviceId().hashCode();
            hash = (37 * hash) + SESSIONID_FIELD_NUMBER;
            hash = (53 * hash) + getSessionId().hashCode();
            hash = (37 * hash) + SESSIONTYPE_FIELD_NUMBER;
            hash = (53 * hash) + sessionType_;
            hash = (37 * hash) + SENDERID_FIELD_NUMBER;
            hash = (53 * hash) + getSenderId().hashCode();
            hash = (37 * hash) + RECEIVERID_FIELD_NUMBER;
            hash = (53 * hash) + getReceiverId().hashCode();
            hash = (37 * hash) + NOTIFYTYPE_FIELD_NUMBER;
            hash = (53 * hash) + notifyType_;
            if (getNotifyUsersCount() > 0) {
                hash = (37 * hash) + NOTIFYUSERS_FIELD_NUMBER;
                hash = (53 * hash) + getNotifyUsersList().hashCode();
            }
            hash = (37 * hash) + ROLE_FIELD_NUMBER;
            hash = (53 * hash) + role_;
            hash = (37 * hash) + CLIENTSENDTIMESTAMP_FIELD_NUMBER;
            hash = (53 * hash) + Internal.hashLong(
                    getClientSendTimestamp());
            hash = (37 * hash) + MSGSTATUS_FIELD_NUMBER;
            hash = (53 * hash) + msgStatus_;
            hash = (37 * hash) + DISPLAYTYPE_FIELD_NUMBER;
            hash = (53 * hash) + displayType_;
            hash = (37 * hash) + MSGEPHEMERALKEY_FIELD_NUMBER;
            hash = (53 * hash) + getMsgEphemeralKey().hashCode();
            hash = (37 * hash) + MSGIDENTITYKEY_FIELD_NUMBER;
            hash = (53 * hash) + getMsgIdentityKey().hashCode();
            hash = (37 * hash) + SNAPCHATSTATUS_FIELD_NUMBER;
            hash = (53 * hash) + snapChatStatus_;
            hash = (37 * hash) + EXTRA_FIELD_NUMBER;
            hash = (53 * hash) + getExtra().hashCode();
            hash = (37 * hash) + PLATFORM_FIELD_NUMBER;
            hash = (53 * hash) + getPlatform().hashCode();
            hash = (29 * hash) + unknownFields.hashCode();
            memoizedHashCode = hash;
            return hash;
        }

        public static Message parseFrom(
                ByteBuffer data)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static Message parseFrom(
                ByteBuffer data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static Message parseFrom(
                ByteString data)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static Message parseFrom(
                ByteString data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static Message parseFrom(byte[] data)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static Message parseFrom(
                byte[] data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static Message parseFrom(InputStream input)
                throws IOException {
            return GeneratedMessageV3
                    .parseWithIOException(PARSER, input);
        }

        public static Message parseFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageV3
                    .parseWithIOException(PARSER, input, extensionRegistry);
        }

        public static Message parseDelimitedFrom(InputStream input)
                throws IOException {
            return GeneratedMessageV3
                    .parseDelimitedWithIOException(PARSER, input);
        }

        public static Message parseDelimitedFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageV3
                    .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
        }

        public static Message parseFrom(
                CodedInputStream input)
                throws IOException {
            return GeneratedMessageV3
                    .parseWithIOException(PARSER, input);
        }

        public static Message parseFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageV3
                    .parseWithIOException(PARSER, input, extensionRegistry);
        }

        @Override
        public Builder newBuilderForType() {
            return newBuilder();
        }

        public static Builder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        public static Builder newBuilder(Message prototype) {
            return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
        }

        @Override
        public Builder toBuilder() {
            return this == DEFAULT_INSTANCE
                    ? new Builder() : new Builder().mergeFrom(this);
        }

        @Override
        protected Builder newBuilderForType(
                BuilderParent parent) {
            Builder builder = new Builder(parent);
            return builder;
        }

        @Override
        public Parser<Message> getParserForType() {
            return PARSER;
        }

        @Override
        public Message getDefaultInstanceForType() {
            return DEFAULT_INSTANCE;
        }

        private static final Message DEFAULT_INSTANCE;

        static {
            DEFAULT_INSTANCE = new Message();
        }

        public static Message getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        private static final Parser<Message>
                PARSER = new AbstractParser<Message>() {
            @Override
            public Message parsePartialFrom(
                    CodedInputStream input,
                    ExtensionRegistryLite extensionRegistry)
                    throws InvalidProtocolBufferException {
                return new Message(input, extensionRegistry);
            }
        };

        public static Parser<Message> parser() {
            return PARSER;
        }

        /**
         * <pre>
         *消息的定义
         * </pre>
         *
         * Protobuf type {@code pb.Message}
         */
        public static final class Builder extends
                GeneratedMessageV3.Builder<Builder> implements
                // @@protoc_insertion_point(builder_implements:pb.Message)
                MessageOrBuilder {
            public static final Descriptors.Descriptor
            getDescriptor() {
                return IMMessage.internal_static_pb_Message_descriptor;
            }

            @Override
            public FieldAccessorTable
            internalGetFieldAccessorTable() {
                return IMMessage.internal_static_pb_Message_fieldAccessorTable
                        .ensureFieldAccessorsInitialized(
                                Message.class, Builder.class);
            }

            // Construct using IMMessage.Message.newBuilder()
            private Builder() {
                maybeForceBuilderInitialization();
            }

            private Builder(
                    BuilderParent parent) {
                super(parent);
                maybeForceBuilderInitialization();
            }

            private void maybeForceBuilderInitialization() {
                if (Message.alwaysUseFieldBuilders) {
                }
            }

            @Override
            public Builder clear() {
                super.clear();
                version_ = "";

                minVersion_ = "";

                msgId_ = "";

                msgType_ = 0;

                content_ = ByteString.EMPTY;

                deviceId_ = "";

                sessionId_ = "";

                sessionType_ = 0;

                senderId_ = "";

                receiverId_ = "";

                notifyType_ = 0;

                notifyUsers_ = LazyStringArrayList.EMPTY;
                bitField0_ = (bitField0_ & ~0x00000800);
                role_ = 0;

                clientSendTimestamp_ = 0L;

                msgStatus_ = 0;

                displayType_ = 0;

                msgEphemeralKey_ = "";

                msgIdentityKey_ = "";

                snapChatStatus_ = 0;

                extra_ = ByteString.EMPTY;

                platform_ = "";

                return this;
            }

            @Override
            public Descriptors.Descriptor
            getDescriptorForType() {
                return IMMessage.internal_static_pb_Message_descriptor;
            }

            @Override
            public Message getDefaultInstanceForType() {
                return Message.getDefaultInstance();
            }

            @Override
            public Message build() {
                Message result = buildPartial();
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                }
                return result;
            }

            @Override
            public Message buildPartial() {
                Message result = new Message(this);
                int from_bitField0_ = bitField0_;
                result.version_ = version_;
                result.minVersion_ = minVersion_;
                result.msgId_ = msgId_;
                result.msgType_ = msgType_;
                result.content_ = content_;
                result.deviceId_ = deviceId_;
                result.sessionId_ = sessionId_;
                result.sessionType_ = sessionType_;
                result.senderId_ = senderId_;
                result.receiverId_ = receiverId_;
                result.notifyType_ = notifyType_;
                if (((bitField0_ & 0x00000800) == 0x00000800)) {
                    notifyUsers_ = notifyUsers_.getUnmodifiableView();
                    bitField0_ = (bitField0_ & ~0x00000800);
                }
                result.notifyUsers_ = notifyUsers_;
                result.role_ = role_;
                result.clientSendTimestamp_ = clientSendTimestamp_;
                result.msgStatus_ = msgStatus_;
                result.displayType_ = displayType_;
                result.msgEphemeralKey_ = msgEphemeralKey_;
                result.msgIdentityKey_ = msgIdentityKey_;
                result.snapChatStatus_ = snapChatStatus_;
                result.extra_ = extra_;
                result.platform_ = platform_;
                result.bitField0_ = 0;
                onBuilt();
                return result;
            }

            @Override
            public Builder clone() {
                return super.clone();
            }

            @Override
            public Builder setField(
                    Descriptors.FieldDescriptor field,
                    Object value) {
                return super.setField(field, value);
            }

            @Override
            public Builder clearField(
                    Descriptors.FieldDescriptor field) {
                return super.clearField(field);
            }

            @Override
            public Builder clearOneof(
                    Descriptors.OneofDescriptor oneof) {
                return super.clearOneof(oneof);
            }

            @Override
            public Builder setRepeatedField(
                    Descriptors.FieldDescriptor field,
                    int index, Object value) {
                return super.setRepeatedField(field, index, value);
            }

            @Override
            public Builder addRepeatedField(
                    Descriptors.FieldDescriptor field,
                    Object value) {
                return super.addRepeatedField(field, value);
            }

            @Override
            public Builder mergeFrom(com.google.protobuf.Message other) {
                if (other instanceof Message) {
                    return mergeFrom((Message) other);
                } else {
                    super.mergeFrom(other);
                    return this;
                }
            }

            public Builder mergeFrom(Message other) {
                if (other == Message.getDefaultInstance())
                    return this;
                if (!other.getVersion().isEmpty()) {
                    version_ = other.version_;
                    onChanged();
                }
                if (!other.getMinVersion().isEmpty()) {
                    minVersion_ = other.minVersion_;
                    onChanged();
                }
                if (!other.getMsgId().isEmpty()) {
                    msgId_ = other.msgId_;
                    onChanged();
                }
                if (other.msgType_ != 0) {
                    setMsgTypeValue(other.getMsgTypeValue());
                }
                if (other.getContent() != ByteString.EMPTY) {
                    setContent(other.getContent());
                }
                if (!other.getDeviceId().isEmpty()) {
                    deviceId_ = other.deviceId_;
                    onChanged();
                }
                if (!other.getSessionId().isEmpty()) {
                    sessionId_ = other.sessionId_;
                    onChanged();
                }
                if (other.sessionType_ != 0) {
                    setSessionTypeValue(other.getSessionTypeValue());
                }
                if (!other.getSenderId().isEmpty()) {
                    senderId_ = other.senderId_;
                    onChanged();
                }
                if (!other.getReceiverId().isEmpty()) {
                    receiverId_ = other.receiverId_;
                    onChanged();
                }
                if (other.notifyType_ != 0) {
                    setNotifyTypeValue(other.getNotifyTypeValue());
                }
                if (!other.notifyUsers_.isEmpty()) {
                    if (notifyUsers_.isEmpty()) {
                        notifyUsers_ = other.notifyUsers_;
                        bitField0_ = (bitField0_ & ~0x00000800);
                    } else {
                        ensureNotifyUsersIsMutable();
                        notifyUsers_.addAll(other.notifyUsers_);
                    }
                    onChanged();
                }
                if (other.role_ != 0) {
                    setRoleValue(other.getRoleValue());
                }
                if (other.getClientSendTimestamp() != 0L) {
                    setClientSendTimestamp(other.getClientSendTimestamp());
                }
                if (other.msgStatus_ != 0) {
                    setMsgStatusValue(other.getMsgStatusValue());
                }
                if (other.displayType_ != 0) {
                    setDisplayTypeValue(other.getDisplayTypeValue());
                }
                if (!other.getMsgEphemeralKey().isEmpty()) {
                    msgEphemeralKey_ = other.msgEphemeralKey_;
                    onChanged();
                }
                if (!other.getMsgIdentityKey().isEmpty()) {
                    msgIdentityKey_ = other.msgIdentityKey_;
                    onChanged();
                }
                if (other.snapChatStatus_ != 0) {
                    setSnapChatStatusValue(other.getSnapChatStatusValue());
                }
                if (other.getExtra() != ByteString.EMPTY) {
                    setExtra(other.getExtra());
                }
                if (!other.getPlatform().isEmpty()) {
                    platform_ = other.platform_;
                    onChanged();
                }
                this.mergeUnknownFields(other.unknownFields);
                onChanged();
                return this;
            }

            @Override
            public final boolean isInitialized() {
                return true;
            }

            @Override
            public Builder mergeFrom(
                    CodedInputStream input,
                    ExtensionRegistryLite extensionRegistry)
                    throws IOException {
                Message parsedMessage = null;
                try {
                    parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    parsedMessage = (Message) e.getUnfinishedMessage();
                    throw e.unwrapIOException();
                } finally {
                    if (parsedMessage != null) {
                        mergeFrom(parsedMessage);
                    }
                }
                return this;
            }

            private int bitField0_;

            private Object version_ = "";

            /**
             * <pre>
             *当前支持的版本
             * </pre>
             *
             * <code>string version = 1;</code>
             * @return The version.
             */
            public String getVersion() {
                Object ref = version_;
                if (!(ref instanceof String)) {
                    ByteString bs =
                            (ByteString) ref;
                    String s = bs.toStringUtf8();
                    version_ = s;
                    return s;
                } else {
                    return (String) ref;
                }
            }

            /**
             * <pre>
             *当前支持的版本
             * </pre>
             *
             * <code>string version = 1;</code>
             * @return The bytes for version.
             */
            public ByteString
            getVersionBytes() {
                Object ref = version_;
                if (ref instanceof String) {
                    ByteString b =
                            ByteString.copyFromUtf8(
                                    (String) ref);
                    version_ = b;
                    return b;
                } else {
                    return (ByteString) ref;
                }
            }

            /**
             * <pre>
             *当前支持的版本
             * </pre>
             *
             * <code>string version = 1;</code>
             * @param value The version to set.
             * @return This builder for chaining.
             */
            public Builder setVersion(
                    String value) {
                if (value == null) {
                    throw new NullPointerException();
                }

                version_ = value;
                onChanged();
                return this;
            }

            /**
             * <pre>
             *当前支持的版本
             * </pre>
             *
             * <code>string version = 1;</code>
             * @return This builder for chaining.
             */
            public Builder clearVersion() {

                version_ = getDefaultInstance().getVersion();
                onChanged();
                return this;
            }

            /**
             * <pre>
             *当前支持的版本
             * </pre>
             *
             * <code>string version = 1;</code>
             * @param value The bytes for version to set.
             * @return This builder for chaining.
             */
            public Builder setVersionBytes(
                    ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                checkByteStringIsUtf8(value);

                version_ = value;
                onChanged();
                return this;
            }

            private Object minVersion_ = "";

            /**
             * <pre>
             *最小支持的版本
             * </pre>
             *
             * <code>string minVersion = 2;</code>
             * @return The minVersion.
             */
            public String getMinVersion() {
                Object ref = minVersion_;
                if (!(ref instanceof String)) {
                    ByteString bs =
                            (ByteString) ref;
                    String s = bs.toStringUtf8();
                    minVersion_ = s;
                    return s;
                } else {
                    return (String) ref;
                }
            }

            /**
             * <pre>
             *最小支持的版本
             * </pre>
             *
             * <code>string minVersion = 2;</code>
             * @return The bytes for minVersion.
             */
            public ByteString
            getMinVersionBytes() {
                Object ref = minVersion_;
                if (ref instanceof String) {
                    ByteString b =
                            ByteString.copyFromUtf8(
                                    (String) ref);
                    minVersion_ = b;
                    return b;
                } else {
                    return (ByteString) ref;
                }
            }

            /**
             * <pre>
             *最小支持的版本
             * </pre>
             *
             * <code>string minVersion = 2;</code>
             * @param value The minVersion to set.
             * @return This builder for chaining.
             */
            public Builder setMinVersion(
                    String value) {
                if (value == null) {
                    throw new NullPointerException();
                }

                minVersion_ = value;
                onChanged();
                return this;
            }

            /**
             * <pre>
             *最小支持的版本
             * </pre>
             *
             * <code>string minVersion = 2;</code>
             * @return This builder for chaining.
             */
            public Builder clearMinVersion() {

                minVersion_ = getDefaultInstance().getMinVersion();
                onChanged();
                return this;
            }

            /**
             * <pre>
             *最小支持的版本
             * </pre>
             *
             * <code>string minVersion = 2;</code>
             * @param value The bytes for minVersion to set.
             * @return This builder for chaining.
             */
            public Builder setMinVersionBytes(
                    ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                checkByteStringIsUtf8(value);

                minVersion_ = value;
                onChanged();
                return this;
            }

            private Object msgId_ = "";

            /**
             * <pre>
             *消息id
             * </pre>
             *
             * <code>string msgId = 3;</code>
             * @return The msgId.
             */
            public String getMsgId() {
                Object ref = msgId_;
                if (!(ref instanceof String)) {
                    ByteString bs =
                            (ByteString) ref;
                    String s = bs.toStringUtf8();
                    msgId_ = s;
                    return s;
                } else {
                    return (String) ref;
                }
            }

            /**
             * <pre>
             *消息id
             * </pre>
             *
             * <code>string msgId = 3;</code>
             * @return The bytes for msgId.
             */
            public ByteString
            getMsgIdBytes() {
                Object ref = msgId_;
                if (ref instanceof String) {
                    ByteString b =
                            ByteString.copyFromUtf8(
                                    (String) ref);
                    msgId_ = b;
                    return b;
                } else {
                    return (ByteString) ref;
                }
            }

            /**
             * <pre>
             *消息id
             * </pre>
             *
             * <code>string msgId = 3;</code>
             * @param value The msgId to set.
             * @return This builder for chaining.
             */
            public Builder setMsgId(
                    String value) {
                if (value == null) {
                    throw new NullPointerException();
                }

                msgId_ = value;
                onChanged();
                return this;
            }

            /**
             * <pre>
             *消息id
             * </pre>
             *
             * <code>string msgId = 3;</code>
             * @return This builder for chaining.
             */
            public Builder clearMsgId() {

                msgId_ = getDefaultInstance().getMsgId();
                onChanged();
                return this;
            }

            /**
             * <pre>
             *消息id
             * </pre>
             *
             * <code>string msgId = 3;</code>
             * @param value The bytes for msgId to set.
             * @return This builder for chaining.
             */
            public Builder setMsgIdBytes(
                    ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                checkByteStringIsUtf8(value);

                msgId_ = value;
                onChanged();
                return this;
            }

            private int msgType_ = 0;

            /**
             * <pre>
             *消息类型
             * </pre>
             *
             * <code>.pb.MsgType msgType = 4;</code>
             * @return The enum numeric value on the wire for msgType.
             */
            @Override
            public int getMsgTypeValue() {
                return msgType_;
            }

            /**
             * <pre>
             *消息类型
             * </pre>
             *
             * <code>.pb.MsgType msgType = 4;</code>
             * @param value The enum numeric value on the wire for msgType to set.
             * @return This builder for chaining.
             */
            public Builder setMsgTypeValue(int value) {

                msgType_ = value;
                onChanged();
                return this;
            }

            /**
             * <pre>
             *消息类型
             * </pre>
             *
             * <code>.pb.MsgType msgType = 4;</code>
             * @return The msgType.
             */
            @Override
            public MsgType getMsgType() {
                MsgType result = MsgType.valueOf(msgType_);
                return result == null ? MsgType.UNRECOGNIZED : result;
            }

            /**
             * <pre>
             *消息类型
             * </pre>
             *
             * <code>.pb.MsgType msgType = 4;</code>
             * @param value The msgType to set.
             * @return This builder for chaining.
             */
            public Builder setMsgType(MsgType value) {
                if (value == null) {
                    throw new NullPointerException();
                }

                msgType_ = value.getNumber();
                onChanged();
                return this;
            }

            /**
             * <pre>
             *消息类型
             * </pre>
             *
             * <code>.pb.MsgType msgType = 4;</code>
             * @return This builder for chaining.
             */
            public Builder clearMsgType() {

                msgType_ = 0;
                onChanged();
                return this;
            }

            private ByteString content_ = ByteString.EMPTY;

            /**
             * <pre>
             *消息体
             * </pre>
             *
             * <code>bytes content = 5;</code>
             * @return The content.
             */
            @Override
            public ByteString getContent() {
                return content_;
            }

            /**
             * <pre>
             *消息体
             * </pre>
             *
             * <code>bytes content = 5;</code>
             * @param value The content to set.
             * @return This builder for chaining.
             */
            public Builder setContent(ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                }

                content_ = value;
                onChanged();
                return this;
            }

            /**
             * <pre>
             *消息体
             * </pre>
             *
             * <code>bytes content = 5;</code>
             * @return This builder for chaining.
             */
            public Builder clearContent() {

                content_ = getDefaultInstance().getContent();
                onChanged();
                return this;
            }

            private Object deviceId_ = "";

            /**
             * <pre>
             *设备id
             * </pre>
             *
             * <code>string deviceId = 6;</code>
             * @return The deviceId.
             */
            public String getDeviceId() {
                Object ref = deviceId_;
                if (!(ref instanceof String)) {
                    ByteString bs =
                            (ByteString) ref;
                    String s = bs.toStringUtf8();
                    deviceId_ = s;
                    return s;
                } else {
                    return (String) ref;
                }
            }

            /**
             * <pre>
             *设备id
             * </pre>
             *
             * <code>string deviceId = 6;</code>
             * @return The bytes for deviceId.
             */
            public ByteString
            getDeviceIdBytes() {
                Object ref = deviceId_;
                if (ref instanceof String) {
                    ByteString b =
                            ByteString.copyFromUtf8(
                                    (String) ref);
                    deviceId_ = b;
                    return b;
                } else {
                    return (ByteString) ref;
                }
            }

            /**
             * <pre>
             *设备id
             * </pre>
             *
             * <code>string deviceId = 6;</code>
             * @param value The deviceId to set.
             * @return This builder for chaining.
             */
            public Builder setDeviceId(
                    String value) {
                if (value == null) {
                    throw new NullPointerException();
                }

                deviceId_ = value;
                onChanged();
                return this;
            }

            /**
             * <pre>
             *设备id
             * </pre>
             *
             * <code>string deviceId = 6;</code>
             * @return This builder for chaining.
             */
            public Builder clearDeviceId() {

                deviceId_ = getDefaultInstance().getDeviceId();
                onChanged();
                return this;
            }

            /**
             * <pre>
             *设备id
             * </pre>
             *
             * <code>string deviceId = 6;</code>
             * @param value The bytes for deviceId to set.
             * @return This builder for chaining.
             */
            public Builder setDeviceIdBytes(
                    ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                checkByteStringIsUtf8(value);

                deviceId_ = value;
                onChanged();
                return this;
            }

            private Object sessionId_ = "";

            /**
             * <pre>
             *会话id
             * </pre>
             *
             * <code>string sessionId = 7;</code>
             * @return The sessionId.
             */
            public String getSessionId() {
                Object ref = sessionId_;
                if (!(ref instanceof String)) {
                    ByteString bs =
                            (ByteString) ref;
                    String s = bs.toStringUtf8();
                    sessionId_ = s;
                    return s;
                } else {
                    return (String) ref;
                }
            }

            /**
             * <pre>
             *会话id
             * </pre>
             *
             * <code>string sessionId = 7;</code>
             * @return The bytes for sessionId.
             */
            public ByteString
            getSessionIdBytes() {
                Object ref = sessionId_;
                if (ref instanceof String) {
                    ByteString b =
                            ByteString.copyFromUtf8(
                                    (String) ref);
                    sessionId_ = b;
                    return b;
                } else {
                    return (ByteString) ref;
                }
            }

            /**
             * <pre>
             *会话id
             * </pre>
             *
             * <code>string sessionId = 7;</code>
             * @param value The sessionId to set.
             * @return This builder for chaining.
             */
            public Builder setSessionId(
                    String value) {
                if (value == null) {
                    throw new NullPointerException();
                }

                sessionId_ = value;
                onChanged();
                return this;
            }

            /**
             * <pre>
             *会话id
             * </pre>
             *
             * <code>string sessionId = 7;</code>
             * @return This builder for chaining.
             */
            public Builder clearSessionId() {

                sessionId_ = getDefaultInstance().getSessionId();
                onChanged();
                return this;
            }

            /**
             * <pre>
             *会话id
             * </pre>
             *
             * <code>string sessionId = 7;</code>
             * @param value The bytes for sessionId to set.
             * @return This builder for chaining.
             */
            public Builder setSessionIdBytes(
                    ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                checkByteStringIsUtf8(value);

                sessionId_ = value;
                onChanged();
                return this;
            }

            private int sessionType_ = 0;

            /**
             * <pre>
             *会话类型
             * </pre>
             *
             * <code>.pb.SessionType sessionType = 8;</code>
             * @return The enum numeric value on the wire for sessionType.
             */
            @Override
            public int getSessionTypeValue() {
                return sessionType_;
            }

            /**
             * <pre>
             *会话类型
             * </pre>
             *
             * <code>.pb.SessionType sessionType = 8;</code>
             * @param value The enum numeric value on the wire for sessionType to set.
             * @return This builder for chaining.
             */
            public Builder setSessionTypeValue(int value) {

                sessionType_ = value;
                onChanged();
                return this;
            }

            /**
             * <pre>
             *会话类型
             * </pre>
             *
             * <code>.pb.SessionType sessionType = 8;</code>
             * @return The sessionType.
             */
            @Override
            public SessionType getSessionType() {
                SessionType result = SessionType.valueOf(sessionType_);
                return result == null ? SessionType.UNRECOGNIZED : result;
            }

            /**
             * <pre>
             *会话类型
             * </pre>
             *
             * <code>.pb.SessionType sessionType = 8;</code>
             * @param value The sessionType to set.
             * @return This builder for chaining.
             */
            public Builder setSessionType(SessionType value) {
                if (value == null) {
                    throw new NullPointerException();
                }

                sessionType_ = value.getNumber();
                onChanged();
                return this;
            }

            /**
             * <pre>
             *会话类型
             * </pre>
             *
             * <code>.pb.SessionType sessionType = 8;</code>
             * @return This builder for chaining.
             */
            public Builder clearSessionType() {

                sessionType_ = 0;
                onChanged();
                return this;
            }

            private Object senderId_ = "";

            /**
             * <pre>
             *发送人id
             * </pre>
             *
             * <code>string senderId = 9;</code>
             * @return The senderId.
             */
            public String getSenderId() {
                Object ref = senderId_;
                if (!(ref instanceof String)) {
                    ByteString bs =
                            (ByteString) ref;
                    String s = bs.toStringUtf8();
                    senderId_ = s;
                    return s;
                } else {
                    return (String) ref;
                }
            }

            /**
             * <pre>
             *发送人id
             * </pre>
             *
             * <code>string senderId = 9;</code>
             * @return The bytes for senderId.
             */
            public ByteString
            getSenderIdBytes() {
                Object ref = senderId_;
                if (ref instanceof String) {
                    ByteString b =
                            ByteString.copyFromUtf8(
                                    (String) ref);
                    senderId_ = b;
                    return b;
                } else {
                    return (ByteString) ref;
                }
            }

            /**
             * <pre>
             *发送人id
             * </pre>
             *
             * <code>string senderId = 9;</code>
             * @param value The senderId to set.
             * @return This builder for chaining.
             */
            public Builder setSenderId(
                    String value) {
                if (value == null) {
                    throw new NullPointerException();
                }

                senderId_ = value;
                onChanged();
                return this;
            }

            /**
             * <pre>
             *发送人id
             * </pre>
             *
             * <code>string senderId = 9;</code>
             * @return This builder for chaining.
             */
            public Builder clearSenderId() {

                senderId_ = getDefaultInstance().getSenderId();
                onChanged();
                return this;
            }

            /**
             * <pre>
             *发送人id
             * </pre>
             *
             * <code>string senderId = 9;</code>
             * @param value The bytes for senderId to set.
             * @return This builder for chaining.
             */
            public Builder setSenderIdBytes(
                    ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                checkByteStringIsUtf8(value);

                senderId_ = value;
                onChanged();
                return this;
            }

            private Object receiverId_ = "";

            /**
             * <pre>
             *接收人id
             * </pre>
             *
             * <code>string receiverId = 10;</code>
             * @return The receiverId.
             */
            public String getReceiverId() {
                Object ref = receiverId_;
                if (!(ref instanceof String)) {
                    ByteString bs =
                            (ByteString) ref;
                    String s = bs.toStringUtf8();
                    receiverId_ = s;
                    return s;
                } else {
                    return (String) ref;
                }
            }

            /**
             * <pre>
             *接收人id
             * </pre>
             *
             * <code>string receiverId = 10;</code>
             * @return The bytes for receiverId.
             */
            public ByteString
            getReceiverIdBytes() {
                Object ref = receiverId_;
                if (ref instanceof String) {
                    ByteString b =
                            ByteString.copyFromUtf8(
                                    (String) ref);
                    receiverId_ = b;
                    return b;
                } else {
                    return (ByteString) ref;
                }
            }

            /**
             * <pre>
             *接收人id
             * </pre>
             *
             * <code>string receiverId = 10;</code>
             * @param value The receiverId to set.
             * @return This builder for chaining.
             */
            public Builder setReceiverId(
                    String value) {
                if (value == null) {
                    throw new NullPointerException();
                }

                receiverId_ = value;
                onChanged();
                return this;
            }

            /**
             * <pre>
             *接收人id
             * </pre>
             *
             * <code>string receiverId = 10;</code>
             * @return This builder for chaining.
             */
            public Builder clearReceiverId() {

                receiverId_ = getDefaultInstance().getReceiverId();
                onChanged();
                return this;
            }

            /**
             * <pre>
             *接收人id
             * </pre>
             *
             * <code>string receiverId = 10;</code>
             * @param value The bytes for receiverId to set.
             * @return This builder for chaining.
             */
            public Builder setReceiverIdBytes(
                    ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                checkByteStringIsUtf8(value);

                receiverId_ = value;
                onChanged();
                return this;
            }

            private int notifyType_ = 0;

            /**
             * <code>.pb.NotifyType notifyType = 11;</code>
             * @return The enum numeric value on the wire for notifyType.
             */
            @Override
            public int getNotifyTypeValue() {
                return notifyType_;
            }

            /**
             * <code>.pb.NotifyType notifyType = 11;</code>
             * @param value The enum numeric value on the wire for notifyType to set.
             * @return This builder for chaining.
             */
            public Builder setNotifyTypeValue(int value) {

                notifyType_ = value;
                onChanged();
                return this;
            }

            /**
             * <code>.pb.NotifyType notifyType = 11;</code>
             * @return The notifyType.
             */
            @Override
            public NotifyType getNotifyType() {
                NotifyType result = NotifyType.valueOf(notifyType_);
                return result == null ? NotifyType.UNRECOGNIZED : result;
            }

            /**
             * <code>.pb.NotifyType notifyType = 11;</code>
             * @param value The notifyType to set.
             * @return This builder for chaining.
             */
            public Builder setNotifyType(NotifyType value) {
                if (value == null) {
                    throw new NullPointerException();
                }

                notifyType_ = value.getNumber();
                onChanged();
                return this;
            }

            /**
             * <code>.pb.NotifyType notifyType = 11;</code>
             * @return This builder for chaining.
             */
            public Builder clearNotifyType() {

                notifyType_ = 0;
                onChanged();
                return this;
            }

            private LazyStringList notifyUsers_ = LazyStringArrayList.EMPTY;

            private void ensureNotifyUsersIsMutable() {
                if (!((bitField0_ & 0x00000800) == 0x00000800)) {
                    notifyUsers_ = new LazyStringArrayList(notifyUsers_);
                    bitField0_ |= 0x00000800;
                }
            }

            /**
             * <code>repeated string notifyUsers = 12;</code>
             * @return A list containing the notifyUsers.
             */
            public ProtocolStringList
            getNotifyUsersList() {
                return notifyUsers_.getUnmodifiableView();
            }

            /**
             * <code>repeated string notifyUsers = 12;</code>
             * @return The count of notifyUsers.
             */
            public int getNotifyUsersCount() {
                return notifyUsers_.size();
            }

            /**
             * <code>repeated string notifyUsers = 12;</code>
             * @param index The index of the element to return.
             * @return The notifyUsers at the given index.
             */
            public String getNotifyUsers(int index) {
                return notifyUsers_.get(index);
            }

            /**
             * <code>repeated string notifyUsers = 12;</code>
             * @param index The index of the value to return.
             * @return The bytes of the notifyUsers at the given index.
             */
            public ByteString
            getNotifyUsersBytes(int index) {
                return notifyUsers_.getByteString(index);
            }

            /**
             * <code>repeated string notifyUsers = 12;</code>
             * @param index The index to set the value at.
             * @param value The notifyUsers to set.
             * @return This builder for chaining.
             */
            public Builder setNotifyUsers(
                    int index, String value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureNotifyUsersIsMutable();
                notifyUsers_.set(index, value);
                onChanged();
                return this;
            }

            /**
             * <code>repeated string notifyUsers = 12;</code>
             * @param value The notifyUsers to add.
             * @return This builder for chaining.
             */
            public Builder addNotifyUsers(
                    String value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureNotifyUsersIsMutable();
                notifyUsers_.add(value);
                onChanged();
                return this;
            }

            /**
             * <code>repeated string notifyUsers = 12;</code>
             * @param values The notifyUsers to add.
             * @return This builder for chaining.
             */
            public Builder addAllNotifyUsers(
                    Iterable<String> values) {
                ensureNotifyUsersIsMutable();
                AbstractMessageLite.Builder.addAll(
                        values, notifyUsers_);
                onChanged();
                return this;
            }

            /**
             * <code>repeated string notifyUsers = 12;</code>
             * @return This builder for chaining.
             */
            public Builder clearNotifyUsers() {
                notifyUsers_ = LazyStringArrayList.EMPTY;
                bitField0_ = (bitField0_ & ~0x00000800);
                onChanged();
                return this;
            }

            /**
             * <code>repeated string notifyUsers = 12;</code>
             * @param value The bytes of the notifyUsers to add.
             * @return This builder for chaining.
             */
            public Builder addNotifyUsersBytes(
                    ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                checkByteStringIsUtf8(value);
                ensureNotifyUsersIsMutable();
                notifyUsers_.add(value);
                onChanged();
                return this;
            }

            private int role_ = 0;

            /**
             * <pre>
             *user role
             * </pre>
             *
             * <code>.pb.RoleType role = 13;</code>
             * @return The enum numeric value on the wire for role.
             */
            @Override
            public int getRoleValue() {
                return role_;
            }

            /**
             * <pre>
             *user role
             * </pre>
             *
             * <code>.pb.RoleType role = 13;</code>
             * @param value The enum numeric value on the wire for role to set.
             * @return This builder for chaining.
             */
            public Builder setRoleValue(int value) {

                role_ = value;
                onChanged();
                return this;
            }

            /**
             * <pre>
             *user role
             * </pre>
             *
             * <code>.pb.RoleType role = 13;</code>
             * @return The role.
             */
            @Override
            public RoleType getRole() {
                RoleType result = RoleType.valueOf(role_);
                return result == null ? RoleType.UNRECOGNIZED : result;
            }

            /**
             * <pre>
             *user role
             * </pre>
             *
             * <code>.pb.RoleType role = 13;</code>
             * @param value The role to set.
             * @return This builder for chaining.
             */
            public Builder setRole(RoleType value) {
                if (value == null) {
                    throw new NullPointerException();
                }

                role_ = value.getNumber();
                onChanged();
                return this;
            }

            /**
             * <pre>
             *user role
             * </pre>
             *
             * <code>.pb.RoleType role = 13;</code>
             * @return This builder for chaining.
             */
            public Builder clearRole() {

                role_ = 0;
                onChanged();
                return this;
            }

            private long clientSendTimestamp_;

            /**
             * <pre>
             *客户端发送时间戳
             * </pre>
             *
             * <code>int64 clientSendTimestamp = 14;</code>
             * @return The clientSendTimestamp.
             */
            @Override
            public long getClientSendTimestamp() {
                return clientSendTimestamp_;
            }

            /**
             * <pre>
             *客户端发送时间戳
             * </pre>
             *
             * <code>int64 clientSendTimestamp = 14;</code>
             * @param value The clientSendTimestamp to set.
             * @return This builder for chaining.
             */
            public Builder setClientSendTimestamp(long value) {

                clientSendTimestamp_ = value;
                onChanged();
                return this;
            }

            /**
             * <pre>
             *客户端发送时间戳
             * </pre>
             *
             * <code>int64 clientSendTimestamp = 14;</code>
             * @return This builder for chaining.
             */
            public Builder clearClientSendTimestamp() {

                clientSendTimestamp_ = 0L;
                onChanged();
                return this;
            }

            private int msgStatus_ = 0;

            /**
             * <pre>
             *消息状态
             * </pre>
             *
             * <code>.pb.MsgStatus msgStatus = 15;</code>
             * @return The enum numeric value on the wire for msgStatus.
             */
            @Override
            public int getMsgStatusValue() {
                return msgStatus_;
            }

            /**
             * <pre>
             *消息状态
             * </pre>
             *
             * <code>.pb.MsgStatus msgStatus = 15;</code>
             * @param value The enum numeric value on the wire for msgStatus to set.
             * @return This builder for chaining.
             */
            public Builder setMsgStatusValue(int value) {

                msgStatus_ = value;
                onChanged();
                return this;
            }

            /**
             * <pre>
             *消息状态
             * </pre>
             *
             * <code>.pb.MsgStatus msgStatus = 15;</code>
             * @return The msgStatus.
             */
            @Override
            public MsgStatus getMsgStatus() {
                MsgStatus result = MsgStatus.valueOf(msgStatus_);
                return result == null ? MsgStatus.UNRECOGNIZED : result;
            }

            /**
             * <pre>
             *消息状态
             * </pre>
             *
             * <code>.pb.MsgStatus msgStatus = 15;</code>
             * @param value The msgStatus to set.
             * @return This builder for chaining.
             */
            public Builder setMsgStatus(MsgStatus value) {
                if (value == null) {
                    throw new NullPointerException();
                }

                msgStatus_ = value.getNumber();
                onChanged();
                return this;
            }

            /**
             * <pre>
             *消息状态
             * </pre>
             *
             * <code>.pb.MsgStatus msgStatus = 15;</code>
             * @return This builder for chaining.
             */
            public Builder clearMsgStatus() {

                msgStatus_ = 0;
                onChanged();
                return this;
            }

            private int displayType_ = 0;

            /**
             * <pre>
             *消息显示的view
             * </pre>
             *
             * <code>.pb.DisplayType displayType = 16;</code>
             * @return The enum numeric value on the wire for displayType.
             */
            @Override
            public int getDisplayTypeValue() {
                return displayType_;
            }

            /**
             * <pre>
             *消息显示的view
             * </pre>
             *
             * <code>.pb.DisplayType displayType = 16;</code>
             * @param value The enum numeric value on the wire for displayType to set.
             * @return This builder for chaining.
             */
            public Builder setDisplayTypeValue(int value) {

                displayType_ = value;
                onChanged();
                return this;
            }

            /**
             * <pre>
             *消息显示的view
             * </pre>
             *
             * <code>.pb.DisplayType displayType = 16;</code>
             * @return The displayType.
             */
            @Override
            public DisplayType getDisplayType() {
                DisplayType result = DisplayType.valueOf(displayType_);
                return result == null ? DisplayType.UNRECOGNIZED : result;
            }

            /**
             * <pre>
             *消息显示的view
             * </pre>
             *
             * <code>.pb.DisplayType displayType = 16;</code>
             * @param value The displayType to set.
             * @return This builder for chaining.
             */
            public Builder setDisplayType(DisplayType value) {
                if (value == null) {
                    throw new NullPointerException();
                }

                displayType_ = value.getNumber();
                onChanged();
                return this;
            }

            /**
             * <pre>
             *消息显示的view
             * </pre>
             *
             * <code>.pb.DisplayType displayType = 16;</code>
             * @return This builder for chaining.
             */
            public Builder clearDisplayType() {

                displayType_ = 0;
                onChanged();
                return this;
            }

            private Object msgEphemeralKey_ = "";

            /**
             * <code>string msgEphemeralKey = 17;</code>
             * @return The msgEphemeralKey.
             */
            public String getMsgEphemeralKey() {
                Object ref = msgEphemeralKey_;
                if (!(ref instanceof String)) {
                    ByteString bs =
                            (ByteString) ref;
                    String s = bs.toStringUtf8();
                    msgEphemeralKey_ = s;
                    return s;
                } else {
                    return (String) ref;
                }
            }

            /**
             * <code>string msgEphemeralKey = 17;</code>
             * @return The bytes for msgEphemeralKey.
             */
            public ByteString
            getMsgEphemeralKeyBytes() {
                Object ref = msgEphemeralKey_;
                if (ref instanceof String) {
                    ByteString b =
                            ByteString.copyFromUtf8(
                                    (String) ref);
                    msgEphemeralKey_ = b;
                    return b;
                } else {
                    return (ByteString) ref;
                }
            }

            /**
             * <code>string msgEphemeralKey = 17;</code>
             * @param value The msgEphemeralKey to set.
             * @return This builder for chaining.
             */
            public Builder setMsgEphemeralKey(
                    String value) {
                if (value == null) {
                    throw new NullPointerException();
                }

                msgEphemeralKey_ = value;
                onChanged();
                return this;
            }

            /**
             * <code>string msgEphemeralKey = 17;</code>
             * @return This builder for chaining.
             */
            public Builder clearMsgEphemeralKey() {

                msgEphemeralKey_ = getDefaultInstance().getMsgEphemeralKey();
                onChanged();
                return this;
            }

            /**
             * <code>string msgEphemeralKey = 17;</code>
             * @param value The bytes for msgEphemeralKey to set.
             * @return This builder for chaining.
             */
            public Builder setMsgEphemeralKeyBytes(
                    ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                checkByteStringIsUtf8(value);

                msgEphemeralKey_ = value;
                onChanged();
                return this;
            }

            private Object msgIdentityKey_ = "";

            /**
             * <pre>
             *消息身份key
             * </pre>
             *
             * <code>string msgIdentityKey = 18;</code>
             * @return The msgIdentityKey.
             */
            public String getMsgIdentityKey() {
                Object ref = msgIdentityKey_;
                if (!(ref instanceof String)) {
                    ByteString bs =
                            (ByteString) ref;
                    String s = bs.toStringUtf8();
                    msgIdentityKey_ = s;
                    return s;
                } else {
                    return (String) ref;
                }
            }

            /**
             * <pre>
             *消息身份key
             * </pre>
             *
             * <code>string msgIdentityKey = 18;</code>
             * @return The bytes for msgIdentityKey.
             */
            public ByteString
            getMsgIdentityKeyBytes() {
                Object ref = msgIdentityKey_;
                if (ref instanceof String) {
                    ByteString b =
                            ByteString.copyFromUtf8(
                                    (String) ref);
                    msgIdentityKey_ = b;
                    return b;
                } else {
                    return (ByteString) ref;
                }
            }

            /**
             * <pre>
             *消息身份key
             * </pre>
             *
             * <code>string msgIdentityKey = 18;</code>
             * @param value The msgIdentityKey to set.
             * @return This builder for chaining.
             */
            public Builder setMsgIdentityKey(
                    String value) {
                if (value == null) {
                    throw new NullPointerException();
                }

                msgIdentityKey_ = value;
                onChanged();
                return this;
            }

            /**
             * <pre>
             *消息身份key
             * </pre>
             *
             * <code>string msgIdentityKey = 18;</code>
             * @return This builder for chaining.
             */
            public Builder clearMsgIdentityKey() {

                msgIdentityKey_ = getDefaultInstance().getMsgIdentityKey();
                onChanged();
                return this;
            }

            /**
             * <pre>
             *消息身份key
             * </pre>
             *
             * <code>string msgIdentityKey = 18;</code>
             * @param value The bytes for msgIdentityKey to set.
             * @return This builder for chaining.
             */
            public Builder setMsgIdentityKeyBytes(
                    ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                checkByteStringIsUtf8(value);

                msgIdentityKey_ = value;
                onChanged();
                return this;
            }

            private int snapChatStatus_ = 0;

            /**
             * <pre>
             *阅后即焚状态
             * </pre>
             *
             * <code>.pb.SnapChatStatus snapChatStatus = 19;</code>
             * @return The enum numeric value on the wire for snapChatStatus.
             */
            @Override
            public int getSnapChatStatusValue() {
                return snapChatStatus_;
            }

            /**
             * <pre>
             *阅后即焚状态
             * </pre>
             *
             * <code>.pb.SnapChatStatus snapChatStatus = 19;</code>
             * @param value The enum numeric value on the wire for snapChatStatus to set.
             * @return This builder for chaining.
             */
            public Builder setSnapChatStatusValue(int value) {

                snapChatStatus_ = value;
                onChanged();
                return this;
            }

            /**
             * <pre>
             *阅后即焚状态
             * </pre>
             *
             * <code>.pb.SnapChatStatus snapChatStatus = 19;</code>
             * @return The snapChatStatus.
             */
            @Override
            public SnapChatStatus getSnapChatStatus() {
                SnapChatStatus result = SnapChatStatus.valueOf(snapChatStatus_);
                return result == null ? SnapChatStatus.UNRECOGNIZED : result;
            }

            /**
             * <pre>
             *阅后即焚状态
             * </pre>
             *
             * <code>.pb.SnapChatStatus snapChatStatus = 19;</code>
             * @param value The snapChatStatus to set.
             * @return This builder for chaining.
             */
            public Builder setSnapChatStatus(SnapChatStatus value) {
                if (value == null) {
                    throw new NullPointerException();
                }

                snapChatStatus_ = value.getNumber();
                onChanged();
                return this;
            }

            /**
             * <pre>
             *阅后即焚状态
             * </pre>
             *
             * <code>.pb.SnapChatStatus snapChatStatus = 19;</code>
             * @return This builder for chaining.
             */
            public Builder clearSnapChatStatus() {

                snapChatStatus_ = 0;
                onChanged();
                return this;
            }

            private ByteString extra_ = ByteString.EMPTY;

            /**
             * <code>bytes extra = 20;</code>
             * @return The extra.
             */
            @Override
            public ByteString getExtra() {
                return extra_;
            }

            /**
             * <code>bytes extra = 20;</code>
             * @param value The extra to set.
             * @return This builder for chaining.
             */
            public Builder setExtra(ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                }

                extra_ = value;
                onChanged();
                return this;
            }

            /**
             * <code>bytes extra = 20;</code>
             * @return This builder for chaining.
             */
            public Builder clearExtra() {

                extra_ = getDefaultInstance().getExtra();
                onChanged();
                return this;
            }

            private Object platform_ = "";

            /**
             * <pre>
             *平台
             * </pre>
             *
             * <code>string platform = 21;</code>
             * @return The platform.
             */
            public String getPlatform() {
                Object ref = platform_;
                if (!(ref instanceof String)) {
                    ByteString bs =
                            (ByteString) ref;
                    String s = bs.toStringUtf8();
                    platform_ = s;
                    return s;
                } else {
                    return (String) ref;
                }
            }

            /**
             * <pre>
             *平台
             * </pre>
             *
             * <code>string platform = 21;</code>
             * @return The bytes for platform.
             */
            public ByteString
            getPlatformBytes() {
                Object ref = platform_;
                if (ref instanceof String) {
                    ByteString b =
                            ByteString.copyFromUtf8(
                                    (String) ref);
                    platform_ = b;
                    return b;
                } else {
                    return (ByteString) ref;
                }
            }

            /**
             * <pre>
             *平台
             * </pre>
             *
             * <code>string platform = 21;</code>
             * @param value The platform to set.
             * @return This builder for chaining.
             */
            public Builder setPlatform(
                    String value) {
                if (value == null) {
                    throw new NullPointerException();
                }

                platform_ = value;
                onChanged();
                return this;
            }

            /**
             * <pre>
             *平台
             * </pre>
             *
             * <code>string platform = 21;</code>
             * @return This builder for chaining.
             */
            public Builder clearPlatform() {

                platform_ = getDefaultInstance().getPlatform();
                onChanged();
                return this;
            }

            /**
             * <pre>
             *平台
             * </pre>
             *
             * <code>string platform = 21;</code>
             * @param value The bytes for platform to set.
             * @return This builder for chaining.
             */
            public Builder setPlatformBytes(
                    ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                checkByteStringIsUtf8(value);

                platform_ = value;
                onChanged();
                return this;
            }

            @Override
            public final Builder setUnknownFields(
                    final UnknownFieldSet unknownFields) {
                return super.setUnknownFieldsProto3(unknownFields);
            }

            @Override
            public final Builder mergeUnknownFields(
                    final UnknownFieldSet unknownFields) {
                return super.mergeUnknownFields(unknownFields);
            }


            // @@protoc_insertion_point(builder_scope:pb.Message)
        }

    }

    /**
     * Protobuf enum {@code pb.SnapChatStatus}
     */
    public enum SnapChatStatus implements ProtocolMessageEnum {
        SNAPCHAT_UNKNOWN(0),
        SNAPCHAT_NORMAL(1),
        SNAPCHAT_BURN(2),
        UNRECOGNIZED(-1),
        ;

        public static final int SNAPCHAT_UNKNOWN_VALUE = 0;
        public static final int SNAPCHAT_NORMAL_VALUE = 1;
        public static final int SNAPCHAT_BURN_VALUE = 2;


        @Override
        public final int getNumber() {
            if (this == UNRECOGNIZED) {
                throw new IllegalArgumentException(
                        "Can't get the number of an unknown " +
                                "enum value.");
            }
            return value;
        }

        /**
         * @deprecated Use {@link #forNumber(int)} instead.
         */
        @Deprecated
        public static SnapChatStatus valueOf(int value) {
            return forNumber(value);
        }

        public static SnapChatStatus forNumber(int value) {
            switch (value) {
                case 0: return SNAPCHAT_UNKNOWN;
                case 1: return SNAPCHAT_NORMAL;
                case 2: return SNAPCHAT_BURN;
                default: return null;
            }
        }

        public static Internal.EnumLiteMap<SnapChatStatus>
        internalGetValueMap() {
            return VALUE_MAP;
        }

        private static final Internal.EnumLiteMap<
                SnapChatStatus> VALUE_MAP =
                new Internal.EnumLiteMap<SnapChatStatus>() {
                    @Override
                    public SnapChatStatus findValueByNumber(int number) {
                        return SnapChatStatus.forNumber(number);
                    }
                };

        @Override
        public final Descriptors.EnumValueDescriptor
        getValueDescriptor() {
            return getDescriptor().getValues().get(ordinal());
        }

        @Override
        public final Descriptors.EnumDescriptor
        getDescriptorForType() {
            return getDescriptor();
        }

        public static final Descriptors.EnumDescriptor
        getDescriptor() {
            return IMMessage.getDescriptor().getEnumTypes().get(6);
        }

        private static final SnapChatStatus[] VALUES = values();

        public static SnapChatStatus valueOf(
                Descriptors.EnumValueDescriptor desc) {
            if (desc.getType() != getDescriptor()) {
                throw new IllegalArgumentException(
                        "EnumValueDescriptor is not for this type.");
            }
            if (desc.getIndex() == -1) {
                return UNRECOGNIZED;
            }
            return VALUES[desc.getIndex()];
        }

        private final int value;

        private SnapChatStatus(int value) {
            this.value = value;
        }

        // @@protoc_insertion_point(enum_scope:pb.SnapChatStatus)
    }

    /**
     * <pre>
     *消息显示类型
     * </pre>
     * <p>
     * Protobuf enum {@code pb.DisplayType}
     */
    public enum DisplayType implements ProtocolMessageEnum {
        /**
         * <pre>
         *未知的
         * </pre>
         *
         * <code>DIS_UNKNOWN = 0;</code>
         */
        DIS_UNKNOWN(0),
        /**
         * <pre>
         *显示
         * </pre>
         *
         * <code>DIS_SHOW = 1;</code>
         */
        DIS_SHOW(1),
        /**
         * <pre>
         *阴藏
         * </pre>
         *
         * <code>DIS_HIDE = 2;</code>
         */
        DIS_HIDE(2),
        UNRECOGNIZED(-1),
        ;

        /**
         * <pre>
         *未知的
         * </pre>
         *
         * <code>DIS_UNKNOWN = 0;</code>
         */
        public static final int DIS_UNKNOWN_VALUE = 0;
        /**
         * <pre>
         *显示
         * </pre>
         *
         * <code>DIS_SHOW = 1;</code>
         */
        public static final int DIS_SHOW_VALUE = 1;
        /**
         * <pre>
         *阴藏
         * </pre>
         *
         * <code>DIS_HIDE = 2;</code>
         */
        public static final int DIS_HIDE_VALUE = 2;


        public final int getNumber() {
            if (this == UNRECOGNIZED) {
                throw new IllegalArgumentException(
                        "Can't get the number of an unknown enum value.");
            }
            return value;
        }

        /**
         * @deprecated Use {@link #forNumber(int)} instead.
         */
        @Deprecated
        public static DisplayType valueOf(int value) {
            return forNumber(value);
        }

        public static DisplayType forNumber(int value) {
            switch (value) {
                case 0:
                    return DIS_UNKNOWN;
                case 1:
                    return DIS_SHOW;
                case 2:
                    return DIS_HIDE;
                default:
                    return null;
            }
        }

        public static Internal.EnumLiteMap<DisplayType>
        internalGetValueMap() {
            return VALUE_MAP;
        }

        private static final Internal.EnumLiteMap<
                DisplayType> VALUE_MAP =
                new Internal.EnumLiteMap<DisplayType>() {
                    public DisplayType findValueByNumber(int number) {
                        return DisplayType.forNumber(number);
                    }
                };

        public final Descriptors.EnumValueDescriptor
        getValueDescriptor() {
            return getDescriptor().getValues().get(ordinal());
        }

        public final Descriptors.EnumDescriptor
        getDescriptorForType() {
            return getDescriptor();
        }

        public static final Descriptors.EnumDescriptor
        getDescriptor() {
            return IMMessage.getDescriptor().getEnumTypes().get(5);
        }

        private static final DisplayType[] VALUES = values();

        public static DisplayType valueOf(
                Descriptors.EnumValueDescriptor desc) {
            if (desc.getType() != getDescriptor()) {
                throw new IllegalArgumentException(
                        "EnumValueDescriptor is not for this type.");
            }
            if (desc.getIndex() == -1) {
                return UNRECOGNIZED;
            }
            return VALUES[desc.getIndex()];
        }

        private final int value;

        private DisplayType(int value) {
            this.value = value;
        }

    }

    /**
     * <pre>
     *消息状态
     * </pre>
     * <p>
     * Protobuf enum {@code pb.MsgStatus}
     */
    public enum MsgStatus implements ProtocolMessageEnum {
        /**
         * <pre>
         * 未知的
         * </pre>
         *
         * <code>STA_UNKNOWN = 0;</code>
         */
        STA_UNKNOWN(0),
        /**
         * <code>STA_NORMAL = 1;</code>
         */
        STA_NORMAL(1),
        /**
         * <code>STA_RECALL = 2;</code>
         */
        STA_RECALL(2),
        /**
         * <code>STA_DELETE = 3;</code>
         */
        STA_DELETE(3),
        UNRECOGNIZED(-1),
        ;

        /**
         * <pre>
         * 未知的
         * </pre>
         *
         * <code>STA_UNKNOWN = 0;</code>
         */
        public static final int STA_UNKNOWN_VALUE = 0;
        /**
         * <code>STA_NORMAL = 1;</code>
         */
        public static final int STA_NORMAL_VALUE = 1;
        /**
         * <code>STA_RECALL = 2;</code>
         */
        public static final int STA_RECALL_VALUE = 2;
        /**
         * <code>STA_DELETE = 3;</code>
         */
        public static final int STA_DELETE_VALUE = 3;


        public final int getNumber() {
            if (this == UNRECOGNIZED) {
                throw new IllegalArgumentException(
                        "Can't get the number of an unknown enum value.");
            }
            return value;
        }

        /**
         * @deprecated Use {@link #forNumber(int)} instead.
         */
        @Deprecated
        public static MsgStatus valueOf(int value) {
            return forNumber(value);
        }

        public static MsgStatus forNumber(int value) {
            switch (value) {
                case 0:
                    return STA_UNKNOWN;
                case 1:
                    return STA_NORMAL;
                case 2:
                    return STA_RECALL;
                case 3:
                    return STA_DELETE;
                default:
                    return null;
            }
        }

        public static Internal.EnumLiteMap<MsgStatus>
        internalGetValueMap() {
            return VALUE_MAP;
        }

        private static final Internal.EnumLiteMap<
                MsgStatus> VALUE_MAP =
                new Internal.EnumLiteMap<MsgStatus>() {
                    public MsgStatus findValueByNumber(int number) {
                        return MsgStatus.forNumber(number);
                    }
                };

        public final Descriptors.EnumValueDescriptor
        getValueDescriptor() {
            return getDescriptor().getValues().get(ordinal());
        }

        public final Descriptors.EnumDescriptor
        getDescriptorForType() {
            return getDescriptor();
        }

        public static final Descriptors.EnumDescriptor
        getDescriptor() {
            return IMMessage.getDescriptor().getEnumTypes().get(4);
        }

        private static final MsgStatus[] VALUES = values();

        public static MsgStatus valueOf(
                Descriptors.EnumValueDescriptor desc) {
            if (desc.getType() != getDescriptor()) {
                throw new IllegalArgumentException(
                        "EnumValueDescriptor is not for this type.");
            }
            if (desc.getIndex() == -1) {
                return UNRECOGNIZED;
            }
            return VALUES[desc.getIndex()];
        }

        private final int value;

        private MsgStatus(int value) {
            this.value = value;
        }

        // @@protoc_insertion_point(enum_scope:pb.MsgStatus)
    }

    public interface MessageOrBuilder extends
            // @@protoc_insertion_point(interface_extends:pb.Message)
            com.google.protobuf.MessageOrBuilder {

        /**
         * <pre>
         *当前支持的版本
         * </pre>
         *
         * <code>string version = 1;</code>
         * @return The version.
         */
        String getVersion();

        /**
         * <pre>
         *当前支持的版本
         * </pre>
         *
         * <code>string version = 1;</code>
         * @return The bytes for version.
         */
        ByteString
        getVersionBytes();

        /**
         * <pre>
         *最小支持的版本
         * </pre>
         *
         * <code>string minVersion = 2;</code>
         * @return The minVersion.
         */
        String getMinVersion();

        /**
         * <pre>
         *最小支持的版本
         * </pre>
         *
         * <code>string minVersion = 2;</code>
         * @return The bytes for minVersion.
         */
        ByteString
        getMinVersionBytes();

        /**
         * <pre>
         *消息id
         * </pre>
         *
         * <code>string msgId = 3;</code>
         * @return The msgId.
         */
        String getMsgId();

        /**
         * <pre>
         *消息id
         * </pre>
         *
         * <code>string msgId = 3;</code>
         * @return The bytes for msgId.
         */
        ByteString
        getMsgIdBytes();

        /**
         * <pre>
         *消息类型
         * </pre>
         *
         * <code>.pb.MsgType msgType = 4;</code>
         * @return The enum numeric value on the wire for msgType.
         */
        int getMsgTypeValue();

        /**
         * <pre>
         *消息类型
         * </pre>
         *
         * <code>.pb.MsgType msgType = 4;</code>
         * @return The msgType.
         */
        MsgType getMsgType();

        /**
         * <pre>
         *消息体
         * </pre>
         *
         * <code>bytes content = 5;</code>
         * @return The content.
         */
        ByteString getContent();

        /**
         * <pre>
         *设备id
         * </pre>
         *
         * <code>string deviceId = 6;</code>
         * @return The deviceId.
         */
        String getDeviceId();

        /**
         * <pre>
         *设备id
         * </pre>
         *
         * <code>string deviceId = 6;</code>
         * @return The bytes for deviceId.
         */
        ByteString
        getDeviceIdBytes();

        /**
         * <pre>
         *会话id
         * </pre>
         *
         * <code>string sessionId = 7;</code>
         * @return The sessionId.
         */
        String getSessionId();

        /**
         * <pre>
         *会话id
         * </pre>
         *
         * <code>string sessionId = 7;</code>
         * @return The bytes for sessionId.
         */
        ByteString
        getSessionIdBytes();

        /**
         * <pre>
         *会话类型
         * </pre>
         *
         * <code>.pb.SessionType sessionType = 8;</code>
         * @return The enum numeric value on the wire for sessionType.
         */
        int getSessionTypeValue();

        /**
         * <pre>
         *会话类型
         * </pre>
         *
         * <code>.pb.SessionType sessionType = 8;</code>
         * @return The sessionType.
         */
        SessionType getSessionType();

        /**
         * <pre>
         *发送人id
         * </pre>
         *
         * <code>string senderId = 9;</code>
         * @return The senderId.
         */
        String getSenderId();

        /**
         * <pre>
         *发送人id
         * </pre>
         *
         * <code>string senderId = 9;</code>
         * @return The bytes for senderId.
         */
        ByteString
        getSenderIdBytes();

        /**
         * <pre>
         *接收人id
         * </pre>
         *
         * <code>string receiverId = 10;</code>
         * @return The receiverId.
         */
        String getReceiverId();

        /**
         * <pre>
         *接收人id
         * </pre>
         *
         * <code>string receiverId = 10;</code>
         * @return The bytes for receiverId.
         */
        ByteString
        getReceiverIdBytes();

        /**
         * <code>.pb.NotifyType notifyType = 11;</code>
         * @return The enum numeric value on the wire for notifyType.
         */
        int getNotifyTypeValue();

        /**
         * <code>.pb.NotifyType notifyType = 11;</code>
         * @return The notifyType.
         */
        NotifyType getNotifyType();

        /**
         * <code>repeated string notifyUsers = 12;</code>
         * @return A list containing the notifyUsers.
         */
        List<String>
        getNotifyUsersList();

        /**
         * <code>repeated string notifyUsers = 12;</code>
         * @return The count of notifyUsers.
         */
        int getNotifyUsersCount();

        /**
         * <code>repeated string notifyUsers = 12;</code>
         * @param index The index of the element to return.
         * @return The notifyUsers at the given index.
         */
        String getNotifyUsers(int index);

        /**
         * <code>repeated string notifyUsers = 12;</code>
         * @param index The index of the value to return.
         * @return The bytes of the notifyUsers at the given index.
         */
        ByteString
        getNotifyUsersBytes(int index);

        /**
         * <pre>
         *user role
         * </pre>
         *
         * <code>.pb.RoleType role = 13;</code>
         * @return The enum numeric value on the wire for role.
         */
        int getRoleValue();

        /**
         * <pre>
         *user role
         * </pre>
         *
         * <code>.pb.RoleType role = 13;</code>
         * @return The role.
         */
        RoleType getRole();

        /**
         * <pre>
         *客户端发送时间戳
         * </pre>
         *
         * <code>int64 clientSendTimestamp = 14;</code>
         * @return The clientSendTimestamp.
         */
        long getClientSendTimestamp();

        /**
         * <pre>
         *消息状态
         * </pre>
         *
         * <code>.pb.MsgStatus msgStatus = 15;</code>
         * @return The enum numeric value on the wire for msgStatus.
         */
        int getMsgStatusValue();

        /**
         * <pre>
         *消息状态
         * </pre>
         *
         * <code>.pb.MsgStatus msgStatus = 15;</code>
         * @return The msgStatus.
         */
        MsgStatus getMsgStatus();

        /**
         * <pre>
         *消息显示的view
         * </pre>
         *
         * <code>.pb.DisplayType displayType = 16;</code>
         * @return The enum numeric value on the wire for displayType.
         */
        int getDisplayTypeValue();

        /**
         * <pre>
         *消息显示的view
         * </pre>
         *
         * <code>.pb.DisplayType displayType = 16;</code>
         * @return The displayType.
         */
        DisplayType getDisplayType();

        /**
         * <code>string msgEphemeralKey = 17;</code>
         * @return The msgEphemeralKey.
         */
        String getMsgEphemeralKey();

        /**
         * <code>string msgEphemeralKey = 17;</code>
         * @return The bytes for msgEphemeralKey.
         */
        ByteString
        getMsgEphemeralKeyBytes();

        /**
         * <pre>
         *消息身份key
         * </pre>
         *
         * <code>string msgIdentityKey = 18;</code>
         * @return The msgIdentityKey.
         */
        String getMsgIdentityKey();

        /**
         * <pre>
         *消息身份key
         * </pre>
         *
         * <code>string msgIdentityKey = 18;</code>
         * @return The bytes for msgIdentityKey.
         */
        ByteString
        getMsgIdentityKeyBytes();

        /**
         * <pre>
         *阅后即焚状态
         * </pre>
         *
         * <code>.pb.SnapChatStatus snapChatStatus = 19;</code>
         * @return The enum numeric value on the wire for snapChatStatus.
         */
        int getSnapChatStatusValue();

        /**
         * <pre>
         *阅后即焚状态
         * </pre>
         *
         * <code>.pb.SnapChatStatus snapChatStatus = 19;</code>
         * @return The snapChatStatus.
         */
        SnapChatStatus getSnapChatStatus();

        /**
         * <code>bytes extra = 20;</code>
         * @return The extra.
         */
        ByteString getExtra();

        /**
         * <pre>
         *平台
         * </pre>
         *
         * <code>string platform = 21;</code>
         * @return The platform.
         */
        String getPlatform();

        /**
         * <pre>
         *平台
         * </pre>
         *
         * <code>string platform = 21;</code>
         * @return The bytes for platform.
         */
        ByteString
        getPlatformBytes();
    }

    private IMMessage() {
    }

    public static void registerAllExtensions(
            ExtensionRegistry registry) {
        registerAllExtensions(
                (ExtensionRegistryLite) registry);
    }

    public static Descriptors.FileDescriptor
    getDescriptor() {
        return descriptor;
    }

    public static void registerAllExtensions(
            ExtensionRegistryLite registry) {
    }

    static {
        String[] descriptorData = {"\n\rMessage.proto\u0012\u0002pb\"\u0095\u0004\n\u0007Message\u0012\u000f\n\u0007version\u0018\u0001 \u0001(\t\u0012\u0012\n\nminVersion\u0018\u0002 \u0001(\t\u0012\r\n\u0005msgId\u0018\u0003 \u0001(\t\u0012\u001c\n\u0007msgType\u0018\u0004 \u0001(\u000e2\u000b.pb.MsgType\u0012\u000f\n\u0007content\u0018\u0005 \u0001(\f\u0012\u0010\n\bdeviceId\u0018\u0006 \u0001(\t\u0012\u0011\n\tsessionId\u0018\u0007 \u0001(\t\u0012$\n\u000bsessionType\u0018\b \u0001(\u000e2\u000f.pb.SessionType\u0012\u0010\n\bsenderId\u0018\t \u0001(\t\u0012\u0012\n\nreceiverId\u0018\n \u0001(\t\u0012\"\n\nnotifyType\u0018\u000b \u0001(\u000e2\u000e.pb.NotifyType\u0012\u0013\n\u000bnotifyUsers\u0018\f \u0003(\t\u0012\u001a\n\u0004role\u0018\r \u0001(\u000e2\f.pb.RoleType\u0012\u001b\n\u0013clientSendTimestamp\u0018\u000e \u0001(\u0003\u0012 \n\tmsgStatus\u0018\u000f \u0001(\u000e2\r.pb.MsgStatus\u0012$\n\u000bdispl",
                "ayType\u0018\u0010 \u0001(\u000e2\u000f.pb.DisplayType\u0012\u0017\n\u000fmsgEphemeralKey\u0018\u0011 \u0001(\t\u0012\u0016\n\u000emsgIdentityKey\u0018\u0012 \u0001(\t\u0012*\n\u000esnapChatStatus\u0018\u0013 \u0001(\u000e2\u0012.pb.SnapChatStatus\u0012\r\n\u0005extra\u0018\u0014 \u0001(\f\u0012\u0010\n\bplatform\u0018\u0015 \u0001(\t*\u00cf\b\n\u0007MsgType\u0012\u000f\n\u000bMSG_UNKNOWN\u0010\0\u0012\r\n\bMSG_TEXT\u0010\u00e9\u0007\u0012\f\n\u0007MSG_IMG\u0010\u00ea\u0007\u0012\r\n\bMSG_FACE\u0010\u00eb\u0007\u0012\u000e\n\tMSG_VOICE\u0010\u00ec\u0007\u0012\r\n\bMSG_CARD\u0010\u00ed\u0007\u0012\u0014\n\u000fMSG_REDENVELOPE\u0010\u00ee\u0007\u0012\r\n\bMSG_FILE\u0010\u00ef\u0007\u0012\u0011\n\fMSG_LOCATION\u0010\u00f0\u0007\u0012\u000e\n\tMSG_LINKS\u0010\u00f1\u0007\u0012\u000e\n\tMSG_VIDEO\u0010\u00f2\u0007\u0012\u0010\n\u000bMSG_RECYCLE\u0010\u00f3\u0007\u0012\u0015\n\u0010MSG_SESSION_READ\u0010\u00f4\u0007\u0012\u0014\n\u000fMSG_SESS",
                "ION_DEL\u0010\u00f5\u0007\u0012\u000f\n\nMSG_READED\u0010\u00f6\u0007\u0012\u000e\n\tMSG_QUOTE\u0010\u00f7\u0007\u0012\u0013\n\u000eMSG_AUDIO_CALL\u0010\u00cd\b\u0012\u0013\n\u000eMSG_VIDEO_CALL\u0010\u00ce\b\u0012\f\n\u0007MSG_TIP\u0010\u00cf\b\u0012\f\n\u0007MSG_RTC\u0010\u00d0\b\u0012\u0015\n\u0010MSG_GROUP_NOTIFY\u0010\u00d1\b\u0012\u0013\n\u000eMSG_ADD_FRIEND\u0010\u00d0\u000f\u0012\u001b\n\u0016MSG_ADD_FRIEND_SUCCESS\u0010\u00d1\u000f\u0012\u0017\n\u0012MSG_ADD_FRIEND_REQ\u0010\u00d2\u000f\u0012\u0013\n\u000eMSG_DEL_FRIEND\u0010\u00d3\u000f\u0012\u0015\n\u0010MSG_BLACK_FRIEND\u0010\u00d4\u000f\u0012\u0019\n\u0014MSG_FREE_BLACK_FIEND\u0010\u00d5\u000f\u0012\u0018\n\u0013MSG_DEL_FRIEND_SELF\u0010\u00d6\u000f\u0012\u001a\n\u0015MSG_BLACK_FRIEND_SELF\u0010\u00d7\u000f\u0012\u001e\n\u0019MSG_FREE_BLACK_FIEND_SELF\u0010\u00d8\u000f\u0012\u0012\n\rMSG_GROUP_ADD\u0010\u00b9\u0017\u0012\u0015\n\u0010MSG_GROU",
                "P_KICKED\u0010\u00ba\u0017\u0012'\n\"MSG_SYSTEM_FRIEND_REQ_SESSION_READ\u0010\u00bb\u0017\u0012\u001c\n\u0017MSG_SYSTEM_GROUP_KICKED\u0010\u00bc\u0017\u0012\u001d\n\u0018MSG_SYSTEM_GROUP_DISMISS\u0010\u00bd\u0017\u0012\u0013\n\u000eMSG_RECORD_DEL\u0010\u00be\u0017\u0012\u0019\n\u0014MSG_MODIFY_USER_INFO\u0010\u00bf\u0017\u0012\u0014\n\u000fMSG_CLOUD_CLEAR\u0010\u00c0\u0017\u0012\u000f\n\nMSG_SYSTEM\u0010\u00a1\u001f\u0012\u000f\n\nMSG_CIRCLE\u0010\u0085 \u0012\u0013\n\u000eMSG_GROUP_SAVE\u0010\u00e9 \u0012\u0014\n\u000fMSG_MORE_DEVICE\u0010\u00ea \u0012\u0015\n\u0010MSG_MESSAGE_PUSH\u0010\u00eb \u0012\u001a\n\u0015MSG_MESSAGE_READ_BACK\u0010\u00ec \u0012\u0017\n\u0012MSG_MESSAGE_NOTICE\u0010\u00ed \u0012\u0017\n\u0012MSG_MESSAGE_ONLINE\u0010\u00ee \u0012\u001f\n\u001aMSG_MESSAGE_FRIEND_ADD_WAY\u0010\u00ef \u0012\u001c\n\u0017MS",
                "G_MESSAGE_SESSION_TOP\u0010\u00f0 \u0012\u0014\n\u000fMSG_SAFETY_CODE\u0010\u00f1 \u0012\r\n\tMSG_TEST_\u0010\u0001*\u0087\u0001\n\u000bSessionType\u0012\u0013\n\u000fSESSION_UNKNOWN\u0010\0\u0012\u0012\n\u000eSESSION_SYSTEM\u0010\u0001\u0012\u0012\n\u000eSESSION_SINGLE\u0010\u0002\u0012\u0011\n\rSESSION_GROUP\u0010\u0003\u0012\u0015\n\u0011SESSION_KEEPALIVE\u0010\u0004\u0012\u0011\n\rSESSION_CLOUD\u0010\u0005*P\n\nNotifyType\u0012\u0012\n\u000eNOTIFY_UNKNOWN\u0010\0\u0012\u000e\n\nNOTIFY_ALL\u0010\u0001\u0012\u000f\n\u000bNOTIFY_PART\u0010\u0002\u0012\r\n\tNOTIFY_NO\u0010\u0003*;\n\bRoleType\u0012\u0010\n\fROLE_UNKNOWN\u0010\0\u0012\u000e\n\nROLE_ADMIN\u0010\u0001\u0012\r\n\tROLE_USER\u0010\u0002*L\n\tMsgStatus\u0012\u000f\n\u000bSTA_UNKNOWN\u0010\0\u0012\u000e\n\nSTA_NORMAL\u0010\u0001\u0012\u000e\n\nSTA_RECA",
                "LL\u0010\u0002\u0012\u000e\n\nSTA_DELETE\u0010\u0003*:\n\u000bDisplayType\u0012\u000f\n\u000bDIS_UNKNOWN\u0010\0\u0012\f\n\bDIS_SHOW\u0010\u0001\u0012\f\n\bDIS_HIDE\u0010\u0002*N\n\u000eSnapChatStatus\u0012\u0014\n\u0010SNAPCHAT_UNKNOWN\u0010\0\u0012\u0013\n\u000fSNAPCHAT_NORMAL\u0010\u0001\u0012\u0011\n\rSNAPCHAT_BURN\u0010\u0002B\u0015\n\bprotobufB\tIMMessageb\u0006proto3"};
        Descriptors.FileDescriptor.InternalDescriptorAssigner assigner =
                new Descriptors.FileDescriptor.InternalDescriptorAssigner() {
                    @Override
                    public ExtensionRegistry assignDescriptors(
                            Descriptors.FileDescriptor root) {
                        descriptor = root;
                        return null;
                    }
                };
        Descriptors.FileDescriptor
                .internalBuildGeneratedFileFrom(descriptorData,
                        new Descriptors.FileDescriptor[]{}, assigner);
        internal_static_pb_Message_descriptor =
                getDescriptor().getMessageTypes().get(0);
        internal_static_pb_Message_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_pb_Message_descriptor,
                new String[]{"Version", "MinVersion", "MsgId", "MsgType", "Content", "DeviceId", "SessionId", "SessionType", "SenderId", "ReceiverId", "NotifyType", "NotifyUsers", "Role", "ClientSendTimestamp", "MsgStatus", "DisplayType", "MsgEphemeralKey", "MsgIdentityKey", "SnapChatStatus", "Extra", "Platform",});
    }

    // @@protoc_insertion_point(outer_class_scope)
}
