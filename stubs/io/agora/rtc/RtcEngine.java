/*
 * Stand-in for Agora's io.agora.rtc.RtcEngine (the real engine needs Android-only native code).
 * It sends and renders no media. Joining and leaving go through the stand-in server's RTC
 * signalling (GET {ApiConstants.HOST}rtc-stub/join, leave, events), polled every 300 ms while in a
 * channel, so two clients in the same channel see each other's join and leave. Callbacks run on
 * the engine's worker thread, as with the real SDK.
 */
package io.agora.rtc;

import android.content.Context;
import android.util.Log;
import android.view.SurfaceView;

import com.talvetra.net.http.manager.ApiConstants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import io.agora.rtc.internal.EncryptionConfig;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Only five of the handler's callbacks are ever called here: connection state, join success, user
 * joined, user offline and leave channel. The real SDK also reports video, audio, network quality,
 * warnings and errors.
 */
public class RtcEngine {
    private static final String TAG = "RtcEngine";
    private static final int ERR_NOT_INITIALIZED = -7;
    private static final int ERR_JOIN_CHANNEL_REJECTED = -17;
    private static final int CONNECTION_STATE_DISCONNECTED = 1;
    private static final int CONNECTION_STATE_CONNECTING = 2;
    private static final int CONNECTION_STATE_CONNECTED = 3;
    private static final int CONNECTION_CHANGED_JOIN_SUCCESS = 1;
    private static final int CONNECTION_CHANGED_LEAVE_CHANNEL = 5;
    private static final long POLL_MS = 300;

    private static RtcEngine instance;

