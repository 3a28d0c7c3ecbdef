/*
 * Stand-in for the app's MQTT broker (part of the stand-in server): a small MQTT 3.1/3.1.1
 * broker on Netty's MQTT codec at 127.0.0.1:1883. It checks user name and login token at
 * CONNECT, subscribes each user to its system, friend, cloud and group topics, runs the QoS 0/1/2
 * flows both ways, keeps persistent sessions (queued QoS>0 messages) for cleanSession=false, and
 * hands each client publish to Api for history and keep-alive replies.
 */
package stubserver;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.mqtt.MqttConnectMessage;
import io.netty.handler.codec.mqtt.MqttConnectReturnCode;
import io.netty.handler.codec.mqtt.MqttDecoder;
import io.netty.handler.codec.mqtt.MqttEncoder;
import io.netty.handler.codec.mqtt.MqttFixedHeader;
import io.netty.handler.codec.mqtt.MqttMessage;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttMessageIdVariableHeader;
import io.netty.handler.codec.mqtt.MqttMessageType;
import io.netty.handler.codec.mqtt.MqttPublishMessage;
import io.netty.handler.codec.mqtt.MqttQoS;
import io.netty.handler.codec.mqtt.MqttSubscribeMessage;
import io.netty.handler.codec.mqtt.MqttTopicSubscription;
import io.netty.handler.codec.mqtt.MqttUnsubscribeMessage;
import io.netty.handler.timeout.IdleStateEvent;
import io.netty.handler.timeout.IdleStateHandler;
import io.netty.util.AttributeKey;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * An MQTT broker for the app's clients. Handler passes each decoded packet to connect, onPublish
 * or the acknowledgement bookkeeping, holding the State lock while it does. publish sends a
 * message to the live connections through send. It also queues QoS>0 copies in offline persistent
 * BrokerSessions; connect replays that queue, and detach refills it with messages that were never
 * acknowledged.
 */
class Mqtt {
    static final int PORT = 1883;
    private static final int QUEUE_LIMIT = 10000;
    private static final AttributeKey<Conn> CONN = AttributeKey.valueOf("stubserver.conn");

    private static class Out {
        final String topic;
        final byte[] payload;
        final int qos;
        boolean released;

        Out(String topic, byte[] payload, int qos) {
            this.topic = topic;
            this.payload = payload;
            this.qos = qos;
        }
    }

    private static class Conn {
        Channel ch;
        String clientId, userId, token;
        boolean clean;
        State.BrokerSession sess;
        int nextId = 1;
        final Map<Integer, Out> inflight = new LinkedHashMap<>();
        final Set<Integer> inQos2 = new HashSet<>();
    }

    private final State st;
    private final Api api;
    private final EventLoopGroup boss = new NioEventLoopGroup(1);
    private final EventLoopGroup workers = new NioEventLoopGroup(2);
    private final Channel server;
    private final Map<String, Conn> conns = new LinkedHashMap<>();
    private final Map<String, Integer> online = new ConcurrentHashMap<>();

