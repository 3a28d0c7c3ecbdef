/*
 * Stand-in server for the app's backend, MQTT broker, object storage and RTC signalling, which
 * the project cannot have. It listens on 127.0.0.1 only: HTTP API 9527, MQTT 1883, object storage
 * 9528, and keeps its state in a data folder. Run:
 *   java -Djava.library.path=target/native -cp <classes>:<class path> stubserver.StubServer <dataDir>
 */
package stubserver;

import com.dorratia.encrypt.LibEncrypt;
import com.talvetra.net.http.utils.DESUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class StubServer {
    private static String desKey;

    private final State state;
    private final Http http;
    private final Mqtt mqtt;
    private final Oss oss;
    private final ScheduledExecutorService saver = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "stubserver-save");
        t.setDaemon(true);
        return t;
    });

    private StubServer(File dataDir) throws Exception {
        dataDir.mkdirs();
        desKey = key(LibEncrypt.IEncryptType.VERSION_KEY);
        String signKey = key(LibEncrypt.IEncryptType.SIGN_KEY);
        state = State.load(dataDir);
        Api api = new Api(state, dataDir);
        mqtt = new Mqtt(state, api);
        api.mqtt = mqtt;
        try {
            http = new Http(api, signKey);
        } catch (Exception e) {
            mqtt.stop();
            throw e;
        }
        try {
            oss = new Oss(state, dataDir);
        } catch (Exception e) {
            http.stop();
            mqtt.stop();
            throw e;
        }
        saver.scheduleWithFixedDelay(state::save, 1, 1, TimeUnit.SECONDS);
        log("listening on " + HOST + ": http " + Http.PORT + ", mqtt " + Mqtt.PORT + ", oss " + Oss.PORT
                + "; data in " + dataDir.getAbsolutePath());
    }

    /**
     * The loopback address to listen on: the host of the app's first built-in API host
     * (com/dorratia/im/parse/hosts.properties on the class path), else 127.0.0.1.
     */
    static final String HOST = bindHost();

    private static String bindHost() {
        java.util.Properties hosts = new java.util.Properties();
        try (java.io.InputStream in = StubServer.class.getResourceAsStream("/com/dorratia/im/parse/hosts.properties")) {
            if (in != null) {
                hosts.load(in);
            }
        } catch (java.io.IOException ignored) {
        }
        String first = hosts.getProperty("default.hosts", "").split(",")[0].trim();
        String host = java.net.URI.create(first.isEmpty() ? "http://127.0.0.1" : first).getHost();
        return host != null && host.startsWith("127.") ? host : "127.0.0.1";
    }

    public static StubServer start(File dataDir) {
        try {
            return new StubServer(dataDir);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server failed to start", e);
        }
    }

    public void stop() {
        saver.shutdownNow();
        http.stop();
        oss.stop();
        mqtt.stop();
        state.save();
        log("stopped");
    }

    /**
     * The key from the encrypt-key library. Where that library cannot be loaded in this class
     * loader (it is already bound to another one, as in a second Robolectric sandbox), the key is
     * derived by the library's own rule: two FNV-1a 64-bit passes over "type:account", as hex.
     */
    private static String key(int type) {
        try {
            return LibEncrypt.getEncryptKey(null, "", type);
        } catch (LinkageError e) {
            log("encrypt-key library not usable here (" + e + "); deriving key " + type + " by its rule");
            byte[] in = (type + ":").getBytes(java.nio.charset.StandardCharsets.UTF_8);
            long a = fnv(in, 0xcbf29ce484222325L);
            long b = fnv(in, a ^ 0x9e3779b97f4a7c15L);
            return String.format("%016x%016x", a, b);
        }
    }

    private static long fnv(byte[] in, long h) {
        for (byte x : in) {
            h ^= x & 0xff;
            h *= 0x100000001b3L;
        }
        return h;
    }

    static String desEncode(String plain) {
        return DESUtil.getInstance().desEncode(plain, desKey);
    }

    static String desDecode(String cipher) {
        return DESUtil.getInstance().desDecode(cipher, desKey);
    }

    static void log(String msg) {
        System.out.println(new SimpleDateFormat("HH:mm:ss.SSS").format(new Date()) + " [stubserver] " + msg);
    }

    public static void main(String[] args) throws InterruptedException {
        File dir = new File(args.length > 0 ? args[0] : "stubserver-data");
        StubServer server = start(dir);
        CountDownLatch done = new CountDownLatch(1);
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            server.stop();
            done.countDown();
        }));
        done.await();
    }
}
