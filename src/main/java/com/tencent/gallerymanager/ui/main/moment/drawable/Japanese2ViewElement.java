/*
 * Lays out a framed travel caption card: a title whose orientation depends on its script, two
 * clip-revealed quote blocks, a date-and-place line and a changing word line. initView scales
 * borders, margins, padding and spacing by the inherited scale, then fills texts from
 * MomentWordProvider for entityIndex. onFrame walks progress through a first phase that reveals
 * the title and the first quote, and a second that reveals the second quote and swaps the word
 * line from word3 to word4. Two flags remember which word is loaded so the text is set once per
 * phase and reset when playback returns to the start.
 */
package com.tencent.gallerymanager.ui.main.moment.drawable;

import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.main.drawman.dynamiceffect.FontEffect;
import com.tencent.gallerymanager.ui.main.moment.MomentFontUtil;
import com.tencent.gallerymanager.ui.main.moment.layout.MomentLayoutUtil;
import com.tencent.gallerymanager.ui.main.moment.word.MomentWordProvider;
import com.tencent.gallerymanager.ui.view.ShinePlumbTextView;
import com.tencent.gallerymanager.ui.view.VerticalTextView;

import java.util.Calendar;

public class Japanese2ViewElement extends NativeViewElement {
    private static final String TAG = Japanese2ViewElement.class.getSimpleName();
    private RelativeLayout bgLayout;
    private VerticalTextView verticalText;
    private TextView chineseText;
    private ShinePlumbTextView shineText1, shineText2;
    private TextView textTwo;
    private TextView textThree;
    private String dateText;
    private Long timeMillis;
    private String locationSuffix;
    private RelativeLayout leftLayout;
    private RelativeLayout rightLayout;
    private RelativeLayout topLayout;
    private RelativeLayout bottomLayout;
    private boolean showWords;
    private boolean wordThreeShown;
    private boolean wordFourShown;

    protected Japanese2ViewElement() {
        super(null);
    }

    @Override
    protected void initView() {
        LayoutInflater.from(playerConfig.context).inflate(R.layout.moment_japanese2_view, this);

        bgLayout = (RelativeLayout) findViewById(R.id.moment_shake_view_bg);
        verticalText = (VerticalTextView) findViewById(R.id.tv_copywriting_one);
        textTwo = (TextView) findViewById(R.id.tv_copywriting_two);
        textThree = (TextView) findViewById(R.id.tv_copywriting_three);
        shineText1 = (ShinePlumbTextView) findViewById(R.id.tv_copywriting_four);
        shineText2 = (ShinePlumbTextView) findViewById(R.id.tv_copywriting_four1);
        chineseText = (TextView) findViewById(R.id.tv_copywriting_one_chinese);
        // The custom font is optional: when MomentFontUtil returns null, every view keeps its
        // layout font.
        Typeface typeface = MomentFontUtil.getTypeface(FontEffect.FontType.HANYI_RUNYUAN);
        if (typeface != null) {
            verticalText.setTypeface(typeface);
            textTwo.setTypeface(typeface);
            textThree.setTypeface(typeface);
            shineText1.setTypeface(typeface);
            shineText2.setTypeface(typeface);
            chineseText.setTypeface(typeface);
        }

        MomentLayoutUtil.scaleText(textTwo, scale);
        MomentLayoutUtil.scaleText(textThree, scale);
        MomentLayoutUtil.scaleText(verticalText, scale);
        MomentLayoutUtil.scaleText(shineText1, scale);
        MomentLayoutUtil.scaleText(shineText2, scale);

        // Paint letter spacing exists only from API 21 (Lollipop), so older devices keep unscaled
        // spacing for these two lines.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            textTwo.getPaint().setLetterSpacing(MomentLayoutUtil.scaleFloat(textTwo.getPaint().getLetterSpacing(), scale));
            textThree.getPaint().setLetterSpacing(MomentLayoutUtil.scaleFloat(textThree.getPaint().getLetterSpacing(), scale));
        }

        //边框
        leftLayout = (RelativeLayout) findViewById(R.id.rl_left);
        rightLayout = (RelativeLayout) findViewById(R.id.rl_right);
        topLayout = (RelativeLayout) findViewById(R.id.rl_top);
        bottomLayout = (RelativeLayout) findViewById(R.id.rl_bottom);


