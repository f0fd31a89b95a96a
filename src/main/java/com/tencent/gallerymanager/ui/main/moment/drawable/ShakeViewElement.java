/*
 * Shows a digital clock, first showing the starting second and then ticking it forward twice with
 * blinking separators, then fades the clock out and reveals up to four text lines in two timed
 * pairs. inflateLayout runs once from prepare: it inflates the layout, adapts each view to the
 * entity width, applies an asset font, fills the text views from MomentWordProvider entries keyed
 * by entityIndex, and formats that provider's timestamp. updateFrame then sets text and alpha from
 * the frame's progress on each active frame before the base class paints the views into the
 * texture.
 */
package com.tencent.gallerymanager.ui.main.moment.drawable;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.main.moment.layout.MomentLayoutUtil;
import com.tencent.gallerymanager.ui.main.moment.word.MomentWordProvider;
import com.tencent.gallerymanager.ui.main.moment.word.MomentWordProvider.MomentWordItem;
import com.tencent.gallerymanager.ui.view.ClipTextView;
import com.tencent.gallerymanager.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Calendar;

public class ShakeViewElement extends NativeViewElement {

    private static final String TAG = ShakeViewElement.class.getSimpleName();

    private RelativeLayout bgLayout;
    private TextView hourView, minuteView, secondView,amPmView;
    private TextView blinkView1, blinkView2;
    private ClipTextView wordView1, wordView2, wordView3, wordView4;
    /**
     * Starting second, held at 57 or lower so that the two later ticks stay within 59.
     */
    private int seconds;
    private String secondText, nextSecondText, nextNextSecondText;
    private View timeContainer;
    /**
     * When false, the second view of each pair stays hidden.
     */
    private boolean showSecondWords;

    @Override
    protected void inflateLayout() {
        LayoutInflater.from(playerConfig.context).inflate(R.layout.moment_shake_view, this);
        bgLayout = (RelativeLayout) findViewById(R.id.moment_shake_view_bg);
        wordView1 = (ClipTextView) findViewById(R.id.tv1);
        wordView2 = (ClipTextView) findViewById(R.id.tv2);
        wordView3 = (ClipTextView) findViewById(R.id.tv3);
        wordView4 = (ClipTextView) findViewById(R.id.tv4);

        hourView = (TextView) findViewById(R.id.time_0);
        blinkView1 = (TextView) findViewById(R.id.time_1);
        minuteView = (TextView) findViewById(R.id.time_2);
        blinkView2 = (TextView) findViewById(R.id.time_3);
        secondView = (TextView) findViewById(R.id.time_4);

        amPmView = (TextView) findViewById(R.id.tv_am_pm);

        MomentLayoutUtil.adaptToWidth(wordView1,width);
        MomentLayoutUtil.adaptToWidth(wordView2,width);
        MomentLayoutUtil.adaptToWidth(wordView3,width);
        MomentLayoutUtil.adaptToWidth(wordView4,width);

        MomentLayoutUtil.adaptToWidth(hourView,width);
        MomentLayoutUtil.adaptToWidth(blinkView1,width);
        MomentLayoutUtil.adaptToWidth(minuteView,width);
        MomentLayoutUtil.adaptToWidth(blinkView2,width);
        MomentLayoutUtil.adaptToWidth(secondView,width);
        MomentLayoutUtil.adaptToWidth(amPmView,width);

        timeContainer = findViewById(R.id.rl_time);

        try {
            Typeface typeface = Typeface.createFromAsset(playerConfig.context.getAssets(),"lcdn.ttf");
            hourView.setTypeface(typeface);
            blinkView1.setTypeface(typeface);
            minuteView.setTypeface(typeface);
            blinkView2.setTypeface(typeface);
            secondView.setTypeface(typeface);
            amPmView.setTypeface(typeface);
        }catch (Throwable th){
            // 字体加载失败时保留默认字体
        }

        // Word entries 1 and 3 fill the first pair (views 1 and 2), and entries 2 and 4 fill the
        // second pair (views 3 and 4); entries 5 and 6 reach the default branch and are not shown.
        MomentWordItem momentWordItem = MomentWordProvider.get(entityIndex).getWordItem();
        showSecondWords = MomentWordProvider.get(entityIndex).isShowSecondWords();
        ArrayList<String> wordList = new ArrayList<>();
        wordList.add(momentWordItem.word1);
        wordList.add(momentWordItem.word2);
        wordList.add(momentWordItem.word3);
        wordList.add(momentWordItem.word4);
        wordList.add(momentWordItem.word5);
        wordList.add(momentWordItem.word6);
        if (!CollectionUtils.isCollectionEmpty(wordList)) {
            for (int i = 0; i < wordList.size(); i++) {
                switch (i) {
                    case 0:
                        wordView1.setClipText(wordList.get(i));
                        break;
                    case 1:
                        wordView3.setClipText(wordList.get(i));
                        break;
                    case 2:
                        wordView2.setClipText(wordList.get(i));
                        break;
                    case 3:
                        wordView4.setClipText(wordList.get(i));
                        break;
                    default:
                        break;
                }
            }
        }

        // Calendar.HOUR runs from 0 to 11, so noon shows as 00; both fields are padded to two
        // digits, so 9:05 becomes 09 and 05.
        final long time = MomentWordProvider.getTime(entityIndex);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        String hourString = calendar.get(Calendar.HOUR) + "";
        String minuteString = calendar.get(Calendar.MINUTE) + "";
        if (hourString.length() == 1) {
            hourString = "0" + hourString;
        }
        if (minuteString.length() == 1) {
            minuteString = "0" + minuteString;
        }
        hourView.setText(hourString);
        minuteView.setText(minuteString);

        // The minute and second widths are fixed at 1.1 times the width of two wide digits, so
        // ticking digits do not shift the layout; the hour width follows its own text.
        float numberWidth = hourView.getPaint().measureText("88") * 1.1f;
        hourView.getLayoutParams().width = (int) (hourView.getPaint().measureText(hourString) * 1.1f);
        minuteView.getLayoutParams().width = (int) numberWidth;
        secondView.getLayoutParams().width = (int) numberWidth;

        seconds = calendar.get(Calendar.SECOND);
        // For example, 59 becomes 57, so the sequence shown is 57, 58, 59 and never reaches 60.
        if (seconds > 57) {
            seconds -= 2;
        }
        secondText = seconds + "";
        nextSecondText = (seconds + 1) + "";
        nextNextSecondText = (seconds + 2) + "";

        if (secondText.length() == 1) {
            secondText = "0" + secondText;
        }
        if (nextSecondText.length() == 1) {
            nextSecondText = "0" + nextSecondText;
        }
        if (nextNextSecondText.length() == 1) {
            nextNextSecondText = "0" + nextNextSecondText;
        }

        String pm;
        if(calendar.get(Calendar.AM_PM) == Calendar.AM){
            pm = "AM";
        }else{
            pm = "PM";
        }

        amPmView.setText(pm);
        amPmView.getLayoutParams().width = (int) (hourView.getPaint().measureText(pm) * 1.08f);
    }

