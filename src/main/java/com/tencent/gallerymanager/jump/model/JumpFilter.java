/*
 * Decides whether a jump target name may be used, returning the name when allowed and null when
 * blocked. An empty name is always blocked. If a block list is stored in preferences and decrypts
 * to non-empty text, that list alone decides. Otherwise a fixed list of names in the switch is
 * blocked.
 */
package com.tencent.gallerymanager.jump.model;

import android.text.TextUtils;

import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.util.Base64Util;
import com.tencent.gallerymanager.util.CollectionUtils;

import app.storage.TeaCrypto;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * 跳转名称过滤，被屏蔽的名称返回 null
 */

public class JumpFilter {

    /**
     * Returns the name unchanged when it is allowed, or null when it is empty or blocked.
     */
    public static String filterName(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }

        // The stored value is Base64 text of an encrypted block list. An absent key yields "",
        // which falls through to the built-in list.
        String base64CipherText = PrefStore.getInstance().getString("U_J_B_L", "");
        if (!TextUtils.isEmpty(base64CipherText)) {
            byte[] cipherBytes = Base64Util.decode(base64CipherText);
            // If decryption yields empty text, the built-in list below is used instead.
            String plainText = TeaCrypto.decryptToString(cipherBytes);
            if (!TextUtils.isEmpty(plainText)) {
                // Once a stored list is in effect, the built-in cases are not consulted, so a name
                // is blocked only if it appears in the stored list.
                return isBlocked(name, plainText);
            }
        }

        // 未配置黑名单时使用内置列表
        switch (name) {

            // Matching is exact and case-sensitive, so "KeepAlive" is not blocked by "keepalive".
            case "keepalive":
            case "wxentry":
            case "qqvippaywebview":
            case "pimvippaywebview":
            case "pimpermissionproxy":
            case "gmauthwebview":
            case "pimpermissionguide":
            case "tjpermissionguide":

            case "deskguide":
            case "floatwindowguide":
            case "permissionguide":
            case "photovideo":

            case "gesturepassword":
            case "assist":
            case "decode":
            case "demo":
            case "phonenumber":
            case "gc":
            case "auth":
            case "fake":
            case "relationtest2":
            case "albumlockpassword":
            case "albumlockmore":
            case "albumlockmain":
            case "permission":
            case "privacyalbum":
            case "phonenumberlock":
            case "privacyalbumsetting":
            case "privacyphotoview":
            case "offgltest":
            case "groupselectphoto":
            case "gesturepasswordlock":
                return null;

            default:
                return name;
        }
    }

    /**
     * 按黑名单过滤名称，命中黑名单时返回 null
     */
    private static String isBlocked(String name, String result) {
        if (TextUtils.isEmpty(result)) {
            return name;
        }
        // 解析配置数据
        String[] blockArray = result.split(";");
        // The stored text is a ";"-separated list, for example "demo;fake" blocks "demo" and
        // "fake". Entries are not trimmed, so "demo; fake" does not block "fake".
        if (CollectionUtils.isArrayEmpty(blockArray)) {
            return name;
        }
        Set<String> blockSet = new HashSet<>(Arrays.asList(blockArray));
        // Duplicate entries collapse in the set and have no extra effect.
        boolean isBlocked = blockSet.contains(name);
        if (isBlocked) {
            return null;
        } else {
            return name;
        }
    }
}
