// Stand-in for the app's server: an HTTP server on 127.0.0.1 answering the Shark commands and the photo storage requests.
package com.tencent.tmf.shark.server;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceStruct;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.Map;
import java.util.UUID;

import fi.iki.elonen.NanoHTTPD;

/**
 * Routes: POST /shark/{cmdId} (body: the request struct's JCE bytes; answer: the response
 * struct's JCE bytes, header X-Ret), POST /guid (a new device id), and the storage endpoint
 * /cos/{bucket}/{key}: PUT ?offset=N appends a chunk, GET ?size gives the stored size, POST
 * ?complete=TOTAL closes the object, GET reads it (Range honoured), DELETE removes it. Writes
 * need the x-cos-security-token that GetCosUploadCfg handed out for that object.
 * POST /transfer/shortcode (JSON with "code") answers the full QR content registered for a
 * pairing short code: {"ret":0,"data":{"url":...}}, or ret 1 for an unknown code.
 * GET /config/{fileId} gives a config file published with putConfigFile; GET /update/{apk} the APK
 * that the soft-update answer (SoftUpdate) offers.
 * GET /moment/... gives the moment template packages (TopicCommands); GET /assets/... the photo templates' art (TemplateArt).
 * The online dependency modules' config files are published with the first config request (108); GET /depend/MODULE.zip gives their packages (OnlineDepends).
 * POST /pc/confirm (JSON with scene, action, code and the account) records the phone's answer to a
 * computer's sign-in or authorisation request registered with putPcRequest: {"ret":0}, ret 1 for an
 * unknown code, 2 for a code already answered, 1001 without an account.
 * POST /eplb/{site}/{action} (JSON parameters) answers the VIP SDK's requests (VipCommands).
 * POST /push (the device's GUID, then the commands it listens for, a line each) is the push channel
 * (PushCommands): each pending push as its command (int), push id (long), length (int) and JCE body.
 */
public class CloudServer extends NanoHTTPD {

    private final CloudStore store;
    private final SharkCommands commands;
    private final Map<String, String> shortCodes = new java.util.concurrent.ConcurrentHashMap<>();
    private final VipCommands vip = new VipCommands();
    private final Map<String, String> pcRequests = new java.util.concurrent.ConcurrentHashMap<>();

    private CloudServer(int port, CloudStore store) {
        super("127.0.0.1", port);
        this.store = store;
        this.commands = new SharkCommands(store, this);
    }

    /** Starts a server on 127.0.0.1 (port 0 takes a free one) with the given storage capacity. */
    public static CloudServer start(int port, long capacityBytes) throws IOException {
        CloudServer server = new CloudServer(port, new CloudStore(capacityBytes));
        server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        return server;
    }

    /** The address to put in the "gallery.server" setting. */
    public String url() {
        return "http://127.0.0.1:" + getListeningPort();
    }

    /** Registers the QR content a PC shows under a pairing short code. */
    public void putShortCode(String code, String qrContent) {
        shortCodes.put(code, qrContent);
    }