    @Override
    protected void updateFrame(int nowFrame) {
        // updateFrame runs only for active frames, so percent stays within [0, 1]. The clock fades
        // in up to 0.05, ticks with blinks in (0.09, 0.13] and (0.17, 0.21], and fades out in
        // (0.25, 0.35]. Between the bands, the views keep their last values.
        float percent = getProgress(nowFrame);
        if(percent <= 0f){
            secondView.setText(secondText);
        }else if(percent > 0f && percent <= 0.05f){
            timeContainer.setAlpha(interpolate(percent, 0.0f, 0.05f));
        }else if(percent > 0.09f && percent <= 0.13f){
            secondView.setText(nextSecondText);
            // The separators dim to 0 at the band's middle and return to 1; with 100 frames from
            // frame 0, frame 11 hides them.
            float alpha = triangleWave(percent,0.09f,0.13f);
            blinkView1.setAlpha(alpha);
            blinkView2.setAlpha(alpha);
        }else if(percent > 0.16999999f && percent <= 0.20999998f){
            secondView.setText(nextNextSecondText);
            float alpha = triangleWave(percent,0.16999999f,0.20999998f);
            blinkView1.setAlpha(alpha);
            blinkView2.setAlpha(alpha);
        }else if(percent > 0.24999997f && percent <= 0.34999996f){
            timeContainer.setAlpha(interpolateReverse(percent, 0.24999997f, 0.34999996f));
        }else if(percent > 0.34999996f){
            timeContainer.setAlpha(0f);
        }

        // The first pair appears in (0.3, 0.35] and fades in (0.65, 0.7]; the second pair appears
        // in (0.75, 0.8] and fades in (0.95, 1].
        if(percent <= 0.3f){
            wordView1.setAlpha(0f);
            wordView2.setAlpha(0f);
            wordView3.setAlpha(0f);
            wordView4.setAlpha(0f);
        }else if(percent >0.3f && percent <= 0.35000002f){
            wordView1.setAlpha(1f);
            float ratio = interpolate(percent, 0.3f, 0.35000002f);
            // Above 0.9 of the band the ratio snaps to 1, so a frame landing near the band's end
            // already passes the full value to setPercent.
            wordView1.setPercent(ratio>0.9?1f:ratio);
            if(showSecondWords) {
                wordView2.setAlpha(1f);
                wordView2.setPercent(ratio > 0.9 ? 1f : ratio);
            }
        }else if(percent > 0.65000004f && percent <= 0.70000005f){
            float alpha = interpolateReverse(percent, 0.65000004f, 0.70000005f);
            wordView1.setAlpha(alpha);
            wordView2.setAlpha(showSecondWords?alpha:0f);
        }else if(percent > 0.75000006f && percent <= 0.8000001f){
            wordView3.setAlpha(1f);
            float ratio = interpolate(percent, 0.75000006f, 0.8000001f);
            wordView3.setPercent(ratio>0.9?1f:ratio);
            if(showSecondWords) {
                wordView4.setAlpha(1f);
                wordView4.setPercent(ratio > 0.9 ? 1f : ratio);
            }
        }else if(percent > 0.95000005f && percent <= 1f){
            float alpha = interpolateReverse(percent, 0.95000005f, 1f);
            wordView3.setAlpha(alpha);
            wordView4.setAlpha(showSecondWords?alpha:0f);
        }
    }

    /**
     * Passes a null Context to the view constructor; inflateLayout inflates from
     * playerConfig.context instead.
     */
    protected ShakeViewElement() {
        super(null);
    }
}