    private final OkHttpClient http = new OkHttpClient.Builder()
            .connectTimeout(5, TimeUnit.SECONDS).readTimeout(5, TimeUnit.SECONDS).build();
    private final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "RtcEngineWorker");
        t.setDaemon(true);
        return t;
    });
    private volatile IRtcEngineEventHandler handler;
    private volatile boolean destroyed;
    private volatile boolean inChannel;

    // Channel state, touched on the worker thread only.
    private int joinCount;
    private String channel;
    private int uid;
    private long joinStart;
    private long since;
    private ScheduledFuture<?> poll;
    private final Set<Integer> remoteUsers = new HashSet<>();

    private RtcEngine(IRtcEngineEventHandler handler) {
        this.handler = handler;
    }

    /** One engine per process, as with the real SDK; a second create hands it the new handler. */
    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) throws Exception {
        // The context and appId are not used here. The real SDK uses the App ID to reach its
        // service.
        if (instance == null) {
            instance = new RtcEngine(handler);
        } else {
            instance.handler = handler;
        }
        return instance;
    }

    /** Leaves the channel (others see this user go offline) and stops all callbacks. */
    public static synchronized void destroy() {
        RtcEngine engine = instance;
        if (engine == null) {
            return;
        }
        instance = null;
        synchronized (engine) {
            engine.destroyed = true;
            engine.inChannel = false;
        }
        engine.handler = null;
        engine.worker.execute(engine::leave);
        engine.worker.shutdown();
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    public int joinChannel(String token, String channelName, String optionalInfo, int optionalUid) {
        // The token and optionalInfo are ignored here, while the real SDK uses the token to
        // authenticate the join.
        synchronized (this) {
            if (destroyed) {
                return ERR_NOT_INITIALIZED;
            }
            if (inChannel) {
                return ERR_JOIN_CHANNEL_REJECTED;
            }
            inChannel = true;
        }
        worker.execute(() -> {
            int join = ++joinCount;
            channel = channelName;
            // A uid of 0 makes this engine pick a random uid on the device, from 1 to
            // Integer.MAX_VALUE - 1. With the real SDK, a uid of 0 has one assigned for the user
            // instead.
            uid = optionalUid != 0 ? optionalUid : 1 + new Random().nextInt(Integer.MAX_VALUE - 1);
            joinStart = System.currentTimeMillis();
            since = -1;
            remoteUsers.clear();
            callback(h -> h.onConnectionStateChanged(CONNECTION_STATE_CONNECTING, 0));
            tryJoin(join);
        });
        return 0;
    }

    /** Retries every second until the server answers or the channel is left. */
    private void tryJoin(int join) {
        if (destroyed || join != joinCount || channel == null || poll != null) {
            return;
        }
        String channelName = channel;
        try {
            if (since < 0) {
                // Events already in the channel's log happened before this join: start after them.
                since = get("events", "since", "0").getLong("next");
            }
            JSONArray users = get("join").getJSONArray("users");
            int elapsed = elapsed();
            callback(h -> h.onConnectionStateChanged(CONNECTION_STATE_CONNECTED, CONNECTION_CHANGED_JOIN_SUCCESS));
            callback(h -> h.onJoinChannelSuccess(channelName, uid, elapsed));
            for (int i = 0; i < users.length(); i++) {
                userJoined(users.getInt(i));
            }
            poll = worker.scheduleWithFixedDelay(this::pollEvents, POLL_MS, POLL_MS, TimeUnit.MILLISECONDS);
        } catch (IOException | JSONException e) {
            Log.w(TAG, "join " + channelName + ": " + e);
            worker.schedule(() -> tryJoin(join), 1, TimeUnit.SECONDS);
        }
    }

    private void pollEvents() {
        if (channel == null) {
            return;
        }
        try {
            JSONObject reply = get("events", "since", String.valueOf(since));
            JSONArray events = reply.getJSONArray("events");
            for (int i = 0; i < events.length(); i++) {
                JSONObject event = events.getJSONObject(i);
                int other = event.getInt("uid");
                if ("join".equals(event.getString("type"))) {
                    userJoined(other);
                } else if ("leave".equals(event.getString("type")) && remoteUsers.remove(other)) {
                    // Only reason 0 (the user left) is reported here, and only for a leave event
                    // from the server. The real SDK also reports reason 1 when a user drops out.
                    callback(h -> h.onUserOffline(other, 0));
                }
            }
            since = reply.getLong("next");
        } catch (IOException | JSONException e) {
            Log.w(TAG, "events " + channel + ": " + e);
        }
    }

    private void userJoined(int other) {
        if (other != uid && remoteUsers.add(other)) {
            int elapsed = elapsed();
            callback(h -> h.onUserJoined(other, elapsed));
        }
    }

    public int leaveChannel() {
        synchronized (this) {
            if (destroyed) {
                return ERR_NOT_INITIALIZED;
            }
            inChannel = false;
        }
        worker.execute(() -> {
            IRtcEngineEventHandler.RtcStats stats = leave();
            if (stats != null) {
                callback(h -> h.onLeaveChannel(stats));
                callback(h -> h.onConnectionStateChanged(CONNECTION_STATE_DISCONNECTED, CONNECTION_CHANGED_LEAVE_CHANNEL));
            }
        });
        return 0;
    }

    /** Tells the server this user left; returns the call's stats, or null when not in a channel. */
    private IRtcEngineEventHandler.RtcStats leave() {
        if (channel == null) {
            return null;
        }
        if (poll != null) {
            poll.cancel(false);
            poll = null;
        }
        IRtcEngineEventHandler.RtcStats stats = new IRtcEngineEventHandler.RtcStats();
        stats.totalDuration = elapsed() / 1000;
        stats.users = remoteUsers.size() + 1;
        try {
            get("leave");
        } catch (IOException | JSONException e) {
            Log.w(TAG, "leave " + channel + ": " + e);
        }
        channel = null;
        remoteUsers.clear();
        return stats;
    }

    private int elapsed() {
        return (int) (System.currentTimeMillis() - joinStart);
    }

    private JSONObject get(String action, String... extra) throws IOException, JSONException {
        HttpUrl base = HttpUrl.parse(ApiConstants.HOST + "rtc-stub/" + action);
        if (base == null) {
            throw new IOException("no RTC host in ApiConstants.HOST: " + ApiConstants.HOST);
        }
        HttpUrl.Builder url = base.newBuilder()
                .addQueryParameter("channel", channel)
                .addQueryParameter("uid", String.valueOf(uid));
        for (int i = 0; i + 1 < extra.length; i += 2) {
            url.addQueryParameter(extra[i], extra[i + 1]);
        }
        try (Response response = http.newCall(new Request.Builder().url(url.build()).build()).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                throw new IOException("HTTP " + response.code() + " for " + action);
            }
            return new JSONObject(body.string());
        }
    }

    private interface Call {
        void on(IRtcEngineEventHandler handler);
    }

    private void callback(Call call) {
        IRtcEngineEventHandler h = handler;
        if (h == null) {
            return;
        }
        try {
            call.on(h);
        } catch (RuntimeException e) {
            Log.e(TAG, "event handler failed", e);
        }
    }

    // No media is captured, sent or rendered: these settings are accepted and have no effect.

    public int enableVideo() {
        return destroyed ? ERR_NOT_INITIALIZED : 0;
    }

    public int disableVideo() {
        return destroyed ? ERR_NOT_INITIALIZED : 0;
    }

    public int enableAudio() {
        return destroyed ? ERR_NOT_INITIALIZED : 0;
    }

    public int enableLocalVideo(boolean enabled) {
        return destroyed ? ERR_NOT_INITIALIZED : 0;
    }

    public int muteLocalAudioStream(boolean muted) {
        return destroyed ? ERR_NOT_INITIALIZED : 0;
    }

    public int muteLocalVideoStream(boolean muted) {
        return destroyed ? ERR_NOT_INITIALIZED : 0;
    }

    public int muteAllRemoteVideoStreams(boolean muted) {
        return destroyed ? ERR_NOT_INITIALIZED : 0;
    }

    public int switchCamera() {
        return destroyed ? ERR_NOT_INITIALIZED : 0;
    }

    public int setEnableSpeakerphone(boolean enabled) {
        return destroyed ? ERR_NOT_INITIALIZED : 0;
    }

    public int setVideoEncoderConfiguration(VideoEncoderConfiguration config) {
        return destroyed ? ERR_NOT_INITIALIZED : 0;
    }

    public int enableEncryption(boolean enabled, EncryptionConfig config) {
        return destroyed ? ERR_NOT_INITIALIZED : 0;
    }

    public int setupLocalVideo(VideoCanvas local) {
        return destroyed ? ERR_NOT_INITIALIZED : 0;
    }

    public int setupRemoteVideo(VideoCanvas remote) {
        return destroyed ? ERR_NOT_INITIALIZED : 0;
    }
}
