// Stand-in for the PC client's transfer side (the desktop end that receives a phone backup): it registers as the PC on the signaling server and runs an HTTPS receiver on this machine.
package com.tencent.ep.transfer.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Connects to the signaling server under the account and sends its device_info as the PC, with the
 * HTTPS config a binding carries (httpsPort, httpsToken, certFingerprint, ipList); it keeps the config
 * each phone sets on their binding (config_update) until that phone unbinds (peer_left "unbind"). Its HTTPS server
 * (self-signed certificate, SHA-256 fingerprint in lowercase hex) answers what the phone's
 * HttpsUploadManager calls, each request checked against X-Check-Code: POST /health (uploads in progress),
 * /backup-manifest ("subPath/name|size" of each stored file), /backup-batch/start (free space),
 * /backup-batch/complete; HEAD /upload/{fileId} (X-Bytes-Received: bytes held so far) and PUT
 * /upload/{fileId} from X-Chunk-Offset, stored as store/X-File-Path/X-File-Name once X-File-Size
 * bytes are in; PUT /benchmark (bytes counted and timed).
 */
public class PcTransferPeer {

    private final String guid;
    private final String deviceName;
    private final String host;
    private final File store;
    private final String token = UUID.randomUUID().toString();
    private final String fingerprint;
    private final HttpsServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final WebSocketClient signaling;
    private final List<JSONObject> batches = new ArrayList<>();
    private final AtomicInteger activeUploads = new AtomicInteger();
    private final Map<String, JSONObject> phoneConfigs = new ConcurrentHashMap<>();
    private volatile boolean registered;

