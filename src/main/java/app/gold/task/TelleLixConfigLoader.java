/*
 * Parses a JSON array of objects with key and defaultValue fields into a TelleLixConfig, through
 * the companion's parseTelleLixConfig. Six keys are recognised, three banner settings and three
 * video task times, and any other key is skipped. Each key is matched by its hashCode first and
 * then confirmed with equals, so a colliding hash never sets the wrong field.
 */
package app.gold.task;

import android.text.TextUtils;

import com.tencent.gallerymanager.cloudconfig.configfile.tellelix.TelleLixConfig;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONArray;
import org.json.JSONObject;

public final class TelleLixConfigLoader {
    /**
     * Single shared instance; the marker constructor only forwards to the private one, and null is
     * passed for its unused argument.
     */
    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        private Companion() {}

        public final TelleLixConfig parseTelleLixConfig(String jsonData) {
            JSONArray jsonArray;
            // A null argument throws here. An empty string skips parsing and returns null, while
            // an empty array returns a config with nothing set.
            Intrinsics.checkNotNullParameter(jsonData, "jsonData");
            TelleLixConfig telleLixConfig = null;
            if (!TextUtils.isEmpty(jsonData)) {
                try {
                    jsonArray = new JSONArray(jsonData);
                    telleLixConfig = new TelleLixConfig();
                    int length = jsonArray.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        if (jsonObject != null) {
                            // getString throws when an object lacks key, and that ends the whole
                            // parse through the catch below; a defaultValue of the wrong type does
                            // the same.
                            String key = jsonObject.getString("key");
                            if (key != null) {
                                int hashCode = key.hashCode();
                                // Each constant is the hashCode of the string compared in its
                                // matching equals; a later duplicate key overwrites the value set
                                // by an earlier one.
                                if (hashCode != -1562355099) {
                                    if (hashCode != -658908577) {
                                        if (hashCode != -587503645) {
                                            if (hashCode != 40727481) {
                                                if (hashCode != 1971141354) {
                                                    if (hashCode == 2049454743 && key.equals("isShowTelleLixBanner")) {
                                                        telleLixConfig.setShowTelleLixBanner(jsonObject.getBoolean("defaultValue"));
                                                    }
                                                } else if (key.equals("telleLixBannerJumpUri")) {
                                                    String jumpUri = jsonObject.getString("defaultValue");
                                                    Intrinsics.checkNotNullExpressionValue(jumpUri, "jsData.getString(\"defaultValue\")");
                                                    telleLixConfig.setTelleLixBannerJumpUri(jumpUri);
                                                }
                                            } else if (key.equals("telleLixBannerImgUrl")) {
                                                String imgUrl = jsonObject.getString("defaultValue");
                                                Intrinsics.checkNotNullExpressionValue(imgUrl, "jsData.getString(\"defaultValue\")");
                                                telleLixConfig.setTelleLixBannerImgUrl(imgUrl);
                                            }
                                        } else if (key.equals("goldVideoTaskEnableTime")) {
                                            telleLixConfig.setGoldVideoTaskEnableTime(jsonObject.getLong("defaultValue"));
                                        }
                                    } else if (key.equals("goldVideoTaskWaitTime")) {
                                        telleLixConfig.setGoldVideoTaskWaitTime(jsonObject.getLong("defaultValue"));
                                    }
                                } else if (key.equals("goldVideoTaskDisableTime")) {
                                    telleLixConfig.setGoldVideoTaskDisableTime(jsonObject.getLong("defaultValue"));
                                }
                            }
                        }
                    }
                } catch (Throwable throwable) {
                    // Any failure, including a checked JSONException, leaves the method as the
                    // same throwable, so callers never receive a partly filled config.
                    throw rethrow(throwable);
                }
            }
            return telleLixConfig;
        }

        public /* synthetic */ Companion(DefaultConstructorMarker marker) {
            this();
        }

        // rethrows checked exceptions without declaring them
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            // T is inferred as RuntimeException at the call site, so this cast lets a checked
            // exception pass without a throws clause; the return type only lets the caller write
            // throw, since this method never returns.
            throw (T) thrown;
        }
    }
}
