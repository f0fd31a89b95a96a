/*
 * Shows a daily sign card with today's month, day and lunar date, plus a title and subtitle from
 * the daily entry list. The list and typefaces load on a pool thread, and updateViews then applies
 * them through AppManager's handler. Once rotation has been started and there are at least two
 * entries, a handler message every 3000 ms moves to the next entry. Each switch is a 300 ms
 * slide-up fade-out, a text swap, then a slide-in fade-in. Tapping the card opens
 * FlutterBridgeActivity with the day_sign key, and refresh reloads the list.
 */
package com.tencent.gallerymanager.ui.main.more.card;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Typeface;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.gallerymanager.AppManager;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.daily.DailyDataMgr;
import com.tencent.gallerymanager.daily.DailyEntryBean;
import com.tencent.gallerymanager.promo.task.TaskManager;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.ui.main.drawman.font.FontConfig;
import com.tencent.gallerymanager.ui.main.moment.FontManager;
import com.tencent.gallerymanager.ui.main.moment.f0.d.LunarCalendar;
import com.tencent.gallerymanager.ui.main.moment.templatesquare.fluttermodule.FlutterBridgeActivity;
import com.tencent.gallerymanager.util.TimelineDateUtil;
import com.tencent.gallerymanager.util.WeakHandler;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DaySignCard implements View.OnClickListener {

    private static final String TAG = DaySignCard.class.getSimpleName();

    /**
     * Entry the running animation will show once the old text has faded out; playSignAnim sets it
     * and showAnimator's end listener reads it.
     */
    private DailyEntryBean currentSign;
    /**
     * Assigned only from a non-empty loaded list, so an empty reload keeps the previous entries.
     */
    private List<DailyEntryBean> signList;

    private Activity activity;
    /**
     * Index in signList of the entry on screen; wraps back to 0 past the end.
     */
    private int currentIndex;
    private View layout;
    private TextView signText;
    private TextView subText;
    private TextView fuqiText, monthText, dayText, lunarText;

    private WeakHandler<DaySignCard> handler;

    private LinearLayout layer;

    // Message 1 rotates the card to the next sign
    private static class DaySignHandler extends WeakHandler<DaySignCard> {

        private DaySignHandler(DaySignCard impl) {
            super(impl);
        }

        @Override
        protected void onHandleMessage(DaySignCard daySignCard, Message msg) {
            // A null card means there is nothing to act on, so the message is dropped.
            if (daySignCard == null) {
                return;
            }

            switch (msg.what) {
                case 1:
                    daySignCard.nextSign();
                    break;
            }
        }
    }

    private AnimatorSet showAnimator = new AnimatorSet(), hideAnimator = new AnimatorSet();

    /**
     * True from scheduleRotate(true) until stopRotate; internal re-arming only happens while it is
     * set.
     */
    private volatile boolean isScheduled = false;

    public DaySignCard(Activity activity, View root) {
        // With a null activity the constructor returns before finding any view, leaving every view
        // field null.
        if (activity == null) {
            return;
        }
        this.activity = activity;

        layout = root.findViewById(R.id.day_sign_layout);
        fuqiText = (TextView) root.findViewById(R.id.tv_day_sign_fuqi);
        monthText = (TextView)root.findViewById(R.id.day_sign_month);
        dayText = (TextView)root.findViewById(R.id.day_sign_day);
        lunarText = (TextView)root.findViewById(R.id.day_sign_lunar_date);
        signText = (TextView) root.findViewById(R.id.day_sign_text);
        subText = (TextView) root.findViewById(R.id.day_sign_subtext);
        layer = (LinearLayout) root.findViewById(R.id.day_sign_layer);

        layout.setOnClickListener(this);
        initAnimators();
        // Loading is asynchronous, so the views keep their layout defaults until updateViews runs.
        loadData();
        ReportFacade.addItem(84918);
    }

    private void nextSign() {
        // With zero or one entry there is nothing to rotate to, and since no message is re-posted,
        // the rotation chain stops here.
        if (signList != null && signList.size() > 1) {
            List<DailyEntryBean> tmpList = new ArrayList<>(signList);
            // Example: with three entries, successive calls move the index 0, 1, 2, then back to
            // 0.
            currentIndex++;
            if (currentIndex >= tmpList.size()) {
                currentIndex = 0;
            }

            playSignAnim(tmpList.get(currentIndex));
            scheduleRotate(false);
            String canonicalName = "do anim " + currentIndex;
        }
    }

    private WeakHandler<DaySignCard> getHandler() {
        if (handler == null) {
            handler = new DaySignHandler(this);
        }
        return handler;
    }

    /**
     * The slide distance is 70% of layer's height as measured now, at construction, and stays
     * fixed for the life of both animators.
     */
    private void initAnimators() {
        showAnimator.playTogether(
                ObjectAnimator.ofFloat(layer, View.TRANSLATION_Y, 0f, (float) (-layer.getMeasuredHeight() * 0.7)),
                ObjectAnimator.ofFloat(layer, View.ALPHA, 1f, 0f));
        showAnimator.setDuration(300);
        showAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The text is swapped while the layer is fully faded out, then hideAnimator brings
                // it back in from below.
                if (currentSign != null) {
                    showSign(currentSign);
                }
                hideAnimator.start();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        hideAnimator.playTogether(
                ObjectAnimator.ofFloat(layer, View.TRANSLATION_Y, (float) (layer.getMeasuredHeight() * 0.7), 0f),
                ObjectAnimator.ofFloat(layer, View.ALPHA, 0f, 1f));
        hideAnimator.setDuration(300);
    }

    private void loadData() {
        ThreadPoolManager.getInstance().submitCommon(() -> {
            loadSignData();
        }, "my_tab_daysign");
    }

    private void loadSignData() {
        // The list, both typefaces and the month are gathered on the pool thread so updateViews
        // only has to touch views.
        List<DailyEntryBean> list = DailyDataMgr.getEntryList();
        final Typeface dateTypeface = FontManager.loadTypeface(FontConfig.FontType.FANGSONG);
        final Typeface textTypeface = FontManager.loadTypeface(FontConfig.FontType.HANYI_RUNYUAN);
        // Calendar.MONTH is zero-based, so January passes 0 to getMonthName.
        int monthIndex = Calendar.getInstance().get(Calendar.MONTH);
        AppManager.getInstance().getHandler().post(() -> updateViews(monthIndex, dateTypeface, textTypeface, list));
    }

    private void updateViews(int monthIndex, Typeface dateTypeface, Typeface textTypeface, List<DailyEntryBean> signList) {
        String month = TimelineDateUtil.getMonthName(monthIndex);
        String day = TimelineDateUtil.getDayOfMonthText();
        monthText.setText(month);
        monthText.setTypeface(dateTypeface);
        dayText.setText(day);
        dayText.setTypeface(dateTypeface);
        dayText.setTextSize(29);
        lunarText.setText(LunarCalendar.getTodayLunarDate());
        lunarText.setTypeface(textTypeface);
        signText.setTypeface(textTypeface);
        subText.setTypeface(textTypeface);
        fuqiText.setTypeface(dateTypeface);

        DailyEntryBean sign = null;
        // A null or empty list leaves the fields untouched and returns before showing a sign or
        // scheduling.
        if (signList != null && signList.size() > 0) {
            this.signList = signList;
            sign = this.signList.get(0);
        }
        if (sign == null) {
            return;
        }
        showSign(sign);
        // Passing false only continues a rotation already started with scheduleRotate(true);
        // without that earlier start, nothing is scheduled.
        scheduleRotate(false);
    }

    private void showSign(DailyEntryBean sign) {
        String text = sign.getTitle();
        String subtext = sign.getSubtitle();
        // Text changes only when both title and subtitle are non-empty; otherwise the previous
        // sign's text stays.
        if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(subtext)) {
            signText.setText(text);
            subText.setText(subtext);
        }
    }

    private void playSignAnim(DailyEntryBean sign) {
        currentSign = sign;
        showAnimator.start();
    }

    public void reportExpose() {
        ReportFacade.addItem(84412);
    }

    public void refresh() {
        loadData();
        DailyDataMgr.refreshAll(null, null);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.day_sign_layout) {
            // Besides opening the page, a tap sends four report items and records a task show with
            // id 6000.
            FlutterBridgeActivity.start(activity, -1, "day_sign");
            ReportFacade.addItem(83208);
            ReportFacade.addItem(84677);
            ReportFacade.addItem(84679);
            ReportFacade.addItem(84919);
            TaskManager.getInstance().recordShow(6000);
        }
    }

    public void scheduleRotate(boolean firstTime) {
        // Example: scheduleRotate(true) sets the flag and posts message 1 for 3000 ms later; later
        // calls with false re-post only while the flag holds, and after stopRotate they return at
        // once.
        if (!isScheduled && !firstTime) {
            return;
        }
        isScheduled = true;
        // Removing first keeps at most one pending rotate message, so repeated calls restart the
        // 3000 ms delay instead of stacking.
        getHandler().removeMessages(1);
        getHandler().sendEmptyMessageDelayed(1, 3000);
    }

    public void stopRotate() {
        isScheduled = false;
        getHandler().removeMessages(1);
    }

}
