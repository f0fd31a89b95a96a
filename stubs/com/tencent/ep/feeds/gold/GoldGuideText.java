// Stand-in for the feeds SDK's gold-coin guide texts (com.tencent.ep.feeds.gold.GoldGuideText): the template with the amount put in (%d), or the amount alone without a template.
package com.tencent.ep.feeds.gold;

import android.content.Context;

public class GoldGuideText {
    private static CharSequence build(String template, int amount) {
        return template == null ? String.valueOf(amount) : template.replace("%d", String.valueOf(amount));
    }

    public static CharSequence buildDownloadText(Context context, String template, int amount) {
        return build(template, amount);
    }

    public static CharSequence buildOpenText(Context context, String template, int amount) {
        return build(template, amount);
    }

    public static CharSequence buildAwardText(Context context, String template, int amount) {
        return build(template, amount);
    }
}
