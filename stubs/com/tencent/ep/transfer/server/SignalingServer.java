// Stand-in for the transfer module's signaling server (the WebSocket service through which phone and PC find each other and bind): a plain one on 127.0.0.1.
package com.tencent.ep.transfer.server;

import java.net.InetSocketAddress;
import java.net.URI;
import java.util.ArrayList;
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
 * config the PC registered with (PcTransferPeer). Other messages (heartbeats, keys, WebRTC relay)
 * get no answer.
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
                default:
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

    @Override
    public void onError(WebSocket conn, Exception ex) {
    }

    @Override
    public void onStart() {
    }
}
