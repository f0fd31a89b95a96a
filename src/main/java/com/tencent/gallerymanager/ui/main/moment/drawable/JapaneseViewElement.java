/*
 * Animates two pairs of clip-revealed captions for the entity at entityIndex: the top pair is
 * revealed and faded out, then the bottom pair. initView fills the four ClipTextViews from
 * MomentWordProvider and reads whether the second line of each pair is shown; onFrame maps
 * progress onto fixed windows in which the first view of a pair is revealed, then its partner when
 * pairVisible is set. Outside 0.25 to 1.0 every caption is hidden.
 */
package com.tencent.gallerymanager.ui.main.moment.drawable;

import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.main.moment.word.MomentWordProvider;
import com.tencent.gallerymanager.ui.view.ClipTextView;
import com.tencent.gallerymanager.util.CollectionUtils;

import java.util.ArrayList;

public class JapaneseViewElement extends NativeViewElement {
    private static final String TAG = JapaneseViewElement.class.getSimpleName();
    private RelativeLayout bgLayout;
    private ClipTextView text1;
    private ClipTextView text2;
    private ClipTextView text3;
    private ClipTextView text4;
    private boolean pairVisible;

    protected JapaneseViewElement() {
        super(null);
    }

    @Override
    protected void initView() {
        LayoutInflater.from(playerConfig.context).inflate(R.layout.moment_japanese_view, this);
        bgLayout = (RelativeLayout) findViewById(R.id.moment_shake_view_bg);
        text1 = (ClipTextView) findViewById(R.id.tv1);
        text2 = (ClipTextView) findViewById(R.id.tv2);
        text3 = (ClipTextView) findViewById(R.id.tv3);
        text4 = (ClipTextView) findViewById(R.id.tv4);

        MomentWordProvider.MomentWordItem wordItem = MomentWordProvider.get(entityIndex).getWordItem();
        pairVisible = MomentWordProvider.get(entityIndex).isDoubleLine();
        // Only slots 0, 1, 4 and 5 are used: word1 goes to text1 and word5 to its partner text2,
        // word2 to text3 and word6 to text4; word3 and word4 are never shown here.
        ArrayList<String> contentList = new ArrayList<>();
        contentList.add(wordItem.word1);
        contentList.add(wordItem.word2);
        contentList.add(wordItem.word3);
        contentList.add(wordItem.word4);
        contentList.add(wordItem.word5);
        contentList.add(wordItem.word6);


        if (!CollectionUtils.isCollectionEmpty(contentList)) {
            for (int i = 0; i < contentList.size(); i++) {
                switch (i) {
                    case 0:
                        text1.setClipText(contentList.get(i));
                        break;
                    case 1:
                        text3.setClipText(contentList.get(i));
                        break;
                    case 4:
                        text2.setClipText(contentList.get(i));
                        break;
                    case 5:
                        text4.setClipText(contentList.get(i));
                        break;
                }
            }
        }

    }

    @Override
    protected void onFrame(int frame) {
        float time = getProgress(frame);

        // Windows set values only within their own ranges, so in the gaps, e.g. 0.35 to 0.55, each
        // view keeps the last value applied.
        if (time <= 0.25f) {
            text1.setAlpha(0f);
            text2.setAlpha(0f);
            text3.setAlpha(0f);
            text4.setAlpha(0f);
        } else if (time > 0.25f && time <= 0.30f) {//上面 第一个 文字 逐渐 显示
            text1.setAlpha(1.0f);
            float alpha = progressIn(time, 0.25f, 0.3f);
            // Any reveal value above 0.9, e.g. 0.92, is shown as 1, completing the clip before the
            // window ends.
            text1.setPercent(alpha > 0.9 ? 1f : alpha);
        } else if (time > 0.30f && time <= 0.35000002f) {
            if (pairVisible) {
                text2.setAlpha(1.0f);
                float alpha = progressIn(time, 0.3f, 0.35000002f);
                text2.setPercent(alpha > 0.9 ? 1f : alpha);
            }

        } else if (time > 0.55f && time <= 0.6f) {//上面 两个 文字 消失
            float alpha = progressOut(time, 0.55f, 0.6f);
            text1.setAlpha(alpha);
            // In single-pair mode text2 is held at 0 rather than faded, since it was never made
            // visible.
            text2.setAlpha(pairVisible ? alpha : 0f);
        } else if (time > 0.65000004f && time <= 0.70000005f) {//下面 文字 渐显
            text3.setAlpha(1.0f);
            float alpha = progressIn(time, 0.65000004f, 0.70000005f);
            text3.setPercent(alpha > 0.9 ? 1f : alpha);
        } else if (time > 0.70000005f && time <= 0.75000006f) {
            if (pairVisible) {
                text4.setAlpha(1.0f);
                float alpha = progressIn(time, 0.70000005f, 0.75000006f);
                text4.setPercent(alpha > 0.9 ? 1f : alpha);
            }
        } else if (time > 0.95000005f && time <= 1.0f) {
            float alpha = progressOut(time, 0.95000005f, 1f);
            text3.setAlpha(alpha);
            text4.setAlpha(pairVisible ? alpha : 0f);
        } else if (time > 1.0f) {
            text1.setAlpha(0f);
            text2.setAlpha(0f);
            text3.setAlpha(0f);
            text4.setAlpha(0f);
        }
    }

}