    /**
     * Publishes a config file under fileId: the client gets it (command 108, then GET /config/fileId)
     * as version 1, the time, the MD5 of the body, then the body (already encrypted as the client
     * stores it). The MD5 is announced in upper-case hex, the form the client compares.
     */
    public void putConfigFile(int fileId, int timestamp, byte[] body) throws java.security.NoSuchAlgorithmException {
        byte[] md5 = java.security.MessageDigest.getInstance("MD5").digest(body);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{0, 0, 0, 1}, 0, 4);
        out.write(new byte[]{(byte) (timestamp >>> 24), (byte) (timestamp >>> 16), (byte) (timestamp >>> 8), (byte) timestamp}, 0, 4);
        out.write(md5, 0, md5.length);
        out.write(body, 0, body.length);
        CloudStore.ConfigFile file = new CloudStore.ConfigFile();
        file.data = out.toByteArray();
        StringBuilder hex = new StringBuilder();
        for (byte b : md5) {
            hex.append(String.format("%02X", b & 0xff));
        }
        file.md5 = hex.toString();
        file.timestamp = timestamp;
        store.putConfigFile(fileId, file);
    }

    /** The last verification code the server texted to a phone number (what its SMS shows), or null. */
    public String smsCode(String phone) {
        return commands.security.smsCode(phone);
    }

    /** Registers a computer's pending request ("login" or "auth") under its short code. */
    public void putPcRequest(String scene, String code) {
        pcRequests.put(code, scene);
    }

    /** The phone's answer to the request of that code ("approve by ACCOUNT", "reject by ACCOUNT"), or null. */
    public String pcAnswer(String code) {
        String state = pcRequests.get(code);
        return state == null || !state.contains(" by ") ? null : state.substring(state.indexOf(':') + 1);
    }

    /** The last transfer ticket (command 7720) handed out to the account, or null. */
    public String ticketToken(String account) {
        return commands.ticketTokenOf(account);
    }

    /** The invitation page's join: the account enters the shared album with the code it was invited with (0, or refused). */
    public int joinSharedAlbum(String account, String nickName, long ownerUin, int albumId, String inviteCode) {
        return commands.shareAlbums.join(account, nickName, ownerUin, albumId, inviteCode);
    }

    String configUrl(int fileId) {
        return url() + "/config/" + fileId;
    }

    public CloudStore store() {
        return store;
    }

    String objectUrl(String bucket, String cosPath) {
        return url() + "/cos/" + bucket + "/" + cosPath;
    }

    @Override
    public Response serve(IHTTPSession session) {
        try {
            String uri = session.getUri();
            SoftUpdate.CLIENT_BUILD.set(session.getHeaders().get("x-build"));
            if (uri.startsWith("/update/") && session.getMethod() == Method.GET) {
                return SoftUpdate.serveApk(uri.substring("/update/".length()));
            }
            if (uri.startsWith("/shark/")) {
                return serveShark(Integer.parseInt(uri.substring("/shark/".length())), body(session));
            }
            if (uri.equals("/guid") && session.getMethod() == Method.POST) {
                return newFixedLengthResponse(Response.Status.OK, "text/plain", UUID.randomUUID().toString());
            }
            if (uri.equals("/transfer/shortcode") && session.getMethod() == Method.POST) {
                return serveShortCode(new String(body(session), "UTF-8"));
            }
            if (uri.equals("/pc/confirm") && session.getMethod() == Method.POST) {
                return servePcConfirm(new String(body(session), "UTF-8"));
            }
            if (uri.startsWith("/config/") && session.getMethod() == Method.GET) {
                CloudStore.ConfigFile file = store.configFile(Integer.parseInt(uri.substring("/config/".length())));
                if (file == null) {
                    return text(Response.Status.NOT_FOUND, "no config " + uri);
                }
                return newFixedLengthResponse(Response.Status.OK, "application/octet-stream",
                        new ByteArrayInputStream(file.data), file.data.length);
            }
            if (uri.startsWith("/eplb/") && session.getMethod() == Method.POST) {
                return serveVip(uri.substring("/eplb/".length()), new String(body(session), "UTF-8"));
            }
            if (uri.equals("/push") && session.getMethod() == Method.POST) {
                return commands.push.serve(new String(body(session), "UTF-8"));
            }
            if (uri.startsWith("/moment/") && session.getMethod() == Method.GET) {
                return commands.topics.serve(uri.substring("/moment/".length()));
            }
            if (uri.startsWith("/depend/") && session.getMethod() == Method.GET) {
                return OnlineDepends.serve(uri.substring("/depend/".length()));
            }
            if (uri.startsWith("/assets/") && session.getMethod() == Method.GET) {
                return TemplateArt.serve(uri.substring("/assets/".length()));
            }
            if (uri.startsWith("/cos/")) {
                return serveObject(session, URLDecoder.decode(uri.substring("/cos/".length()), "UTF-8"));
            }
            return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "no route " + uri);
        } catch (NumberFormatException e) {
            return newFixedLengthResponse(Response.Status.BAD_REQUEST, "text/plain", String.valueOf(e.getMessage()));
        } catch (IOException e) {
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, "text/plain", String.valueOf(e.getMessage()));
        }
    }

    private Response serveShortCode(String request) {
        org.json.JSONObject answer = new org.json.JSONObject();
        try {
            String content = shortCodes.get(new org.json.JSONObject(request).optString("code"));
            if (content == null) {
                answer.put("ret", 1).put("msg", "unknown code");
            } else {
                answer.put("ret", 0).put("msg", "").put("data", new org.json.JSONObject().put("url", content));
            }
        } catch (org.json.JSONException e) {
            return newFixedLengthResponse(Response.Status.BAD_REQUEST, "text/plain", String.valueOf(e.getMessage()));
        }
        return newFixedLengthResponse(Response.Status.OK, "application/json", answer.toString());
    }

    /** A VIP SDK request ({site}/{action}, JSON parameters), answered by VipCommands. */
    private Response serveVip(String path, String request) throws IOException {
        int slash = path.indexOf('/');
        try {
            org.json.JSONObject answer = slash <= 0 ? null : vip.answer(path.substring(0, slash), path.substring(slash + 1),
                    new org.json.JSONObject(request.isEmpty() ? "{}" : request));
            if (answer == null) {
                return text(Response.Status.NOT_FOUND, "no action " + path);
            }
            return newFixedLengthResponse(Response.Status.OK, "application/json", answer.toString());
        } catch (org.json.JSONException e) {
            return text(Response.Status.BAD_REQUEST, String.valueOf(e.getMessage()));
        }
    }

    private Response servePcConfirm(String request) {
        org.json.JSONObject answer = new org.json.JSONObject();
        try {
            org.json.JSONObject in = new org.json.JSONObject(request);
            String code = in.optString("code");
            String account = in.optString("accountId");
            synchronized (pcRequests) {
                String state = pcRequests.get(code);
                if (account.isEmpty() || in.optString("loginKey").isEmpty()) {
                    answer.put("ret", 1001).put("msg", "not signed in");
                } else if (state == null || !state.startsWith(in.optString("scene"))) {
                    answer.put("ret", 1).put("msg", "unknown code");
                } else if (state.contains(" by ")) {
                    answer.put("ret", 2).put("msg", "already answered");
                } else {
                    pcRequests.put(code, state + ":" + in.optString("action") + " by " + account);
                    answer.put("ret", 0).put("msg", "");
                }
            }
        } catch (org.json.JSONException e) {
            return newFixedLengthResponse(Response.Status.BAD_REQUEST, "text/plain", String.valueOf(e.getMessage()));
        }
        return newFixedLengthResponse(Response.Status.OK, "application/json", answer.toString());
    }

    private Response serveShark(int cmdId, byte[] body) {
        SharkCommands.Command command = commands.get(cmdId);
        if (command == null) {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "unknown command " + cmdId);
        }
        JceStruct request = command.newRequest(body);
        JceInputStream in = new JceInputStream(body);
        in.setServerEncoding("UTF-8");
        request.readFrom(in);
        JceStruct response = command.handle(request);
        byte[] data = response.toByteArray("UTF-8");
        Response r = newFixedLengthResponse(Response.Status.OK, "application/octet-stream",
                new ByteArrayInputStream(data), data.length);
        r.addHeader("X-Ret", "0");
        return r;
    }

    private Response serveObject(IHTTPSession session, String path) throws IOException {
        int slash = path.indexOf('/');
        if (slash <= 0) {
            return newFixedLengthResponse(Response.Status.BAD_REQUEST, "text/plain", "no key");
        }
        String bucket = path.substring(0, slash);
        String cosPath = path.substring(slash + 1);
        String key = bucket + "/" + cosPath;
        Map<String, String> params = session.getParms();
        long now = System.currentTimeMillis() / 1000;
        Method method = session.getMethod();
        if (method == Method.GET && params.containsKey("size")) {
            CloudStore.StoredObject o = store.object(key, false);
            return text(Response.Status.OK, String.valueOf(o != null ? o.data.size() : 0));
        }
        if (method == Method.GET) {
            CloudStore.StoredObject o = store.object(key, false);
            if (o == null || !o.complete) {
                return text(Response.Status.NOT_FOUND, "no object " + key);
            }
            byte[] data;
            synchronized (store) {
                data = o.data.toByteArray();
            }
            long from = rangeStart(session.getHeaders().get("range"));
            if (from > 0 && from < data.length) {
                Response r = newFixedLengthResponse(Response.Status.PARTIAL_CONTENT, "application/octet-stream",
                        new ByteArrayInputStream(data, (int) from, data.length - (int) from), data.length - from);
                r.addHeader("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
                return r;
            }
            return newFixedLengthResponse(Response.Status.OK, "application/octet-stream",
                    new ByteArrayInputStream(data), data.length);
        }
        if (!store.mayWrite(session.getHeaders().get("x-cos-security-token"), bucket, cosPath, now)) {
            return text(Response.Status.FORBIDDEN, "token not valid for " + key);
        }
        if (method == Method.PUT) {
            long offset = Long.parseLong(params.get("offset"));
            byte[] chunk = body(session);
            synchronized (store) {
                CloudStore.StoredObject o = store.object(key, true);
                if (offset != o.data.size()) {
                    return text(Response.Status.CONFLICT, String.valueOf(o.data.size()));
                }
                o.data.write(chunk, 0, chunk.length);
                o.complete = false;
                return text(Response.Status.OK, String.valueOf(o.data.size()));
            }
        }
        if (method == Method.POST && params.containsKey("complete")) {
            long total = Long.parseLong(params.get("complete"));
            synchronized (store) {
                CloudStore.StoredObject o = store.object(key, false);
                if (o == null || o.data.size() != total) {
                    return text(Response.Status.CONFLICT, String.valueOf(o != null ? o.data.size() : 0));
                }
                o.complete = true;
                return text(Response.Status.OK, String.valueOf(total));
            }
        }
        if (method == Method.DELETE) {
            store.removeObject(key);
            return text(Response.Status.NO_CONTENT, "");
        }
        return text(Response.Status.METHOD_NOT_ALLOWED, String.valueOf(method));
    }

    private static Response text(Response.Status status, String text) {
        return newFixedLengthResponse(status, "text/plain", text);
    }

    private static long rangeStart(String range) {
        if (range == null || !range.startsWith("bytes=")) {
            return 0;
        }
        String spec = range.substring("bytes=".length());
        int dash = spec.indexOf('-');
        try {
            return dash > 0 ? Long.parseLong(spec.substring(0, dash).trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static byte[] body(IHTTPSession session) throws IOException {
        String length = session.getHeaders().get("content-length");
        int remaining = length != null ? Integer.parseInt(length.trim()) : 0;
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.max(remaining, 16));
        InputStream in = session.getInputStream();
        byte[] buf = new byte[8192];
        while (remaining > 0) {
            int n = in.read(buf, 0, Math.min(buf.length, remaining));
            if (n < 0) {
                break;
            }
            out.write(buf, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }
}
