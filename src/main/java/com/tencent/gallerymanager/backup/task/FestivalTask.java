/*
 * Shows a festival countdown card. preprocess loads festival JSON from the daily data cache, or
 * fetches it when the cache is empty, and turns each entry into a name and parsed timestamp. It
 * sorts them by time, keeps at most the first three that fall roughly between now and a year
 * ahead, and picks one of those at random as nextFestival. isReady is true only when a festival
 * was picked. getName shows today's date, and getExtraText builds a "today is" or a "days left"
 * line from nextFestival at call time. Tapping opens the Flutter day-sign page.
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FestivalTask extends BaseTask {

    /**
     * Name and start time of one festival; timestamp is compared with System.currentTimeMillis, so
     * it is in milliseconds.
     */
    class FestivalInfo {
        String name;

        long timestamp;

        FestivalInfo(String name, String day, int type) {
            this.name = name;
            this.timestamp = TimeUtils.parseTime(day, "yyyy-MM-dd hh:mm:ss");
        }
    }
    
    private String dateFormat = "今日是MM月dd日";
    private String countdownFormat = "离%s还有%d天";
    private String todayFormat = "今天是%s";
    private FestivalInfo nextFestival = null;

    public FestivalTask() {
        super(6002, "日签节日任务", 6000);
    }

    private FestivalInfo pickRandom(ArrayList<FestivalInfo> festivals) {
        FestivalInfo info = null;
        if (festivals != null && !festivals.isEmpty()) {
            if (festivals.size() > 1) {
                // Shuffles the caller's list in place and takes its first element, giving a random
                // pick among the at most three kept festivals.
                Collections.shuffle(festivals);
            }
            info = festivals.get(0);
        }
        return info;
    }
    
    private int daysUntil(long target) {
        // Whole days from now to target, truncated toward zero: 36 hours ahead gives 1, 12 hours
        // ahead gives 0, and 12 hours in the past also gives 0.
        return (int) ((target - System.currentTimeMillis()) / 1000 / 60 / 60 / 24);
    }
    
    private String buildMessage() {
        String message = "";
        if (nextFestival != null && isValid(nextFestival)) {
            int days = daysUntil(nextFestival.timestamp);
            long diff = nextFestival.timestamp - System.currentTimeMillis();
            // Because of that truncation, days is 0 both within a day before and within a day
            // after the timestamp. diff tells the two apart, so only a festival whose time has
            // passed, by less than a day, reads as today.
            if (days == 0 && diff <= 0) {
                message = String.format(todayFormat, nextFestival.name);
            } else {
                // Counts the partial day as a whole one: 12 hours ahead prints 1 day, 36 hours
                // ahead prints 2.
                message = String.format(countdownFormat, nextFestival.name, days + 1);
            }
        }
        return message;
    }
    
    private boolean isValid(FestivalInfo info) {
        boolean isValid = false;
        if (info != null && info.timestamp > 0 && !TextUtils.isEmpty(info.name)) {
            // 与现在的时间比较，时间差不能超过1年
            int days = daysUntil(info.timestamp);
            // Since days truncates, a festival up to just under a day in the past still passes,
            // which lets buildMessage show it as today.
            if (days >= 0 && days <= 365) {
                isValid = true;
            }
        }
        return isValid;
    }

    private ArrayList<FestivalInfo> parseFestivals(String json) {
        if (TextUtils.isEmpty(json)) {return null;}
        try {
            JSONArray arr = new JSONArray(json);
            if (arr.length() <= 0) {return null;}
            ArrayList<FestivalInfo> list = new ArrayList<FestivalInfo>();
            for (int i = 0; i < arr.length(); ++i) {
                JSONObject obj = arr.optJSONObject(i);
                if (obj == null) { continue; }
                JSONObject info = obj.optJSONObject("festivalInfo");
                if (info == null) { continue; }
                int type = info.optInt("type");
                String name = info.optString("festivalName");
                String date = info.optString("festivalDate");
                FestivalInfo festival = new FestivalInfo(name, date, type);
                list.add(festival);
            }
            // Sorting before the filter makes the three kept entries the earliest valid ones.
            sortFestivals(list);
            ArrayList<FestivalInfo> newlist = null;
            if (list != null && list.size() > 0) {
                int sz = 0;
                newlist = new ArrayList<FestivalInfo>();
                for (FestivalInfo info : list) {
                    if (!isValid(info)) { continue; }
                    newlist.add(info);
                    sz++;
                    if (sz >= 3) { break; }
                }
            }
            // May be an empty list when every entry is invalid; pickRandom then returns null, the
            // same as for a null result.
            return newlist;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    private void sortFestivals(ArrayList<FestivalInfo> festivals) {
        if (festivals == null || festivals.size() <= 1) { return; }
        Collections.sort(festivals, new Comparator<FestivalInfo>() {
            @Override
            public int compare(FestivalInfo o1, FestivalInfo o2) {
                // Compares instead of subtracting, so a large gap between two long timestamps
                // cannot overflow into a wrong sign.
                return o1.timestamp > o2.timestamp ? 1 : (o1.timestamp < o2.timestamp ? -1 : 0);
            }
        });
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
        return this.buildMessage();
    }

    @Override
    public String getName() {
        return TimeUtils.formatTime(System.currentTimeMillis(), dateFormat);
    }

    @Override
    public boolean isReady() {
        return nextFestival != null;
    }

    @Override
    public void preprocess() {
        nextFestival = null;

        String festival_value;

        DailyDataMgr dailyDataMgr = DailyDataMgr.INSTANCE;
        String cache_val = dailyDataMgr.getCachedValue(DailyKeyType.KEY_FESTIVAL);
        if (TextUtils.isEmpty(cache_val)) {
            festival_value = dailyDataMgr.fetchAndCache(DailyKeyType.KEY_FESTIVAL);
        } else {
            festival_value = cache_val;
        }

        ArrayList<FestivalInfo> festivals = parseFestivals(festival_value);
        nextFestival = pickRandom(festivals);
    }

    @Override
    public int getPriority() {
        return 1;
    }
}