    Mqtt(State st, Api api) throws InterruptedException {
        this.st = st;
        this.api = api;
        ServerBootstrap b = new ServerBootstrap().group(boss, workers).channel(NioServerSocketChannel.class)
                .childHandler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        ch.pipeline().addLast("decoder", new MqttDecoder(16 * 1024 * 1024, 256))
                                .addLast("encoder", MqttEncoder.INSTANCE)
                                .addLast("handler", new Handler());
                    }
                });
        server = b.bind(StubServer.HOST, PORT).sync().channel();
    }

    void stop() {
        server.close().syncUninterruptibly();
        synchronized (st) {
            for (Conn c : new ArrayList<>(conns.values())) {
                c.ch.close();
            }
        }
        workers.shutdownGracefully(0, 2, TimeUnit.SECONDS).syncUninterruptibly();
        boss.shutdownGracefully(0, 2, TimeUnit.SECONDS).syncUninterruptibly();
    }

    boolean online(String uid) {
        return online.getOrDefault(uid, 0) > 0;
    }

    /** Closes the connections a login of this user made with this token (logout, relogin). */
    void kick(String uid, String token) {
        synchronized (st) {
            for (Conn c : new ArrayList<>(conns.values())) {
                if (c.userId.equals(uid) && c.token.equals(token)) {
                    c.ch.close();
                }
            }
        }
    }

    /** Subscribes every session of this user, connected or persistent, to the topic. */
    void subscribeUser(String uid, String topic) {
        synchronized (st) {
            for (State.BrokerSession s : sessionsOf(uid)) {
                s.subs.put(topic, 2);
            }
            st.markDirty();
        }
    }

    void unsubscribeUser(String uid, String topic) {
        synchronized (st) {
            for (State.BrokerSession s : sessionsOf(uid)) {
                s.subs.remove(topic);
            }
            st.markDirty();
        }
    }

    /** Drops the messages of a topic queued for this user's sessions (a history cleared on the server). */
    void dropQueued(String uid, String topic) {
        synchronized (st) {
            for (State.BrokerSession s : sessionsOf(uid)) {
                s.queue.removeIf(q -> q.topic.equals(topic));
            }
            st.markDirty();
        }
    }

    private List<State.BrokerSession> sessionsOf(String uid) {
        List<State.BrokerSession> out = new ArrayList<>();
        for (Conn c : conns.values()) {
            if (c.userId.equals(uid)) {
                out.add(c.sess);
            }
        }
        for (State.BrokerSession s : st.brokerSessions.values()) {
            if (uid.equals(s.userId) && !out.contains(s)) {
                out.add(s);
            }
        }
        return out;
    }

    static boolean matches(String filter, String topic) {
        String[] f = filter.split("/", -1);
        String[] t = topic.split("/", -1);
        for (int i = 0; i < f.length; i++) {
            if (f[i].equals("#")) {
                return true;
            }
            if (i >= t.length || (!f[i].equals("+") && !f[i].equals(t[i]))) {
                return false;
            }
        }
        return f.length == t.length;
    }

    private static int grantedQos(State.BrokerSession s, String topic) {
        int best = -1;
        for (Map.Entry<String, Integer> e : s.subs.entrySet()) {
            if (matches(e.getKey(), topic)) {
                best = Math.max(best, e.getValue());
            }
        }
        return best;
    }

    /** Routes a message to every subscribed session; offline persistent ones queue QoS>0. */
    void publish(String topic, byte[] payload, int qos) {
        synchronized (st) {
            Set<State.BrokerSession> done = new HashSet<>();
            for (Conn c : new ArrayList<>(conns.values())) {
                int g = grantedQos(c.sess, topic);
                done.add(c.sess);
                if (g >= 0) {
                    send(c, topic, payload, Math.min(g, qos));
                }
            }
            for (State.BrokerSession s : st.brokerSessions.values()) {
                int g = grantedQos(s, topic);
                if (!done.contains(s) && g > 0 && qos > 0 && s.queue.size() < QUEUE_LIMIT) {
                    State.Queued q = new State.Queued();
                    q.topic = topic;
                    q.qos = Math.min(g, qos);
                    q.payload = Base64.getEncoder().encodeToString(payload);
                    s.queue.add(q);
                    st.markDirty();
                }
            }
        }
    }

    private void send(Conn c, String topic, byte[] payload, int qos) {
        int id = 0;
        if (qos > 0) {
            do {
                id = c.nextId;
                c.nextId = c.nextId >= 65535 ? 1 : c.nextId + 1;
            } while (c.inflight.containsKey(id) || c.inQos2.contains(id));
            c.inflight.put(id, new Out(topic, payload, qos));
        }
        c.ch.writeAndFlush(MqttMessageBuilders.publish().topicName(topic).qos(MqttQoS.valueOf(qos)).retained(false)
                .messageId(id).payload(Unpooled.wrappedBuffer(payload)).build());
    }

    private static MqttMessage ack(MqttMessageType type, int id) {
        MqttQoS q = type == MqttMessageType.PUBREL ? MqttQoS.AT_LEAST_ONCE : MqttQoS.AT_MOST_ONCE;
        return new MqttMessage(new MqttFixedHeader(type, false, q, false, 2), MqttMessageIdVariableHeader.from(id));
    }

    private void refuse(Channel ch, MqttConnectReturnCode code) {
        ch.writeAndFlush(MqttMessageBuilders.connAck().returnCode(code).sessionPresent(false).build())
                .addListener(ChannelFutureListener.CLOSE);
    }

    /**
     * This stub never reads the will flag or will message of CONNECT, so nothing is published when
     * a client drops. An MQTT broker must publish the will on an abnormal disconnect.
     */
    private void connect(Channel ch, MqttConnectMessage m) {
        String cid = m.payload().clientIdentifier();
        byte[] pw = m.payload().passwordInBytes();
        boolean clean = m.variableHeader().isCleanSession();
        String token = pw == null ? null : new String(pw, StandardCharsets.UTF_8);
        String uid = st.checkMqttLogin(m.payload().userName(), token);
        if (uid == null) {
            StubServer.log("mqtt refused " + cid + " (user " + m.payload().userName() + ")");
            refuse(ch, MqttConnectReturnCode.CONNECTION_REFUSED_BAD_USER_NAME_OR_PASSWORD);
            return;
        }
        if (cid == null || cid.isEmpty()) {
            if (!clean) {
                refuse(ch, MqttConnectReturnCode.CONNECTION_REFUSED_IDENTIFIER_REJECTED);
                return;
            }
            cid = "auto-" + State.randomHex(8);
        }
        if (cid.matches("\\d+_.*") && !cid.substring(0, cid.indexOf('_')).equals(uid)) {
            refuse(ch, MqttConnectReturnCode.CONNECTION_REFUSED_IDENTIFIER_REJECTED);
            return;
        }
        Conn old = conns.get(cid);
        if (old != null) {
            detach(old);
            old.ch.close();
        }
        State.BrokerSession sess = clean ? null : st.brokerSessions.get(cid);
        boolean present = sess != null && uid.equals(sess.userId);
        if (clean) {
            st.brokerSessions.remove(cid);
        }
        if (!present) {
            sess = new State.BrokerSession();
            sess.userId = uid;
            if (!clean) {
                st.brokerSessions.put(cid, sess);
            }
        }
        for (String t : st.topicsOf(uid)) {
            sess.subs.put(t, 2);
        }
        Conn c = new Conn();
        c.ch = ch;
        c.clientId = cid;
        c.userId = uid;
        c.token = token;
        c.clean = clean;
        c.sess = sess;
        conns.put(cid, c);
        ch.attr(CONN).set(c);
        online.merge(uid, 1, Integer::sum);
        int keepAlive = m.variableHeader().keepAliveTimeSeconds();
        if (keepAlive > 0) {
            ch.pipeline().addFirst("idle", new IdleStateHandler(keepAlive * 3 / 2 + 1, 0, 0));
        }
        ch.writeAndFlush(MqttMessageBuilders.connAck().returnCode(MqttConnectReturnCode.CONNECTION_ACCEPTED)
                .sessionPresent(present).build());
        List<State.Queued> queued = new ArrayList<>(sess.queue);
        sess.queue.clear();
        for (State.Queued q : queued) {
            send(c, q.topic, Base64.getDecoder().decode(q.payload), q.qos);
        }
        st.markDirty();
        StubServer.log("mqtt connect " + cid + " user " + uid + (clean ? " clean" : " persistent")
                + (queued.isEmpty() ? "" : ", delivered " + queued.size() + " queued"));
    }

    /** Ends a connection: unacknowledged QoS>0 messages go back to the front of its queue. */
    private void detach(Conn c) {
        if (conns.get(c.clientId) != c) {
            return;
        }
        conns.remove(c.clientId);
        online.computeIfPresent(c.userId, (k, v) -> v > 1 ? v - 1 : null);
        State.User u = st.user(c.userId);
        if (u != null) {
            u.lastAliveTime = System.currentTimeMillis();
        }
        // On reconnect, these messages come back as new PUBLISH packets with fresh ids and no DUP
        // flag, and released QoS 2 messages are dropped. MQTT 3.1.1 requires a broker to resend
        // unacknowledged PUBLISH packets with their original ids and DUP set, and to resend
        // pending PUBREL packets.
        if (!c.clean) {
            List<State.Queued> back = new ArrayList<>();
            for (Out o : c.inflight.values()) {
                if (!o.released) {
                    State.Queued q = new State.Queued();
                    q.topic = o.topic;
                    q.qos = o.qos;
                    q.payload = Base64.getEncoder().encodeToString(o.payload);
                    back.add(q);
                }
            }
            c.sess.queue.addAll(0, back);
        }
        c.inflight.clear();
        st.markDirty();
    }

    /** A user may subscribe to its own system topic, its chats and its groups, not to others'. */
    private boolean maySubscribe(String uid, String filter) {
        // Filters containing + or # get FAILURE here, although MQTT allows both wildcards in
        // SUBSCRIBE filters.
        String[] p = filter.split("/");
        if (filter.contains("+") || filter.contains("#")) {
            return false;
        }
        if (filter.startsWith("im/single/") && p.length == 3) {
            String[] pair = p[2].split("_");
            return pair.length == 2 && (pair[0].equals(uid) || pair[1].equals(uid));
        }
        if (filter.startsWith("group/msg/") && p.length == 3) {
            State.Group g = st.group(p[2]);
            return g != null && g.members.containsKey(uid);
        }
        return filter.equals(State.sysTopic(uid)) || filter.equals(State.devicesTopic(uid))
                || filter.equals("im/keepalive/" + uid)
                || !(filter.startsWith("im/") || filter.startsWith("server/relation/") || filter.startsWith("user/all/device/"));
    }

    /**
     * The retain flag of a client publish is ignored and nothing is stored for later subscribers.
     * An MQTT broker keeps the last retained message of each topic and sends it on a matching
     * SUBSCRIBE.
     */
    private void onPublish(Conn c, MqttPublishMessage m) {
        String topic = m.variableHeader().topicName();
        int id = m.variableHeader().packetId();
        int qos = m.fixedHeader().qosLevel().value();
        byte[] data = ByteBufUtil.getBytes(m.payload());
        boolean fresh = qos < 2 || c.inQos2.add(id);
        if (fresh && api.onPublish(c.userId, topic, data)) {
            publish(topic, data, qos);
        }
        if (qos == 1) {
            c.ch.writeAndFlush(ack(MqttMessageType.PUBACK, id));
        } else if (qos == 2) {
            c.ch.writeAndFlush(ack(MqttMessageType.PUBREC, id));
        }
    }

    private class Handler extends SimpleChannelInboundHandler<MqttMessage> {
        @Override
        protected void channelRead0(ChannelHandlerContext ctx, MqttMessage msg) {
            synchronized (st) {
                Channel ch = ctx.channel();
                if (msg.decoderResult().isFailure()) {
                    StubServer.log("mqtt bad packet: " + msg.decoderResult().cause());
                    ch.close();
                    return;
                }
                Conn c = ch.attr(CONN).get();
                MqttMessageType type = msg.fixedHeader().messageType();
                if (c == null) {
                    if (type == MqttMessageType.CONNECT) {
                        connect(ch, (MqttConnectMessage) msg);
                    } else {
                        ch.close();
                    }
                    return;
                }
                int id;
                switch (type) {
                    case PUBLISH:
                        onPublish(c, (MqttPublishMessage) msg);
                        break;
                    case PUBACK:
                    case PUBCOMP:
                        c.inflight.remove(((MqttMessageIdVariableHeader) msg.variableHeader()).messageId());
                        break;
                    case PUBREC:
                        id = ((MqttMessageIdVariableHeader) msg.variableHeader()).messageId();
                        Out o = c.inflight.get(id);
                        if (o != null) {
                            o.released = true;
                        }
                        ch.writeAndFlush(ack(MqttMessageType.PUBREL, id));
                        break;
                    case PUBREL:
                        id = ((MqttMessageIdVariableHeader) msg.variableHeader()).messageId();
                        c.inQos2.remove(id);
                        ch.writeAndFlush(ack(MqttMessageType.PUBCOMP, id));
                        break;
                    case SUBSCRIBE: {
                        MqttSubscribeMessage s = (MqttSubscribeMessage) msg;
                        List<MqttQoS> granted = new ArrayList<>();
                        for (MqttTopicSubscription t : s.payload().topicSubscriptions()) {
                            if (!maySubscribe(c.userId, t.topicName())) {
                                granted.add(MqttQoS.FAILURE);
                                continue;
                            }
                            int q = Math.min(2, Math.max(0, t.qualityOfService().value()));
                            c.sess.subs.put(t.topicName(), q);
                            granted.add(MqttQoS.valueOf(q));
                        }
                        st.markDirty();
                        ch.writeAndFlush(MqttMessageBuilders.subAck().packetId(s.variableHeader().messageId())
                                .addGrantedQoses(granted.toArray(new MqttQoS[0])).build());
                        break;
                    }
                    case UNSUBSCRIBE: {
                        MqttUnsubscribeMessage u = (MqttUnsubscribeMessage) msg;
                        for (String t : u.payload().topics()) {
                            c.sess.subs.remove(t);
                        }
                        st.markDirty();
                        ch.writeAndFlush(MqttMessageBuilders.unsubAck().packetId(u.variableHeader().messageId()).build());
                        break;
                    }
                    case PINGREQ:
                        ch.writeAndFlush(new MqttMessage(new MqttFixedHeader(MqttMessageType.PINGRESP, false,
                                MqttQoS.AT_MOST_ONCE, false, 0)));
                        break;
                    case DISCONNECT:
                        ch.close();
                        break;
                    default:
                        ch.close();
                }
            }
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) {
            synchronized (st) {
                Conn c = ctx.channel().attr(CONN).get();
                if (c != null) {
                    detach(c);
                }
            }
        }

        @Override
        public void userEventTriggered(ChannelHandlerContext ctx, Object evt) {
            if (evt instanceof IdleStateEvent) {
                ctx.close();
            }
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
            StubServer.log("mqtt connection error: " + cause);
            ctx.close();
        }
    }
}
