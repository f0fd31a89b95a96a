// Stand-in for the PC client's pairing listener (the desktop side of the scan-to-pair handshake): a UDP peer on 127.0.0.1.
package com.tencent.ep.scanner.pcside;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

/**
 * Answers "probe" with "pong" and "send_token" with "send_token_resp" when the check code
 * matches. The token arrives as Base64(IV + AES/CBC/PKCS5 ciphertext) under SHA-256 of the PC
 * guid the QR code carries; the peer decrypts it and accepts it when it is the account's token
 * (which the real PC checks with the server; here it is given). The port it
 * listens on is the one to put in the QR code.
 */
public class PcPairingPeer implements Runnable {

    private final DatagramSocket socket;
    private final String guid;
    private final String checkCode;
    private final String expectedToken;
    private volatile String receivedToken;
    private volatile JSONObject receivedMessage;

    public PcPairingPeer(String guid, String checkCode, String expectedToken) throws SocketException, java.net.UnknownHostException {
        this.socket = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        this.guid = guid;
        this.checkCode = checkCode;
        this.expectedToken = expectedToken;
        Thread t = new Thread(this, "PcPairingPeer");
        t.setDaemon(true);
        t.start();
    }

    public int port() {
        return socket.getLocalPort();
    }

    /** The token of the last accepted send_token, or null. */
    public String receivedToken() {
        return receivedToken;
    }

    /** The last send_token message as received. */
    public JSONObject receivedMessage() {
        return receivedMessage;
    }

    public void close() {
        socket.close();
    }

    @Override
    public void run() {
        byte[] buf = new byte[8192];
        while (!socket.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buf, buf.length);
                socket.receive(packet);
                JSONObject in = new JSONObject(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
                if (!checkCode.equals(in.optString("check_code"))) {
                    continue;
                }
                JSONObject out = new JSONObject().put("check_code", checkCode).put("pc_guid", guid);
                if ("probe".equals(in.optString("type"))) {
                    out.put("type", "pong");
                } else if ("send_token".equals(in.optString("type"))) {
                    receivedMessage = in;
                    String token = decrypt(in.optString("token"));
                    boolean ok = expectedToken.equals(token);
                    receivedToken = ok ? token : null;
                    out.put("type", "send_token_resp").put("result", ok).put("msg", ok ? "ok" : "bad token");
                } else {
                    continue;
                }
                byte[] data = out.toString().getBytes(StandardCharsets.UTF_8);
                socket.send(new DatagramPacket(data, data.length, packet.getAddress(), packet.getPort()));
            } catch (Exception e) {
                if (socket.isClosed()) {
                    return;
                }
            }
        }
    }

    private String decrypt(String sealedB64) {
        try {
            byte[] sealed = java.util.Base64.getDecoder().decode(sealedB64);
            byte[] key = MessageDigest.getInstance("SHA-256").digest(guid.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"),
                    new IvParameterSpec(Arrays.copyOfRange(sealed, 0, 16)));
            return new String(cipher.doFinal(sealed, 16, sealed.length - 16), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
