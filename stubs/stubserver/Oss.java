/*
 * Stand-in for the app's object storage (part of the stand-in server): the part of the Aliyun OSS
 * API the Android SDK uses, path style /<bucket>/<key> on 127.0.0.1:9528. PutObject, multipart
 * upload (initiate, upload part, list parts, complete, abort), HEAD, DELETE and GET with Range;
 * files live under <dataDir>/oss. Writes need the access key id of the third config; reads are
 * public, as the picture domain is read with plain GETs.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Serves OSS-style object requests from local files. handle splits the path into bucket and key
 * and checks the bucket. For writes and upload-id requests it also calls authorized. It then
 * dispatches on method and query to the object, multipart and ranged-read code. Object bodies live
 * under objects/ and their Content-Type under meta/. Each multipart upload keeps its parts in its
 * own uploads/ directory until complete joins them.
 */
class Oss {
    static final int PORT = 9528;
    private static final String[] SUB_RESOURCES = {"acl", "uploads", "location", "cors", "logging", "website",
            "referer", "lifecycle", "delete", "append", "tagging", "objectMeta", "uploadId", "partNumber",
            "security-token", "position", "img", "style", "styleName", "replication", "replicationProgress",
            "replicationLocation", "cname", "bucketInfo", "comp", "qos", "live", "status", "vod", "startTime",
            "endTime", "symlink", "x-oss-process", "response-content-type", "response-content-language",
            "response-expires", "response-cache-control", "response-content-disposition", "response-content-encoding",
            "restore", "callback", "callback-var"};

    private final State st;
    private final File root;
    private final HttpServer server;
    private final ExecutorService pool = Executors.newFixedThreadPool(6);

    Oss(State st, File dataDir) throws IOException {
        this.st = st;
        this.root = new File(dataDir, "oss");
        server = HttpServer.create(new InetSocketAddress(StubServer.HOST, PORT), 64);
        server.createContext("/", this::handle);
        server.setExecutor(pool);
        server.start();
    }

    void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    private static String gmt(long ms) {
        SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f.format(new Date(ms));
    }

