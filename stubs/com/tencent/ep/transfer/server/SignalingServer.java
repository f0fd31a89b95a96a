// Stand-in for the transfer module's signaling server (the WebSocket service through which phone and PC find each other and bind): a plain one on 127.0.0.1.
package com.tencent.ep.transfer.server;

import java.net.InetSocketAddress;
import java.net.URI;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Accepts the client's socket (accountId in the query), answers its device_info with the peers of
 * the same account online, query_bindings with the account's bindings, and a bind_request with a
 * binding when that PC is online under the account (else a refusal); the binding carries the HTTPS
 * config the PC registered with (PcTransferPeer). modify_config (switches, device alias) is kept in
 * the binding, answered with the whole binding and passed to the PC as config_update (with the
 * phone's ipList when it sent one); unbind drops the binding, is answered and reaches the PC as
 * peer_left (leftReason "unbind"); get_aes_key answers the account's key for that password (made once,
 * 256 random bits). A message with a "to" (request_connection, message, sdp, ice) goes to that peer of
 * the account with "from" set to the sender.
 */
public class SignalingServer extends WebSocketServer {

    private static final class Client {
        final String account;
        volatile JSONObject device;

        Client(String account) {
            this.account = account;
        }
    }

    private final Map<WebSocket, Client> clients = new ConcurrentHashMap<>();
    private final Map<String, List<JSONObject>> bindings = new ConcurrentHashMap<>();
    private final Map<String, String> aesKeys = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    public SignalingServer() {
        super(new InetSocketAddress("127.0.0.1", 0));
        setReuseAddr(true);
    }

    /** The address to put in the "gallery.signaling" setting (valid once started). */
    public String url() {
        return "ws://127.0.0.1:" + getPort() + "/signaling";
    }

