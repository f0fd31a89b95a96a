/*
 * Shows a daily almanac card. preprocess loads almanac JSON from the daily data cache, or fetches
 * it when the cache is empty, parses it into lines by type, and keeps a two-line result of today's
 * date and the type-0 entry. isReady reports whether that result exists, and getName and
 * getExtraText read its two slots, so they depend on preprocess having succeeded. Tapping opens
 * the Flutter day-sign page.
 */
package com.tencent.gallerymanager.backup.task;

import android.app.Activity;
import android.text.TextUtils;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.promo.model.TaskStyle;
import com.tencent.gallerymanager.recommend.task.BaseTask;
import com.tencent.gallerymanager.daily.DailyDataMgr;
import com.tencent.gallerymanager.daily.DailyKeyType;
import com.tencent.gallerymanager.ui.main.moment.templatesquare.fluttermodule.FlutterBridgeActivity;
import com.tencent.gallerymanager.util.TimeUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlmanacSignTask extends BaseTask {

    private String dateFormat = "今日是MM月dd日";
    /**
     * Null until preprocess parses data; otherwise it holds exactly two entries, the date header
     * and then the "宜：" line.
     */
    private String[] almanacLines = null;

    public AlmanacSignTask() {
        super(6001, "日签黄历任务", 6000);
    }

    /**
     * Turns a JSON array of {almanacInfo:{type, contentList}} into lines indexed by type, joining
     * each contentList with "、". The result has one slot per array element, so entries whose type
     * is outside it are skipped. Entries without an object or content leave their slot null. Returns null
     * on empty input, an empty array or malformed JSON.
     */
    private String[] parseAlmanac(String json) {
        if (TextUtils.isEmpty(json)) {return null;}
        try {
            JSONArray arr = new JSONArray(json);
            if (arr.length() <= 0) {return null;}
            String[] lines = new String[arr.length()];
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.optJSONObject(i);
                if (obj == null) {continue;}
                JSONObject almanacInfo = obj.optJSONObject("almanacInfo");
                if (almanacInfo == null) {continue;}
                int type = almanacInfo.optInt("type");
                if (type < 0 || type >= lines.length) {continue;}
                JSONArray contentList = almanacInfo.optJSONArray("contentList");
                if (contentList == null || contentList.length() <= 0) {continue;}
                StringBuilder sb = new StringBuilder();
                for (int k = 0; k < contentList.length(); k++) {
                    String content = contentList.optString(k);
                    if (k > 0) {sb.append("、");}
                    sb.append(content);
                }
                lines[type] = sb.toString();
            }
            return lines;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onTaskClick(Activity activity, Object message, Object extra) {
        super.onTaskClick(activity, message, extra);
        FlutterBridgeActivity.start(activity, 117, "day_sign");
    }

    @Override
    public TaskStyle getDisplay() {
        return new TaskStyle(5, R.drawable.battery_full);
    }

    @Override
    public String getExtraText() {
        // No null check here: this must only be read after isReady returns true, or it throws
        // NullPointerException.
        return almanacLines[1];
    }

    @Override
    public String getName() {
        return almanacLines[0];
    }

    @Override
    public boolean isReady() {
        return almanacLines != null;
    }

    @Override
    public void preprocess() {
        // Cleared first so that a failed load leaves the task not ready instead of showing the
        // previous lines.
        this.almanacLines = null;
        String almanac_value;

        DailyDataMgr dailyDataMgr = DailyDataMgr.INSTANCE;
        String cache_val = dailyDataMgr.getCachedValue(DailyKeyType.KEY_ALMANA);
        if (TextUtils.isEmpty(cache_val)) {
            // The fetched value is used as is; if it is empty too, parseAlmanac returns null and
            // the task stays not ready.
            almanac_value = dailyDataMgr.fetchAndCache(DailyKeyType.KEY_ALMANA);
        } else {
            almanac_value = cache_val;
        }

        String[] lines = this.parseAlmanac(almanac_value);
        if (lines != null) {
            // Only the type-0 entry from the parsed lines is used; for contentList ["a","b"] at
            // type 0 the second line becomes "宜：a、b". The header is today's month and day in
            // dateFormat.
            this.almanacLines = new String[]{TimeUtils.formatTime(System.currentTimeMillis(), dateFormat), "宜：" + lines[0]};
        }
    }

    @Override
    public int getPriority() {
        return 1;
    }
}
