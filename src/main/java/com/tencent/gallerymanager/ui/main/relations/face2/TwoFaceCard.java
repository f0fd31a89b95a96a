/*
 * Builds a two-person card that shows two cover images and a percentage taken from a
 * CompetitionGroup, plus a fixed intro card with two model images. loadFaces gathers cover paths
 * for the group's items into names. The result and share views need at least two items and two
 * paths, and return null otherwise. Each getter builds its view once and caches it.
 */
package com.tencent.gallerymanager.ui.main.relations.face2;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.business.facecluster.ClusterItem;
import com.tencent.gallerymanager.ui.main.relations.groups.CompetitionGroup;
import com.tencent.gallerymanager.ui.main.relations.groups.RelationGroupManager;
import com.tencent.gallerymanager.ui.main.relations.groups.RelationReporter;
import com.tencent.gallerymanager.ui.main.relations.face.FaceCardFactory;
import com.tencent.gallerymanager.ui.main.relations.face.TwoHeadCard;
import com.tencent.gallerymanager.util.NumberUtils;

import app.storage.FileUtil;

import java.util.ArrayList;

public class TwoFaceCard extends BaseCard {

    private View shareView;
    private View resultView;
    private View introView;

    /**
     * One of these four strings is picked at random on each result build and placed into the
     * subtitle.
     */
    private int[] wordingIds = new int[]{R.string.str_face_card_wording_s_2_2, R.string.str_face_card_wording_s_2_3, R.string.str_face_card_wording_s_2_4, R.string.str_face_card_wording_s_2_5};

    /**
     * Holds the cover file paths gathered by loadFaces; only the first two are shown.
     */
    ArrayList<String> names;
    ArrayList<CompetitionGroup.CompetitionItem> members;

    public TwoFaceCard(CompetitionGroup relationInfo) {
        super(2,relationInfo);
    }

    public TwoFaceCard() {
        super(2);
    }

    @Override
    public View getIntroView() {
        if (null == introView) introView = buildIntroView();
        return introView;
    }

    @Override
    public View getShareView() {
        if (null == shareView) shareView = buildShareView();
        return shareView;
    }

    @Override
    public View getResultView() {
        if (null == resultView) resultView = buildResultView();
        return resultView;
    }

    /**
     * Returns true at once when both lists already hold at least two entries. Needs the constructor taking a
     * CompetitionGroup, since getRelationInfo is dereferenced. True only with at least two members
     * and two existing cover paths.
     */
    public boolean loadFaces() {
        if (null != members && members.size() > 1 && null != names && names.size() > 1)
            return true;


        if (names == null) names = new ArrayList<>();
        // Cleared before reloading so that paths from an earlier call are not counted twice.
        names.clear();

        members = getRelationInfo().items;
        if (null == members || members.size() <= 0) return false;
        // Each item's clusters are fetched by statusType and matched on personLabel. Every match
        // with an existing cover adds one path, so the paths follow item order.
        for (CompetitionGroup.CompetitionItem member : members) {
            ArrayList<ClusterItem> coverItems =
                    RelationGroupManager.getInstance().getClustersOfType(member.statusType);

            for (ClusterItem coverItem : coverItems) {
                if (coverItem.itemId == member.personLabel) {
                    String coverPath = coverItem.coverPath;
                    if (!TextUtils.isEmpty(coverPath) && FileUtil.fileExists(coverPath)) {
                        names.add(coverPath);
                    }
                }
            }
        }

        return members != null && members.size() > 1 && names != null && names.size() > 1;
    }


    protected View buildResultView() {
        if (null == members || members.size() <= 1) return null;
        if (names == null || names.size() <= 1) return null;
        LinearLayout card = createCardLayout();
        getStyler().createCard(card, FaceCardFactory.FaceCardType.two_head, FaceCardFactory.FaceCardColor.red);
        TwoHeadCard cs = (TwoHeadCard) getStyler().getCard();

        // The index is drawn by NumberUtils.randomInt with bounds 0 and 3. The share view calls
        // buildResultView again, so the result and share views may show different subtitles.
        String faceType = getContext().getString(wordingIds[NumberUtils.randomInt(0, wordingIds.length - 1)]);
        cs.setSubTitle(getContext().getString(R.string.str_face_card_wording_s_2_1, faceType));
        cs.setTitle(getContext().getString(R.string.str_face_card_wording_s_2));
        // The rate is the first item's value passed through RelationReporter.clampToMax99, with a
        // percent sign appended.
        cs.setRate(String.valueOf(RelationReporter.clampToMax99(members.get(0).value))+"%");

        cs.loadHeadImages(names.get(0), names.get(1));
        return card;
    }


    protected View buildIntroView() {
        LinearLayout card = createCardLayout();

        getStyler().createCard(card, FaceCardFactory.FaceCardType.two_head, FaceCardFactory.FaceCardColor.red);

        TwoHeadCard cs = (TwoHeadCard) getStyler().getCard();
        cs.setTitle(getContext().getString(R.string.str_face_introduce_title_2));
        cs.setSubTitle(getContext().getString(R.string.str_face_introduce_sub_title_2));
        cs.setHeadImages(R.mipmap.img_model_man, R.mipmap.img_model_women);

        return card;
    }

    /**
     * Builds a new result view rather than the cached one and makes its share_layout visible.
     * Returns null when the data checks fail.
     */
    protected View buildShareView() {
        View view = buildResultView();
        if (null == view) return view;
        else {
            view.findViewById(R.id.share_layout).setVisibility(View.VISIBLE);
            return view;
        }
    }

}