    private static String md5Hex(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** CRC-64/XZ (ECMA-182, reflected), the value OSS reports in x-oss-hash-crc64ecma. */
    static String crc64(File f) throws IOException {
        long crc = ~0L;
        byte[] data = Files.readAllBytes(f.toPath());
        for (byte b : data) {
            crc ^= b & 0xff;
            for (int k = 0; k < 8; k++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xC96C5795D7870F42L : crc >>> 1;
            }
        }
        return Long.toUnsignedString(~crc);
    }

    private File object(String bucket, String key) {
        return new File(new File(new File(root, "objects"), bucket), key);
    }

    private File meta(String bucket, String key) {
        return new File(new File(new File(root, "meta"), bucket), key);
    }

    private File upload(String id) {
        return new File(new File(root, "uploads"), id.replaceAll("[^0-9a-f]", ""));
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("^/+", "");
            int slash = path.indexOf('/');
            String bucket = slash < 0 ? path : path.substring(0, slash);
            String key = slash < 0 ? "" : path.substring(slash + 1).replaceAll("^/+", "");
            Map<String, String> q = Http.parseQuery(ex.getRequestURI().getRawQuery());
            String method = ex.getRequestMethod().toUpperCase();
            if (!bucket.equals(st.bucket)) {
                error(ex, 404, "NoSuchBucket", "The specified bucket does not exist.");
                return;
            }
            boolean write = !method.equals("GET") && !method.equals("HEAD");
            if ((write || q.containsKey("uploadId")) && !authorized(ex, bucket, key, q)) {
                error(ex, 403, "InvalidAccessKeyId", "The OSS Access Key Id you provided does not exist in our records.");
                return;
            }
            // Bucket-level requests with an empty key, such as listing objects, get
            // InvalidObjectName here. OSS serves them as bucket operations.
            if (key.isEmpty() || key.contains("..")) {
                error(ex, 400, "InvalidObjectName", "The specified object is not valid.");
                return;
            }
            if (method.equals("POST") && q.containsKey("uploads")) {
                String id = State.randomHex(16);
                File dir = upload(id);
                dir.mkdirs();
                Files.write(new File(dir, "key").toPath(), key.getBytes(StandardCharsets.UTF_8));
                saveMeta(ex, new File(dir, "meta"));
                xml(ex, 200, "<InitiateMultipartUploadResult><Bucket>" + bucket + "</Bucket><Key>" + esc(key)
                        + "</Key><UploadId>" + id + "</UploadId></InitiateMultipartUploadResult>");
            } else if (method.equals("PUT") && q.containsKey("uploadId")) {
                File dir = upload(q.get("uploadId"));
                if (!dir.isDirectory()) {
                    error(ex, 404, "NoSuchUpload", "The specified upload does not exist.");
                    return;
                }
                byte[] body = ex.getRequestBody().readAllBytes();
                int n = Integer.parseInt(q.getOrDefault("partNumber", "1"));
                Files.write(new File(dir, "part-" + n).toPath(), body);
                ex.getResponseHeaders().set("ETag", "\"" + md5Hex(body) + "\"");
                ex.getResponseHeaders().set("x-oss-hash-crc64ecma", crc64(new File(dir, "part-" + n)));
                empty(ex, 200);
            } else if (method.equals("GET") && q.containsKey("uploadId")) {
                listParts(ex, bucket, key, q.get("uploadId"));
            } else if (method.equals("POST") && q.containsKey("uploadId")) {
                complete(ex, bucket, key, q.get("uploadId"));
            } else if (method.equals("DELETE") && q.containsKey("uploadId")) {
                deleteTree(upload(q.get("uploadId")));
                empty(ex, 204);
            } else if (method.equals("PUT")) {
                File f = object(bucket, key);
                f.getParentFile().mkdirs();
                Files.write(f.toPath(), ex.getRequestBody().readAllBytes());
                saveMeta(ex, meta(bucket, key));
                objectHeaders(ex, f, bucket, key);
                empty(ex, 200);
                StubServer.log("oss put " + key + " (" + f.length() + " bytes)");
            } else if (method.equals("DELETE")) {
                object(bucket, key).delete();
                meta(bucket, key).delete();
                empty(ex, 204);
            } else if (method.equals("GET") || method.equals("HEAD")) {
                get(ex, bucket, key, method.equals("HEAD"));
            } else {
                error(ex, 405, "MethodNotAllowed", "The specified method is not allowed.");
            }
        } catch (Exception e) {
            StubServer.log("oss error: " + e);
            error(ex, 500, "InternalError", String.valueOf(e));
        }
    }

    /** Writes need the configured access key id; the V1 signature is checked and a mismatch logged. */
    private boolean authorized(HttpExchange ex, String bucket, String key, Map<String, String> q) {
        // Only the Authorization header is read. Signatures in the query string (OSSAccessKeyId,
        // Signature, Expires) are ignored, so such writes get 403 here, while OSS accepts them.
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        Matcher m = auth == null ? null : Pattern.compile("OSS ([^:]+):(.+)").matcher(auth.trim());
        if (m == null || !m.matches() || !m.group(1).equals(st.ossKeyId)) {
            return false;
        }
        StringBuilder s = new StringBuilder(ex.getRequestMethod().toUpperCase()).append('\n');
        s.append(header(ex, "Content-MD5")).append('\n').append(header(ex, "Content-Type")).append('\n');
        s.append(header(ex, "Date")).append('\n');
        Map<String, String> oss = new TreeMap<>();
        for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
            String name = h.getKey().toLowerCase(Locale.ROOT);
            if (name.startsWith("x-oss-")) {
                oss.put(name, String.join(",", h.getValue()).trim());
            }
        }
        for (Map.Entry<String, String> h : oss.entrySet()) {
            s.append(h.getKey()).append(':').append(h.getValue()).append('\n');
        }
        s.append('/').append(bucket).append('/').append(key);
        List<String> subs = new ArrayList<>();
        for (String k : new TreeMap<>(q).keySet()) {
            for (String r : SUB_RESOURCES) {
                if (r.equals(k)) {
                    subs.add(q.get(k).isEmpty() ? k : k + "=" + q.get(k));
                }
            }
        }
        if (!subs.isEmpty()) {
            s.append('?').append(String.join("&", subs));
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(st.ossKeySecret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            String sig = Base64.getEncoder().encodeToString(mac.doFinal(s.toString().getBytes(StandardCharsets.UTF_8)));
            // A wrong signature is only logged and the request passes on the key id alone. OSS
            // answers 403 SignatureDoesNotMatch; it also checks Date skew and Content-MD5, which
            // this stub does not.
            if (!sig.equals(m.group(2))) {
                StubServer.log("oss signature mismatch for " + key + " (accepted on the key id)");
            }
        } catch (Exception e) {
            StubServer.log("oss signature check failed: " + e);
        }
        return true;
    }