    /** How many clients are connected. */
    public int connected() {
        return clients.size();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        String query = URI.create(handshake.getResourceDescriptor()).getRawQuery();
        String account = "";
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("accountId=")) {
                account = pair.substring("accountId=".length());
            }
        }
        clients.put(conn, new Client(account));
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        clients.remove(conn);
    }

    @Override
    public void onMessage(WebSocket conn, String text) {
        Client client = clients.get(conn);
        if (client == null) {
            return;
        }
        try {
            JSONObject in = new JSONObject(text);
            JSONObject payload = in.optJSONObject("payload");
            switch (in.optString("type")) {
                case "device_info":
                    client.device = payload;
                    JSONArray peers = new JSONArray();
                    for (Client other : clients.values()) {
                        if (other != client && other.device != null && other.account.equals(client.account)) {
                            peers.put(other.device);
                        }
                    }
                    conn.send(new JSONObject().put("type", "peers").put("payload", peers).toString());
                    break;
                case "query_bindings":
                    JSONArray list;
                    synchronized (bindings) {
                        list = new JSONArray(bindingsOf(client.account));
                    }
                    conn.send(new JSONObject().put("type", "query_bindings")
                            .put("payload", new JSONObject().put("bindings", list)).toString());
                    break;
                case "bind_request":
                    conn.send(new JSONObject().put("type", "binding_confirm").put("payload", bind(client, payload)).toString());
                    break;
                case "modify_config":
                    conn.send(new JSONObject().put("type", "modify_config").put("payload", modifyConfig(client, payload)).toString());
                    break;
                case "unbind":
                    conn.send(new JSONObject().put("type", "unbind").put("payload", unbind(client, payload)).toString());
                    break;
                case "get_aes_key":
                    String password = payload == null ? "" : payload.optString("password");
                    String key = aesKeys.computeIfAbsent(client.account + "\u0000" + password, k -> {
                        byte[] bytes = new byte[32];
                        random.nextBytes(bytes);
                        return Base64.getEncoder().encodeToString(bytes);
                    });
                    conn.send(new JSONObject().put("type", "get_aes_key")
                            .put("payload", new JSONObject().put("password", password).put("keyB64", key)).toString());
                    break;
                default:
                    if (in.has("to")) {
                        sendTo(client.account, in.optString("to"), in.put("from", peerId(client)));
                    }
                    break;
            }
        } catch (JSONException e) {
            conn.send("{\"type\":\"error\",\"payload\":{\"message\":\"bad message\"}}");
        }
    }

    private List<JSONObject> bindingsOf(String account) {
        return bindings.computeIfAbsent(account, a -> new ArrayList<>());
    }

    private JSONObject bind(Client client, JSONObject request) throws JSONException {
        String pcPeerId = request == null ? "" : request.optString("pcPeerID");
        JSONObject pc = null;
        for (Client other : clients.values()) {
            JSONObject device = other.device;
            if (other.account.equals(client.account) && device != null && pcPeerId.equals(device.optString("peerID"))) {
                pc = device;
            }
        }
        JSONObject answer = new JSONObject().put("pcPeerID", pcPeerId);
        if (pc == null) {
            return answer.put("success", false).put("message", "PC " + pcPeerId + " is not online");
        }
        String bindingId = client.account + ":" + pcPeerId;
        JSONObject binding = new JSONObject().put("bindingId", bindingId).put("pcPeerID", pcPeerId)
                .put("isOnline", true).put("pcDeviceInfo", pc);
        // The binding's config: the HTTPS fields the PC registered with, at the binding's top level.
        for (String key : new String[] {"httpsPort", "httpsToken", "certFingerprint", "ipList"}) {
            if (pc.has(key)) {
                binding.put(key, pc.get(key));
                answer.put(key, pc.get(key));
            }
        }
        synchronized (bindings) {
            bindingsOf(client.account).removeIf(b -> pcPeerId.equals(b.optString("pcPeerID")));
            bindingsOf(client.account).add(binding);
        }
        return answer.put("success", true).put("bindingId", bindingId).put("pcDeviceInfo", pc);
    }

    private static String peerId(Client client) {
        JSONObject device = client.device;
        return device == null ? "" : device.optString("peerID");
    }

    /** Sends to the clients of the account registered as that peer (none when it is offline). */
    private void sendTo(String account, String peerId, JSONObject message) {
        for (Map.Entry<WebSocket, Client> entry : clients.entrySet()) {
            if (entry.getValue().account.equals(account) && peerId.equals(peerId(entry.getValue()))) {
                entry.getKey().send(message.toString());
            }
        }
    }

    private JSONObject bindingOf(String account, String bindingId) {
        synchronized (bindings) {
            for (JSONObject binding : bindingsOf(account)) {
                if (bindingId.equals(binding.optString("bindingId"))) {
                    return binding;
                }
            }
        }
        return null;
    }

    /**
     * Writes the changed fields into the binding; the phone's ipList is the phone's address, not the
     * PC's one the binding carries, so it goes to the PC only.
     */
    private JSONObject modifyConfig(Client client, JSONObject request) throws JSONException {
        String bindingId = request == null ? "" : request.optString("bindingId");
        JSONObject binding = bindingOf(client.account, bindingId);
        if (binding == null) {
            return new JSONObject().put("success", false).put("bindingId", bindingId).put("message", "no binding " + bindingId);
        }
        JSONObject update;
        synchronized (bindings) {
            for (Iterator<String> keys = request.keys(); keys.hasNext(); ) {
                String key = keys.next();
                if (!key.equals("ipList") && !key.equals("bindingId")) {
                    binding.put(key, request.get(key));
                }
            }
            update = new JSONObject(binding.toString());
        }
        JSONObject toPc = new JSONObject(update.toString());
        toPc.remove("pcDeviceInfo");
        if (request.has("ipList")) {
            toPc.put("ipList", request.get("ipList"));
        }
        sendTo(client.account, binding.optString("pcPeerID"), new JSONObject().put("type", "config_update")
                .put("from", peerId(client)).put("payload", toPc));
        return update.put("success", true);
    }

    private JSONObject unbind(Client client, JSONObject request) throws JSONException {
        String pcPeerId = request == null ? "" : request.optString("pcPeerID");
        JSONObject answer = new JSONObject().put("pcPeerID", pcPeerId);
        boolean removed;
        synchronized (bindings) {
            removed = bindingsOf(client.account).removeIf(b -> pcPeerId.equals(b.optString("pcPeerID")));
        }
        if (!removed) {
            return answer.put("success", false).put("message", "no binding with " + pcPeerId);
        }
        sendTo(client.account, pcPeerId, new JSONObject().put("type", "peer_left")
                .put("payload", new JSONObject().put("peerID", peerId(client)).put("leftReason", "unbind")));
        return answer.put("success", true);
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
    }

    @Override
    public void onStart() {
    }
}