    /** host is the address the PC lists (its ipList); the server listens on the loopback address. */
    public PcTransferPeer(String signalingUrl, String account, String guid, String deviceName, String host, File store)
            throws Exception {
        this.guid = guid;
        this.deviceName = deviceName;
        this.host = host;
        this.store = store;
        HeldCertificate certificate = new HeldCertificate.Builder().commonName(deviceName).addSubjectAlternativeName(host).build();
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(certificate.certificate().getEncoded())) {
            hex.append(String.format("%02x", b));
        }
        fingerprint = hex.toString();
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(
                new HandshakeCertificates.Builder().heldCertificate(certificate).build().sslContext()));
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        signaling = new WebSocketClient(URI.create(signalingUrl + "?accountId=" + account + "&clientGuid=" + guid)) {
            @Override public void onOpen(ServerHandshake handshake) { send(deviceInfo()); }
            @Override
            public void onMessage(String message) {
                try {
                    JSONObject in = new JSONObject(message);
                    JSONObject payload = in.optJSONObject("payload");
                    registered |= "peers".equals(in.optString("type"));
                    if ("config_update".equals(in.optString("type")) && payload != null) {
                        phoneConfigs.put(in.optString("from"), payload);
                    } else if ("peer_left".equals(in.optString("type")) && payload != null && "unbind".equals(payload.optString("leftReason"))) {
                        phoneConfigs.remove(payload.optString("peerID"));
                    }
                } catch (JSONException notJson) {
                    // says nothing about the registration
                }
            }
            @Override public void onClose(int code, String reason, boolean remote) { registered = false; }
            @Override public void onError(Exception ex) { }
        };
        signaling.connect();
    }

    /** Whether the signaling server has taken the PC's device_info. */
    public boolean registered() {
        return registered;
    }

    /** The binding's config as each phone last set it (config_update), by the phone's peer id; gone once it unbinds. */
    public Map<String, JSONObject> phoneConfigs() {
        return new HashMap<>(phoneConfigs);
    }

    public int httpsPort() {
        return server.getAddress().getPort();
    }

    /** The backup-batch/complete bodies received. */
    public List<JSONObject> completedBatches() {
        synchronized (batches) {
            return new ArrayList<>(batches);
        }
    }

    public void close() {
        signaling.close();
        server.stop(0);
        executor.shutdownNow();
    }

    private String deviceInfo() {
        try {
            JSONObject info = new JSONObject().put("peerID", guid).put("deviceType", "pc").put("deviceName", deviceName)
                    .put("platform", "windows").put("ipList", new JSONArray().put(host))
                    .put("supportedTransports", new JSONArray().put("https"))
                    .put("httpsPort", httpsPort()).put("httpsToken", token).put("certFingerprint", fingerprint);
            return new JSONObject().put("type", "device_info").put("payload", info).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            if (!token.equals(exchange.getRequestHeaders().getFirst("X-Check-Code"))) {
                answer(exchange, 403, new JSONObject().put("error", "check code mismatch"));
            } else if (path.startsWith("/upload/")) {
                File partial = new File(new File(store, ".partial"), UUID.nameUUIDFromBytes(path.substring(8).getBytes(StandardCharsets.UTF_8)).toString());
                if ("HEAD".equals(method)) {
                    exchange.getResponseHeaders().add("X-Bytes-Received", String.valueOf(partial.length()));
                    exchange.sendResponseHeaders(200, -1);
                    exchange.close();
                } else {
                    activeUploads.incrementAndGet();
                    try {
                        upload(exchange, partial);
                    } finally {
                        activeUploads.decrementAndGet();
                    }
                }
            } else if ("/benchmark".equals(path)) {
                long start = System.nanoTime();
                long bytes = drain(exchange.getRequestBody(), null);
                answer(exchange, 200, new JSONObject().put("totalBytes", bytes).put("elapsedSec", (System.nanoTime() - start) / 1e9));
            } else {
                JSONObject body = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                switch (path) {
                    case "/health":
                        answer(exchange, 200, new JSONObject().put("status", "ok").put("activeUploads", activeUploads.get()).put("port", httpsPort()));
                        break;
                    case "/backup-manifest":
                        JSONArray keys = new JSONArray();
                        manifest(store, "", keys);
                        answer(exchange, 200, keys);
                        break;
                    case "/backup-batch/start":
                        answer(exchange, 200, new JSONObject().put("backupId", body.optString("backupId"))
                                .put("diskFreeBytes", store.getUsableSpace()));
                        break;
                    case "/backup-batch/complete":
                        synchronized (batches) {
                            batches.add(body);
                        }
                        answer(exchange, 200, new JSONObject().put("backupId", body.optString("backupId")));
                        break;
                    default:
                        answer(exchange, 404, new JSONObject().put("error", "unknown path " + path));
                }
            }
        } catch (JSONException e) {
            answer(exchange, 400, "{\"error\":\"bad request\"}");
        }
    }

    private void upload(HttpExchange exchange, File partial) throws IOException, JSONException {
        String name = decode(exchange.getRequestHeaders().getFirst("X-File-Name"));
        String subPath = decode(exchange.getRequestHeaders().getFirst("X-File-Path"));
        long size = Long.parseLong(exchange.getRequestHeaders().getFirst("X-File-Size"));
        long offset = Long.parseLong(exchange.getRequestHeaders().getFirst("X-Chunk-Offset"));
        if (offset > partial.length()) {
            answer(exchange, 409, new JSONObject().put("error", "offset past received bytes").put("bytesReceived", partial.length()));
            return;
        }
        partial.getParentFile().mkdirs();
        try (RandomAccessFile file = new RandomAccessFile(partial, "rw")) {
            file.setLength(offset);
        }
        try (OutputStream out = new FileOutputStream(partial, true)) {
            drain(exchange.getRequestBody(), out);
        }
        if (partial.length() == size) {
            File target = new File(new File(store, subPath), name);
            target.getParentFile().mkdirs();
            if (!partial.renameTo(target)) {
                throw new IOException("cannot store " + target);
            }
            String mtime = exchange.getRequestHeaders().getFirst("X-File-Mtime");
            if (mtime != null) {
                target.setLastModified(Long.parseLong(mtime));
            }
        }
        answer(exchange, 200, new JSONObject().put("bytesReceived", partial.exists() ? partial.length() : size));
    }

    private static void manifest(File dir, String rel, JSONArray out) {
        File[] children = dir.listFiles();
        for (File child : children == null ? new File[0] : children) {
            String path = rel.isEmpty() ? child.getName() : rel + "/" + child.getName();
            if (child.isDirectory() && !child.getName().equals(".partial")) {
                manifest(child, path, out);
            } else if (child.isFile()) {
                out.put(path + "|" + child.length());
            }
        }
    }

    private static String decode(String value) {
        return value == null ? "" : URLDecoder.decode(value, StandardCharsets.UTF_8);
    }

    private static long drain(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[64 * 1024];
        long total = 0;
        for (int n; (n = in.read(buffer)) != -1; total += n) {
            if (out != null) {
                out.write(buffer, 0, n);
            }
        }
        return total;
    }

    private static void answer(HttpExchange exchange, int code, Object json) throws IOException {
        byte[] data = json.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }
}
