/*
 * Builds the blue three-head result card that compares the statusType 1, 2 and 5 items of a
 * CompetitionGroup, along with a fixed sample intro card and a share copy. prepare() must run
 * first. It picks the three items and looks up each one's cluster cover path through
 * RelationGroupManager, and the build methods read those fields. Each public getter builds its
 * view lazily and caches it. A null build is not cached, so a call made after a later successful
 * prepare() tries again.
 */
package com.tencent.gallerymanager.ui.main.relations.face2;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.main.relations.face.FaceCardFactory.FaceCardColor;
import com.tencent.gallerymanager.ui.main.relations.face.FaceCardFactory.FaceCardType;
import com.tencent.gallerymanager.ui.main.relations.face.ThreeHeadCard;
import com.tencent.gallerymanager.ui.main.relations.groups.ClusterHolder;
import com.tencent.gallerymanager.ui.main.relations.groups.CompetitionGroup;
import com.tencent.gallerymanager.ui.main.relations.groups.CompetitionGroup.CompetitionItem;
import com.tencent.gallerymanager.ui.main.relations.groups.RelationGroupManager;
import com.tencent.gallerymanager.ui.main.relations.groups.RelationReporter;

import java.util.ArrayList;

/**
 * 类说明	： 结果卡片的显示控制
 */

public class ChildCard extends BaseCard {
    private View introView;
    private View contentView;
    private View shareView;

    /**
     * These hold the last item seen with statusType 1, 2 and 5. A later item of the same type
     * replaces an earlier one.
     */
    private CompetitionItem oneItem = null;
    private CompetitionItem twoItem = null;
    private CompetitionItem fiveItem = null;

    /**
     * Cover paths of the clusters whose itemId equals the personLabel of oneItem, twoItem and
     * fiveItem, in that order. They are later loaded as head images.
     */
    private String firstName = null;
    private String secondName = null;
    private String thirdName = null;

    public ChildCard() {
        super(3);
    }

    public ChildCard(CompetitionGroup relationInfo) {
        super(3, relationInfo);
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
     * Returns true only when all three items were found and each one got a non-empty cover path.
     * Null items and null wrapper entries are skipped instead of failing the whole pass.
     */
    public boolean prepare() {
        CompetitionGroup relationInfo = getRelationInfo();
        if (relationInfo == null) {
            return false;
        }

        ArrayList<CompetitionItem> items = relationInfo.items;
        if (items != null) {
            for (CompetitionItem s : items) {
                if (s == null) {
                    continue;
                }

                 if(s.statusType == 1){
                    oneItem = s;
                }
                else if(s.statusType == 2){
                    twoItem = s;
                }
                else if(s.statusType == 5){
                    fiveItem = s;
                }
            }
        }

        ArrayList<ClusterHolder> wrappers = RelationGroupManager.getInstance().getClusterWrappers();
        if (wrappers != null) {
            for (ClusterHolder s : wrappers) {
                if (s == null) {
                    continue;
                }

                // Because of the else-if chain, one cluster fills at most one name. If two items
                // share a personLabel, only the first matching branch takes the cluster, so the
                // later name stays empty and prepare() returns false.
                if(oneItem != null && oneItem.personLabel == s.cluster.itemId){
                    firstName = s.cluster.coverPath;
                }
                else if(twoItem != null && twoItem.personLabel == s.cluster.itemId){
                    secondName = s.cluster.coverPath;
                }else if(fiveItem != null && fiveItem.personLabel == s.cluster.itemId){
                    thirdName = s.cluster.coverPath;
                }

            }
        }



        if(oneItem == null || twoItem == null || fiveItem == null || TextUtils.isEmpty(firstName) || TextUtils.isEmpty(secondName) ||  TextUtils.isEmpty(thirdName)){
            return false;
        }

        return true;
    }

    protected View buildContentView() {
        // Repeats prepare()'s check, so a call before prepare(), or after it returned false,
        // yields null instead of a half-filled card.
        if (oneItem == null || twoItem == null || fiveItem == null || TextUtils.isEmpty(firstName) || TextUtils.isEmpty(secondName) ||  TextUtils.isEmpty(thirdName)) {
            return null;
        }
        LinearLayout cardView = createCardLayout();
        getStyler().createCard(cardView, FaceCardType.three_head, FaceCardColor.blue);
        // Only the statusType 1 and 2 values become rates. The statusType 5 item contributes just
        // a head image.
        int firstRate = RelationReporter.clampToMax99(oneItem.value);
        int secondRate =  RelationReporter.clampToMax99(twoItem.value);
        String firstRatePer = firstRate + "%";
        String secondRatePer = secondRate + "%";

        ThreeHeadCard three_head = (ThreeHeadCard) getStyler().getCard();
        three_head.setTitle(getContext().getString(R.string.str_face_card_wording_s_3));

        // The subtitle quotes only the first rate.
        three_head.setSubTitle(getContext().getString(R.string.str_face_card_wording_s_3_1, firstRate));
        // Head order is fiveItem's cover first, then oneItem's, then twoItem's.
        three_head.loadHeadImages(thirdName, firstName, secondName);
        three_head.setRates(firstRatePer, secondRatePer);
        // The ring is shown when the first rate is higher and hidden when the second is. For
        // example, 80 against 65 shows it. When the rates are equal, neither call is made, so the
        // ring keeps whatever state createCard left.
        if (secondRate != firstRate) {
            if (secondRate > firstRate) {
                three_head.setKingRingVisible(false);
            } else {
                three_head.setKingRingVisible(true);
            }
        }

        return cardView;
    }

    /**
     * Sample card with a fixed title, subtitle and bundled model images. It reads none of the
     * prepare() fields.
     */
    protected View buildIntroView() {
        LinearLayout cardView = createCardLayout();
        getStyler().createCard(cardView, FaceCardType.three_head, FaceCardColor.blue);

        ThreeHeadCard three_head = (ThreeHeadCard) getStyler().getCard();

        three_head.setTitle(getContext().getString(R.string.str_face_introduce_title_1));
        three_head.setSubTitle(getContext().getString(R.string.str_face_introduce_sub_title_1));
        three_head.setHeadImages(R.mipmap.img_model_baby_1, R.mipmap.img_model_man, R.mipmap.img_model_women);
        three_head.setKingRingVisible(true);
        return cardView;
    }

    protected View buildShareView() {
        // Builds a separate view instead of reusing contentView, so showing share_layout here
        // leaves the result view unchanged. Returns null whenever buildContentView does.
        View view = buildContentView();
        if (view != null) {
            View shareLayout = view.findViewById(R.id.share_layout);
            shareLayout.setVisibility(View.VISIBLE);
            return view;


        }
        return null;

    }
}
