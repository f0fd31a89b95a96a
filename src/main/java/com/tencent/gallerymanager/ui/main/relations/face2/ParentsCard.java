/*
 * Builds the purple result card that sets the statusType 1 item against the statusType 3 and 4
 * items. It uses a three-head card when both are present and a two-head card when only one is, and
 * it also provides a fixed intro card and a share copy. prepare() must run first to pick the items
 * and resolve their cluster cover paths, which buildContentView then reads. Only the statusType 1
 * item with an existing cover file is required; the other two decide the layout. Each getter
 * caches a non-null view and retries after a null one.
 */
package com.tencent.gallerymanager.ui.main.relations.face2;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.main.relations.face.FaceCardFactory.FaceCardColor;
import com.tencent.gallerymanager.ui.main.relations.face.FaceCardFactory.FaceCardType;
import com.tencent.gallerymanager.ui.main.relations.face.ThreeHeadCard;
import com.tencent.gallerymanager.ui.main.relations.face.TwoHeadCard;
import com.tencent.gallerymanager.ui.main.relations.groups.ClusterHolder;
import com.tencent.gallerymanager.ui.main.relations.groups.CompetitionGroup;
import com.tencent.gallerymanager.ui.main.relations.groups.CompetitionGroup.CompetitionItem;
import com.tencent.gallerymanager.ui.main.relations.groups.RelationGroupManager;
import com.tencent.gallerymanager.ui.main.relations.groups.RelationReporter;
import com.tencent.gallerymanager.util.FileUtils;

import java.util.ArrayList;

/**
 * 类说明	： 结果卡片的显示控制
 */

public class ParentsCard extends BaseCard {
    private View introView;
    private View contentView;
    private View shareView;

   /**
    * These hold the last item seen with statusType 1, 3 and 4. oneItem is required; the other two
    * are optional.
    */
   private CompetitionItem oneItem = null;
    private CompetitionItem threeItem = null;
    private CompetitionItem fourItem = null;

    /**
     * Cover paths matched by personLabel to cluster itemId for oneItem, threeItem and fourItem, in
     * that order.
     */
    private String firstName = null;
    private String secondName = null;
    private String thirdName = null;

    public ParentsCard() {
        super(4);
    }

    public ParentsCard(CompetitionGroup relationInfo) {
        super(4, relationInfo);
    }

    @Override
    public View getIntroView() {
        if (introView == null) {
            introView = buildIntroView();
        }
        return introView;
    }

    @Override
    public View getShareView() {
        if (shareView == null) {
            shareView = buildShareView();
        }
        return shareView;
    }

    @Override
    public View getResultView() {
        if (contentView == null) {
            contentView = buildContentView();
        }
        return contentView;
    }

    /**
     * Returns true as soon as oneItem has a non-empty cover path that exists on disk. A missing
     * threeItem or fourItem is left for buildContentView to handle.
     */
    public boolean prepare() {
        ArrayList<CompetitionItem> items = getRelationInfo().items;
        for (CompetitionItem s : items) {
            if (s.statusType == 1) {
                oneItem = s;
            }
            else if(s.statusType == 3){
                threeItem = s;
            }
            else if(s.statusType == 4){
                fourItem = s;
            }
        }

        ArrayList<ClusterHolder> wrappers = RelationGroupManager.getInstance().getClusterWrappers();
        if(wrappers != null){
            for (ClusterHolder s : wrappers) {
                 // The else-if chain lets one cluster fill at most one name. If items share a
                 // personLabel, the later name stays empty.
                 if(oneItem != null && oneItem.personLabel == s.cluster.itemId){
                    firstName = s.cluster.coverPath;
                }
                 else if(threeItem != null && threeItem.personLabel == s.cluster.itemId){
                    secondName = s.cluster.coverPath;
                }else if(fourItem != null && fourItem.personLabel == s.cluster.itemId){
                     thirdName = s.cluster.coverPath;
                 }

            }
        }

        if(oneItem == null || TextUtils.isEmpty(firstName) || !FileUtils.fileExists(firstName)){
            return false;
        }

        return true;
    }

