/*
 * Holds the idol-meme settings: an on/off flag, a jump URL and up to six image URLs. It stores
 * them in SettingsManager, each value encrypted with TeaCrypto and then Base64-encoded. load reads
 * them back and falls back to built-in values when a value is empty. save writes them with the
 * same keys and encoding, so the key names and the six-slot count must stay the same in both
 * methods.
 */
package com.tencent.gallerymanager.emojicommunity.config;

import android.text.TextUtils;

import app.storage.TeaCrypto;

import com.tencent.gallerymanager.settings.impl.SettingsManager;
import com.tencent.gallerymanager.util.Base64Util;
import com.tencent.gallerymanager.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class IdolMemeConfig {

    /**
     * True only when the stored flag parses to a number greater than zero.
     */
    public boolean enabled;
    public String jumpUrl;
    /**
     * Image URLs in slot order; after load this is never empty, because the defaults fill in when
     * no slot holds a URL.
     */
    public String[] imageUrls;

    /**
     * Used when slot 0 is empty. The array is assigned by reference, so every config loaded
     * without slots shares this one array.
     */
    private final static String[] defaultImageUrls = new String[]{
            "https://images.example/idol/1.jpg",
            "https://images.example/idol/2.jpg",
            "https://images.example/idol/3.jpg",
            "https://images.example/idol/4.jpg",
    };

    public static IdolMemeConfig load() {
        IdolMemeConfig config = new IdolMemeConfig();
        // The stored text is Base64-decoded and then decrypted. An empty or non-numeric result, or
        // a number of zero or less, leaves the feature disabled.
        String enabled = TeaCrypto.decryptToString(Base64Util.decode(SettingsManager.getInstance().getString("I_M_E", "0")));
        if (TextUtils.isEmpty(enabled)) {
            config.enabled = false;
        } else {
            try {
                // For example "1" gives true, while "0" or "-3" gives false.
                config.enabled = Integer.parseInt(enabled) > 0;
            } catch (Exception e) {
                config.enabled = false;
            }
        }
        config.jumpUrl = TeaCrypto.decryptToString(Base64Util.decode(SettingsManager.getInstance().getString("I_M_J_U", "")));
        if (TextUtils.isEmpty(config.jumpUrl)) {
            // An empty stored URL falls back to this fixed list page.
            config.jumpUrl = "https://webapp.example/emoji_list/index.html";
        }
        List<String> pictures = new ArrayList<>();
        // Slots I_M_P_U0 to I_M_P_U5 are read in order, and the first empty slot ends the scan.
        // For example, if slots 0 and 1 are filled and slot 2 is blank, the result is two URLs
        // even when slot 3 holds one.
        for (int i = 0; i < 6; i++) {
            String url = TeaCrypto.decryptToString(Base64Util.decode(SettingsManager.getInstance().getString("I_M_P_U" + i, "")));
            if (TextUtils.isEmpty(url)) {
                break;
            }
            pictures.add(url);
        }
        // Only when no slot produced a URL are the defaults used.
        if (!CollectionUtils.isCollectionEmpty(pictures)) {
            config.imageUrls = pictures.toArray(new String[0]);
        } else {
            config.imageUrls = defaultImageUrls;
        }
        return config;
    }

    /**
     * Writes all six slots and blanks the unused ones, so load stops after the last URL. A null
     * imageUrls blanks every slot, and entries past six are dropped.
     */
    public static void save(IdolMemeConfig config) {
        // Written as "1" or "0", which load parses back to true or false.
        String enabledStr = Base64Util.encode(TeaCrypto.encryptString(config.enabled ? "1" : "0"));
        SettingsManager.getInstance().putString("I_M_E", enabledStr);
        String jumpStr = Base64Util.encode(TeaCrypto.encryptString(config.jumpUrl));
        SettingsManager.getInstance().putString("I_M_J_U", jumpStr);
        for (int i = 0; i < 6; i++) {
            String url = null;
            // For example, three URLs fill slots 0 to 2 and leave slots 3 to 5 blank.
            if (config.imageUrls != null && i < config.imageUrls.length) {
                url = Base64Util.encode(TeaCrypto.encryptString(config.imageUrls[i]));
            } else {
                url = "";
            }
            SettingsManager.getInstance().putString("I_M_P_U" + i, url);
        }
    }
}