        // Frame border thickness scales with the card: heights for the top and bottom bars, widths
        // for the left and right bars.
        RelativeLayout.LayoutParams topLp = (RelativeLayout.LayoutParams) topLayout.getLayoutParams();
        topLp.height = MomentLayoutUtil.scaleInt(topLp.height, scale);

        RelativeLayout.LayoutParams bottomLp = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
        bottomLp.height = MomentLayoutUtil.scaleInt(bottomLp.height, scale);

        RelativeLayout.LayoutParams leftLp = (RelativeLayout.LayoutParams) leftLayout.getLayoutParams();
        leftLp.width = MomentLayoutUtil.scaleInt(leftLp.width, scale);

        RelativeLayout.LayoutParams rightLp = (RelativeLayout.LayoutParams) rightLayout.getLayoutParams();
        rightLp.width = MomentLayoutUtil.scaleInt(rightLp.width, scale);


        RelativeLayout.LayoutParams textThreeLp = (RelativeLayout.LayoutParams) textThree.getLayoutParams();
        textThreeLp.leftMargin = MomentLayoutUtil.scaleInt(textThreeLp.leftMargin, scale);
        textThreeLp.rightMargin = MomentLayoutUtil.scaleInt(textThreeLp.rightMargin, scale);

        RelativeLayout.LayoutParams textTwoLp = (RelativeLayout.LayoutParams) textTwo.getLayoutParams();
        textTwoLp.rightMargin = MomentLayoutUtil.scaleInt(textTwoLp.rightMargin, scale);


        // Padding is rebuilt with only the top kept and scaled; left, right and bottom are set to
        // 0 whatever the layout defined.
        textTwo.setPadding(0, MomentLayoutUtil.scaleInt(textTwo.getPaddingTop(), scale), 0, 0);
        textThree.setPadding(0, MomentLayoutUtil.scaleInt(textThree.getPaddingTop(), scale), 0, 0);

        // Column and letter spacing of both quote views are scaled through the views' own getters
        // and setters, with no API-level check.
        shineText1.setColumnSpacing(MomentLayoutUtil.scaleFloat(shineText1.getColumnSpacing(), scale));
        shineText1.setLetterSpacing(MomentLayoutUtil.scaleFloat(shineText1.getLetterSpacing(), scale));
        shineText2.setColumnSpacing(MomentLayoutUtil.scaleFloat(shineText2.getColumnSpacing(), scale));
        shineText2.setLetterSpacing(MomentLayoutUtil.scaleFloat(shineText2.getLetterSpacing(), scale));
        RelativeLayout.LayoutParams shine1Lp = (RelativeLayout.LayoutParams) shineText1.getLayoutParams();
        RelativeLayout.LayoutParams shine2Lp = (RelativeLayout.LayoutParams) shineText2.getLayoutParams();
        shine1Lp.topMargin = MomentLayoutUtil.scaleInt(shine1Lp.topMargin, scale);
        shine2Lp.topMargin = MomentLayoutUtil.scaleInt(shine2Lp.topMargin, scale);

        //初始化赋值
        showWords = MomentWordProvider.get(entityIndex).isDoubleLine();
        MomentWordProvider.MomentWordItem wordItem = MomentWordProvider.get(entityIndex).getWordItem();
        textThree.setText(showWords ? wordItem.word3 : "");


        // The title comes from a string resource, so its script, and with it the view chosen to
        // show it, follows the resources of the current locale.
        setTextChOrEn(getResources().getString(R.string.str_moment_of_travel));

        // Same ten-character wrap as splitLongText, applied inline to word1: a 14-character string
        // becomes the first 10 characters, a newline, then the last 4.
        String content2 = wordItem.word1;
        StringBuilder s1 = new StringBuilder();
        if (!TextUtils.isEmpty(content2) && (content2.length() > 10)) {
            s1.append(content2.substring(0, 10) + "\n");
            s1.append(content2.substring(10));
            content2 = s1.toString();
        }

        shineText1.setText(content2);