    private static String header(HttpExchange ex, String name) {
        String v = ex.getRequestHeaders().getFirst(name);
        return v == null ? "" : v;
    }

    /**
     * Only the Content-Type is kept. x-oss-meta-* user metadata and headers such as
     * Content-Disposition are dropped, so GET and HEAD do not return them as OSS does.
     */
    private static void saveMeta(HttpExchange ex, File f) throws IOException {
        String type = header(ex, "Content-Type");
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), (type.isEmpty() ? "application/octet-stream" : type).getBytes(StandardCharsets.UTF_8));
    }

    private void objectHeaders(HttpExchange ex, File f, String bucket, String key) throws IOException {
        File mf = meta(bucket, key);
        String type = mf.isFile() ? new String(Files.readAllBytes(mf.toPath()), StandardCharsets.UTF_8) : "application/octet-stream";
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("ETag", "\"" + md5Hex(Files.readAllBytes(f.toPath())) + "\"");
        ex.getResponseHeaders().set("Last-Modified", gmt(f.lastModified()));
        ex.getResponseHeaders().set("x-oss-hash-crc64ecma", crc64(f));
        ex.getResponseHeaders().set("x-oss-object-type", "Normal");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
    }

    private void get(HttpExchange ex, String bucket, String key, boolean head) throws IOException {
        File f = object(bucket, key);
        if (!f.isFile()) {
            if (head) {
                ex.getResponseHeaders().set("x-oss-request-id", State.randomHex(12));
                ex.sendResponseHeaders(404, -1);
                ex.close();
            } else {
                error(ex, 404, "NoSuchKey", "The specified key does not exist.");
            }
            return;
        }
        objectHeaders(ex, f, bucket, key);
        long len = f.length();
        long from = 0;
        long to = len - 1;
        int status = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range.trim());
        if (m != null && m.matches() && len > 0) {
            if (m.group(1).isEmpty()) {
                from = Math.max(0, len - Long.parseLong(m.group(2)));
            } else {
                from = Long.parseLong(m.group(1));
                if (!m.group(2).isEmpty()) {
                    to = Math.min(to, Long.parseLong(m.group(2)));
                }
            }
            if (from <= to && from < len) {
                status = 206;
                ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + len);
            } else {
                from = 0;
                to = len - 1;
            }
        }
        long count = to - from + 1;
        ex.getResponseHeaders().set("x-oss-request-id", State.randomHex(12));
        if (head) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(len));
            ex.sendResponseHeaders(200, -1);
            ex.close();
            return;
        }
        ex.sendResponseHeaders(status, count == 0 ? -1 : count);
        try (RandomAccessFile in = new RandomAccessFile(f, "r"); OutputStream out = ex.getResponseBody()) {
            in.seek(from);
            byte[] buf = new byte[65536];
            while (count > 0) {
                int n = in.read(buf, 0, (int) Math.min(buf.length, count));
                if (n < 0) {
                    break;
                }
                out.write(buf, 0, n);
                count -= n;
            }
        }
    }

    private void listParts(HttpExchange ex, String bucket, String key, String id) throws IOException {
        File dir = upload(id);
        if (!dir.isDirectory()) {
            error(ex, 404, "NoSuchUpload", "The specified upload does not exist.");
            return;
        }
        StringBuilder sb = new StringBuilder("<ListPartsResult><Bucket>" + bucket + "</Bucket><Key>" + esc(key)
                + "</Key><UploadId>" + id + "</UploadId><PartNumberMarker>0</PartNumberMarker>");
        TreeMap<Integer, File> parts = new TreeMap<>();
        File[] files = dir.listFiles();
        for (File f : files == null ? new File[0] : files) {
            if (f.getName().startsWith("part-")) {
                parts.put(Integer.parseInt(f.getName().substring(5)), f);
            }
        }
        sb.append("<NextPartNumberMarker>").append(parts.isEmpty() ? 0 : parts.lastKey()).append("</NextPartNumberMarker>");
        // The max-parts and part-number-marker parameters are ignored, and every part is listed
        // with IsTruncated false. OSS pages this list.
        sb.append("<MaxParts>1000</MaxParts><IsTruncated>false</IsTruncated>");
        for (Map.Entry<Integer, File> e : parts.entrySet()) {
            sb.append("<Part><PartNumber>").append(e.getKey()).append("</PartNumber><LastModified>")
                    .append(iso(e.getValue().lastModified())).append("</LastModified><ETag>\"")
                    .append(md5Hex(Files.readAllBytes(e.getValue().toPath()))).append("\"</ETag><Size>")
                    .append(e.getValue().length()).append("</Size></Part>");
        }
        xml(ex, 200, sb.append("</ListPartsResult>").toString());
    }

    private void complete(HttpExchange ex, String bucket, String key, String id) throws IOException {
        File dir = upload(id);
        if (!dir.isDirectory()) {
            error(ex, 404, "NoSuchUpload", "The specified upload does not exist.");
            return;
        }
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        // Parts are joined in the order the body lists them, and their ETags are not compared. OSS
        // rejects a part whose ETag does not match, and a list that is not in ascending order.
        List<Integer> order = new ArrayList<>();
        Matcher m = Pattern.compile("<PartNumber>\\s*(\\d+)\\s*</PartNumber>").matcher(body);
        while (m.find()) {
            order.add(Integer.parseInt(m.group(1)));
        }
        File f = object(bucket, key);
        f.getParentFile().mkdirs();
        try (OutputStream out = Files.newOutputStream(f.toPath())) {
            for (int n : order) {
                File part = new File(dir, "part-" + n);
                if (!part.isFile()) {
                    error(ex, 400, "InvalidPart", "One or more of the specified parts could not be found.");
                    return;
                }
                Files.copy(part.toPath(), out);
            }
        }
        File mf = meta(bucket, key);
        mf.getParentFile().mkdirs();
        Files.copy(new File(dir, "meta").toPath(), mf.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        deleteTree(dir);
        String etag = md5Hex(Files.readAllBytes(f.toPath())) + "-" + order.size();
        ex.getResponseHeaders().set("x-oss-hash-crc64ecma", crc64(f));
        StubServer.log("oss multipart " + key + " (" + f.length() + " bytes, " + order.size() + " parts)");
        xml(ex, 200, "<CompleteMultipartUploadResult><Location>http://" + StubServer.HOST + ":" + PORT + "/" + bucket + "/" + esc(key)
                + "</Location><Bucket>" + bucket + "</Bucket><Key>" + esc(key) + "</Key><ETag>\"" + etag
                + "\"</ETag></CompleteMultipartUploadResult>");
    }

    private static String iso(long ms) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f.format(new Date(ms));
    }

    private static void deleteTree(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                deleteTree(c);
            }
        }
        f.delete();
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void empty(HttpExchange ex, int status) throws IOException {
        ex.getResponseHeaders().set("x-oss-request-id", State.randomHex(12));
        ex.getResponseHeaders().set("Date", gmt(System.currentTimeMillis()));
        ex.sendResponseHeaders(status, -1);
        ex.close();
    }

    private static void xml(HttpExchange ex, int status, String body) throws IOException {
        byte[] b = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/xml");
        ex.getResponseHeaders().set("x-oss-request-id", State.randomHex(12));
        ex.getResponseHeaders().set("Date", gmt(System.currentTimeMillis()));
        ex.sendResponseHeaders(status, b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }

    private static void error(HttpExchange ex, int status, String code, String msg) throws IOException {
        xml(ex, status, "<Error><Code>" + code + "</Code><Message>" + esc(msg) + "</Message><RequestId>"
                + State.randomHex(12) + "</RequestId><HostId>127.0.0.1</HostId></Error>");
    }
}
