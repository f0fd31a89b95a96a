/*
 * Builds a card that ranks several people by a value taken from a CompetitionGroup, plus a fixed
 * intro card with model images. loadFaces matches each group item to a cluster holder by
 * personLabel and keeps the entries whose cover file exists. The result and share views are built
 * from that list, so loadFaces has to succeed first. Each getter builds its view once and caches
 * it.
 */
package com.tencent.gallerymanager.ui.main.relations.face2;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.main.relations.groups.ClusterHolder;
import com.tencent.gallerymanager.ui.main.relations.groups.CompetitionGroup;
import com.tencent.gallerymanager.ui.main.relations.groups.RelationGroupManager;
import com.tencent.gallerymanager.ui.main.relations.face.FaceCardFactory;
import com.tencent.gallerymanager.ui.main.relations.face.FiveHeadCard;

import app.storage.FileUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class FiveFaceCard extends BaseCard {

    private View shareView;
    private View resultView;
    private View introView;

    /**
     * rank holds the item's value and orders the entries. title is that value followed by a string
     * resource.
     */
    class FaceEntry {
        int rank;
        String title;
        String avatarPath;
    }

    private ArrayList<FaceEntry> faces;

    public FiveFaceCard(CompetitionGroup relationInfo) {
        super(5,relationInfo);
    }

    public FiveFaceCard() {
        super(5);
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
     * Returns true at once if faces already holds any entry, even a single one. Otherwise it
     * returns true only when at least two entries were found. Without a CompetitionGroup it
     * returns false and leaves faces null.
     */
    public boolean loadFaces() {
        if (faces != null && faces.size() > 0) return true;

        CompetitionGroup relationInfo = getRelationInfo();
        if (relationInfo == null) return false;

        ArrayList<CompetitionGroup.CompetitionItem> members = relationInfo.items;
        ArrayList<ClusterHolder> totalClusters = RelationGroupManager.getInstance().getClusterWrappers();


        faces = new ArrayList<>(members.size());
        if(totalClusters != null){
            for (CompetitionGroup.CompetitionItem member : members) {
                if (null == member) continue;
                // Every holder is checked, so an item whose personLabel matches several holders
                // adds one entry per match.
                for (ClusterHolder clusterHolder : totalClusters) {
                    if (null == clusterHolder) continue;
                    if (clusterHolder.cluster.itemId == member.personLabel) {
                        FaceEntry entry = new FaceEntry();
                        entry.rank = member.value;
                        entry.title = member.value + getContext().getString(R.string.str_face_card_wording_s_5_2);
                        entry.avatarPath = clusterHolder.cluster.coverPath;
                        if(!TextUtils.isEmpty(entry.avatarPath) && FileUtil.fileExists(entry.avatarPath)){
                            faces.add(entry);
                        }
                    }
                }
            }
        }

        return faces != null && faces.size() > 1;
    }

    protected View buildResultView() {
        // Sorts faces in place by ascending rank, then fills head slot i from entry i.
        if (faces == null || faces.size() <= 1) return null;
        Collections.sort(faces, new RankComparator());

        LinearLayout card = createCardLayout();
        if(card != null){
            getStyler().createCard(card, FaceCardFactory.FaceCardType.five_head, FaceCardFactory.FaceCardColor.yellow);
            FiveHeadCard cs = (FiveHeadCard) getStyler().getCard();

            cs.setTitle(getContext().getString(R.string.str_face_card_wording_s_5));
            cs.setSubTitle(getContext().getString(R.string.str_face_card_wording_s_5_3));

            for (int i = 0; i < faces.size(); i++) {
                FaceEntry entry = faces.get(i);
                cs.setHeadName(i, entry.title);
                cs.loadHeadImage(i, entry.avatarPath);
            }
            return card;
        }
        return null;
    }

    protected View buildIntroView() {
        LinearLayout card = createCardLayout();

        getStyler().createCard(card, FaceCardFactory.FaceCardType.five_head, FaceCardFactory.FaceCardColor.yellow);
        FiveHeadCard cs = (FiveHeadCard) getStyler().getCard();
        cs.setTitle(getContext().getString(R.string.str_face_introduce_title_3));
        cs.setSubTitle(getContext().getString(R.string.str_face_introduce_sub_title_3));
        // Four model images and names fill the first four slots; the fifth slot gets -1 and null.
        cs.setHeadImages(R.mipmap.img_model_women, R.mipmap.img_model_friend_1, R.mipmap.img_model_friend_2, R.mipmap.img_model_friend_3, -1);

        cs.setHeadNames(getContext().getString(R.string.str_face_introduce_sub_title_3_1), getContext().getString(R.string.str_face_introduce_sub_title_3_2),
                getContext().getString(R.string.str_face_introduce_sub_title_3_3), getContext().getString(R.string.str_face_introduce_sub_title_3_4), null);
        return card;
    }

    protected View buildShareView() {
        // Builds a second, separate result view instead of reusing resultView, then makes its
        // share_layout visible.
        View view = buildResultView();
        if(view == null) return null;
        view.findViewById(R.id.share_layout).setVisibility(View.VISIBLE);
        return view;
    }

    static class RankComparator implements Comparator<FaceEntry>, Serializable {

        @Override
        public int compare(FaceEntry lhs, FaceEntry rhs) {
            // Example: entries ranked 5, 2, 9 sort to 2, 5, 9, and equal ranks keep their order.
            int result = lhs.rank - rhs.rank;
            if (result < 0) {
                return -1;
            }
            if (result > 0) {
                return 1;
            }
            return 0;
        }
    }
}