        // Only the part before the first middle dot is used, so a location "X·Y" gives the suffix
        // " / X"; a hidden or empty location gives an empty suffix.
        if (MomentWordProvider.get(entityIndex).isShowLocation()
                && !TextUtils.isEmpty(MomentWordProvider.get(entityIndex).getLocation())
                && MomentWordProvider.get(entityIndex).getLocation().split("·")[0] != null) {
            locationSuffix = " / " + MomentWordProvider.get(entityIndex).getLocation().split("·")[0];
        } else {
            locationSuffix = "";
        }
        timeMillis = MomentWordProvider.getTimeMillis(entityIndex);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        // Calendar.MONTH counts from 0, hence the +1; no field is zero-padded, so month index 2
        // and day 5 print as 3 and 5.
        dateText = calendar.get(Calendar.YEAR) + "." + Integer.toString(calendar.get(Calendar.MONTH) + 1) + "." + calendar.get(Calendar.DAY_OF_MONTH);

        textTwo.setText(dateText + locationSuffix);

        shineText2.setText(splitLongText(wordItem.word2));


    }

    // 超过10个字时在第10个字后换行
    private String splitLongText(String text) {
        // Wraps at most once: a 25-character text becomes 10 characters, a newline, then the
        // remaining 15, which are not wrapped again; null, empty and texts of ten characters or
        // fewer return unchanged.
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(text) && text.length() > 10) {
            sb.append(text.substring(0, 10)).append("\n");
            sb.append(text.substring(10));
            text = sb.toString();
        }
        return text;
    }


    private void setTextChOrEn(String strCopy) {
        // Any single CJK ideograph in the string selects the horizontal view; only strings with
        // none go to the vertical view.
        if (!containsChinese(strCopy)) {//英文走旋转方向
            chineseText.setVisibility(GONE);
            verticalText.setVisibility(VISIBLE);

            verticalText.setText(strCopy);
        } else {  //中文走 正常方向
            verticalText.setVisibility(GONE);
            chineseText.setVisibility(VISIBLE);
            chineseText.setText(strCopy);

        }


    }


    @Override
    protected void onFrame(int frame) {
        float time = getProgress(frame);
        MomentWordProvider.MomentWordItem wordItem = MomentWordProvider.get(entityIndex).getWordItem();


        // The word line's alpha tracks raw progress on every frame, independent of the windows
        // below.
        textThree.setAlpha(time);


        if (time <= 0.05f) {
            // Re-entering the start, as on replay or seek, puts word3 back once and re-arms the
            // word4 swap.
            if (!wordThreeShown) {
                textThree.setText(showWords ? wordItem.word3 : "");
                wordThreeShown = true;
                wordFourShown = false;
            }
            verticalText.setAlpha(0.0f);
            shineText2.setPercent(0);

        } else {
            // First phase: the title fades in and the first quote is revealed with the same value
            // from progressIn.
            if (time > 0.05f && time <= 0.6f) {
                float alpha = progressIn(time, 0.05f, 0.6f);
                verticalText.setAlpha(alpha);
                shineText1.setPercent(alpha);

            } else if (time > 0.65000004f && time <= 0.95000005f) {
                float alpha = progressIn(time, 0.65000004f, 0.95000005f);
                // Second phase: the first quote's reveal is cleared to 0 while the second quote's
                // reveal advances, and word4 replaces word3 once.
                shineText1.setPercent(0);
                shineText2.setPercent(alpha);
                if (!wordFourShown) {
                    textThree.setText(showWords ? wordItem.word4 : "");
                    wordFourShown = true;
                    wordThreeShown = false;
                }

            } else if (time > 1.2f) {
                verticalText.setAlpha(0);
            }

        }
    }

    /**
     * Tests the range U+4E00 to U+9FA5 of the CJK Unified Ideographs; other CJK blocks and
     * punctuation count as non-Chinese.
     */
    public static boolean isChineseChar(char c) {
        return c >= 0x4E00 && c <= 0x9FA5;
    }

    /**
     * Null or empty input returns false; otherwise the scan stops at the first ideograph found.
     */
    public static boolean containsChinese(String validateString) {
        if (validateString != null) {
            char[] chars = validateString.toCharArray();
            for (char c : chars) {
                if (isChineseChar(c)) {
                    return true;
                }
            }
        }
        return false;
    }
}
