// Stand-in helper of the QQ and WeChat sign-in stand-ins (the sign-in services are not rebuilt): the local account of
// this machine (its user name) that a sign-in completes for, with the ids the services would hand back for it.
package com.tencent.connect.auth;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class LocalAccount {
    /** Access tokens handed out by a sign-in here, with the open id each was made for. */
    private static final Map<String, String> TOKENS = new ConcurrentHashMap<>();

    private LocalAccount() {
    }

    /** The account signed in: the user of this machine. */
    public static String name() {
        String name = System.getProperty("user.name");
        return name == null || name.isEmpty() ? "user" : name;
    }

    /** The account's open id for one app: 32 upper-case hex digits, the same on every sign-in. */
    public static String openId(String appId) {
        return digest(appId + ":" + name());
    }

    /** The account's union id, the same for every app. */
    public static String unionId() {
        return digest("union:" + name());
    }

    /** A new access token for the account's open id in this app. */
    public static String newAccessToken(String appId) {
        String token = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        TOKENS.put(token, openId(appId));
        return token;
    }

    /** True when the token was handed out here for this open id. */
    public static boolean isValid(String accessToken, String openId) {
        return accessToken != null && openId != null && openId.equals(TOKENS.get(accessToken));
    }

    private static String digest(String text) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : md5) {
                hex.append(String.format("%02X", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