    protected View buildContentView() {
        LinearLayout cardView = createCardLayout();
        // Rechecks the same requirement as prepare(), so a call made before prepare() returns
        // null.
        if (cardView != null && oneItem != null && !TextUtils.isEmpty(firstName) && FileUtils.fileExists(firstName)) {
            // With both statusType 3 and 4 items, a three-head card is built. With exactly one of
            // them, a two-head card is built. With neither, the method returns null.
            if (threeItem != null && fourItem != null) {
                // 三头像卡片
                CompetitionItem item = threeItem;
                CompetitionItem item2 = fourItem;


                getStyler().createCard(cardView, FaceCardType.three_head, FaceCardColor.purple);

                ThreeHeadCard three_head = (ThreeHeadCard) getStyler().getCard();

                int firstRate = RelationReporter.clampToMax99(item.value);
                int secondRate = RelationReporter.clampToMax99(item2.value);
                // 比较哪个更像：值更高则更像
                String wording = null;
                int wordingValue = 0;
                // Raw values, not the clamped rates, decide the ring and the wording. For example,
                // values 72 and 58 show the ring and use the s_4_2 wording with firstRate. Equal
                // values use the s_4_4 wording with secondRate.
                if (item.value != item2.value) {
                    if (item.value > item2.value) {
                        three_head.setKingRingVisible(true);
                        wording = getContext().getString(R.string.str_face_card_wording_s_4_2);
                        wordingValue = firstRate;
                    } else {
                        three_head.setKingRingVisible(false);
                        wording = getContext().getString(R.string.str_face_card_wording_s_4_3);
                        wordingValue = secondRate;
                    }
                }else{
                    // 这时候肯定是两个都相等
                    wording = getContext().getString(R.string.str_face_card_wording_s_4_4);
                    wordingValue = secondRate;
                }


                // If either cover is empty or missing on disk, this branch ends at the final
                // return null. It does not fall back to the two-head card, even though createCard
                // has already been applied to cardView.
                if(!TextUtils.isEmpty(secondName) && !TextUtils.isEmpty(thirdName) && FileUtils.fileExists(secondName)&& FileUtils.fileExists(thirdName)){
                    three_head.setTitle(getContext().getString(R.string.str_face_card_wording_s_4));
                    three_head.setSubTitle(getContext().getString(R.string.str_face_card_wording_s_4_1, wording, wordingValue));
                    // Head order is oneItem's cover, then threeItem's, then fourItem's. The two
                    // rates follow for the statusType 3 and 4 items.
                    three_head.loadHeadImages(firstName, secondName, thirdName);

                    String rate1Str = firstRate + "%";
                    String rate2Str = secondRate + "%";



                    three_head.setRates(rate1Str, rate2Str);
                    return cardView;
                }
            } else if (threeItem != null || fourItem != null) {
                // 双头像卡片
                CompetitionItem item = null;
                String name = null;

                String wording =  null;


                // This branch runs with exactly one of the two items set, so only one of these
                // assignments takes effect. It picks that item, its cover and the s_4_2 or s_4_3
                // wording used for the same side in the three-head card.
                if(threeItem != null){
                     item = threeItem;
                    name = secondName;
                    wording = getContext().getString(R.string.str_face_card_wording_s_4_2);
                }

                 if(fourItem != null){
                     item = fourItem;
                    name= thirdName;
                     wording = getContext().getString(R.string.str_face_card_wording_s_4_3);
                }


                // Only the emptiness of the name is checked here. Unlike the three-head path, this
                // path does not test whether the file exists.
                if(item != null && !TextUtils.isEmpty(name)){

                    getStyler().createCard(cardView, FaceCardType.two_head, FaceCardColor.purple);
                    TwoHeadCard cardStyler = (TwoHeadCard) getStyler().getCard();

                    cardStyler.setTitle(getContext().getString(R.string.str_face_card_wording_s_4));
                    // The single clamped rate feeds both the subtitle and the rate label.
                    int rate = RelationReporter.clampToMax99(item.value);

                    cardStyler.setSubTitle(getContext().getString(R.string.str_face_card_wording_s_4_1,wording, rate));
                    cardStyler.loadHeadImages(firstName, name );
                    cardStyler.setRate(rate + "%");
                    return cardView;
                }
            }
        }
        return null;
    }

    /**
     * Fixed sample card using bundled model images with the ring shown. It does not depend on
     * prepare().
     */
    protected View buildIntroView() {
        LinearLayout cardView = createCardLayout();

        getStyler().createCard(cardView, FaceCardType.three_head, FaceCardColor.purple);

        ThreeHeadCard three_head = (ThreeHeadCard) getStyler().getCard();

        three_head.setTitle(getContext().getString(R.string.str_face_card_wording_s_4));
        three_head.setSubTitle(getContext().getString(R.string.str_face_introduce_sub_title_4));
        three_head.setHeadImages(R.mipmap.img_model_man,  R.mipmap.img_model_father,R.mipmap.img_model_mother);
        three_head.setKingRingVisible(true);
        return cardView;
    }

    protected View buildShareView() {
        // Builds its own content view, so showing share_layout leaves the cached result view
        // unchanged. Returns null when no card can be built.
        View view = buildContentView();
        if (view != null) {
            View shareLayout = view.findViewById(R.id.share_layout);
            shareLayout.setVisibility(View.VISIBLE);
            return view;
        }
        return null;

    }
}
