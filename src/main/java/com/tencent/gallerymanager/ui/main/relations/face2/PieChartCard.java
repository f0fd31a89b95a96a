/*
 * Builds the white pie-chart result card that splits the photo counts of a CompetitionGroup's
 * items into spouse, child, parent, friend and self buckets, plus a sample intro chart and a share
 * copy. prepare() fills chartItems and ownerName from the group and from RelationGroupManager's
 * clusters. buildContentView turns chartItems into pie slices and titles the card from the largest
 * entry. buildIntroView also writes into chartItems, replacing prepared data with sample entries,
 * so prepare() has to run after it and before a result or share view is built. Each getter caches
 * a non-null view.
 */
package com.tencent.gallerymanager.ui.main.relations.face2;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import app.storage.FileUtil;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.business.facecluster.ClusterItem;
import com.tencent.gallerymanager.ui.main.relations.face.FaceCardFactory.FaceCardColor;
import com.tencent.gallerymanager.ui.main.relations.face.FaceCardFactory.FaceCardType;
import com.tencent.gallerymanager.ui.main.relations.groups.CompetitionGroup;
import com.tencent.gallerymanager.ui.main.relations.groups.CompetitionGroup.CompetitionItem;
import com.tencent.gallerymanager.ui.main.relations.groups.RelationGroupManager;
import com.tencent.gallerymanager.ui.main.yearreport.PicChart.PieSlice;

import java.util.ArrayList;

/**
 * 类说明	： 结果卡片的显示控制
 */

public class PieChartCard extends BaseCard {
    private View introView;
    private View contentView;
    private View shareView;


    /**
     * Holds one entry per non-empty bucket, so prepare() adds at most five. buildIntroView fills
     * it with four sample entries instead.
     */
    private ArrayList<ChartItem> chartItems;
    /**
     * Cover path of the first cluster of the statusType 1 type. It is shown as the chart's head
     * image, and prepare() requires it to exist on disk.
     */
    private String ownerName = null;

    /**
     * Three parallel palettes indexed by slice position modulo 5. Slot i of each array belongs to
     * the same slice, so all three must keep the same length.
     */
    private String[] barColors = new String[]{"#FBE601", "#FF9800", "#3894FF", "#2375DA", "#1DAF13"};
    private String[] lightColors = new String[]{"#FFEEB2", "#FFB973", "#C3DEFF", "#BDD5F3", "#BBE7B8"};
    private String[] darkColors = new String[]{"#B7A91F", "#B7A91F", "#579AE7", "#579AE7", "#6FA139"};

    public PieChartCard() {
        super(1);
        chartItems = new ArrayList<>(5);
    }

    public PieChartCard(CompetitionGroup relationInfo) {
        super(1, relationInfo);
        chartItems = new ArrayList<>(5);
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
     * Each item's photoCount is added to its bucket only when the first cluster of that statusType
     * has a cover file on disk. statusType 1 maps to self, 2 to spouse, 5 to child, 6 and 7 to
     * friend, and 3 and 4 to parent. Any other type is ignored.
     */
    public boolean prepare() {
        // Clearing first stops repeated calls, or earlier sample data from buildIntroView, from
        // piling up.
        chartItems.clear();
        int childCnt = 0;
        int spouseCnt = 0;
        int parentCnt = 0;
        int friendCnt = 0;
        int selfCnt = 0;
        CompetitionGroup group = getRelationInfo();
        for (CompetitionItem s : group.items) {
            String nameCover = null;
            // Clusters are looked up by the item's statusType, not by its personLabel, and only
            // the first cluster's cover is used.
            ArrayList<ClusterItem> clusters = RelationGroupManager.getInstance().getClustersOfType(s.statusType);

            if (clusters != null && clusters.size() > 0) {
                ClusterItem item = clusters.get(0);
                nameCover = item.coverPath;
            }

            if (s.statusType == 1) {
                // Overwritten for every statusType 1 item, even with null when that type has no
                // cluster, so the last such item decides.
                ownerName = nameCover;
                if (!TextUtils.isEmpty(ownerName) && FileUtil.fileExists(ownerName)) {
                    selfCnt += s.photoCount;
                }
            }
            // 配偶
            else if (s.statusType == 2) {
                if (!TextUtils.isEmpty(nameCover) && FileUtil.fileExists(nameCover)) {
                    spouseCnt += s.photoCount;
                }

            }
            // 子女
            else if (s.statusType == 5) {
                if (!TextUtils.isEmpty(nameCover) && FileUtil.fileExists(nameCover)) {
                    childCnt += s.photoCount;
                }
            }
            else if (s.statusType == 7 || s.statusType == 6) {
                if (!TextUtils.isEmpty(nameCover) && FileUtil.fileExists(nameCover)) {
                    friendCnt += s.photoCount;
                }
            } else {
                if (s.statusType == 4 || s.statusType == 3) {
                    if (!TextUtils.isEmpty(nameCover) && FileUtil.fileExists(nameCover)) {
                        parentCnt += s.photoCount;
                    }
                }
            }
        }
        // 计算总数
        int totalCnt = childCnt + spouseCnt + parentCnt + friendCnt + selfCnt;
        // With no counted photos at all, no chart is built.
        if (totalCnt < 1) {
            return false;
        }
        // 准备数据
        if (spouseCnt > 0) {
            chartItems.add(new ChartItem(getContext().getString(R.string.str_face_card_wording_s_1_3), getContext().getString(R.string.str_face_card_wording_s_1_6),
                    getContext().getString(R.string.str_face_card_wording_s_1_11, totalCnt, this.percentOf(totalCnt, spouseCnt), getContext().getString(R.string.str_face_card_wording_s_1_3)), spouseCnt));
        }
        if (childCnt > 0) {
            chartItems.add(new ChartItem(getContext().getString(R.string.str_face_card_wording_s_1_4), getContext().getString(R.string.str_face_card_wording_s_1_7),
                    getContext().getString(R.string.str_face_card_wording_s_1_11, totalCnt, this.percentOf(totalCnt, childCnt), getContext().getString(R.string.str_face_card_wording_s_1_4)), childCnt));
        }
        if (parentCnt > 0) {
            chartItems.add(new ChartItem(getContext().getString(R.string.str_face_card_wording_s_1_2), getContext().getString(R.string.str_face_card_wording_s_1_8),
                    getContext().getString(R.string.str_face_card_wording_s_1_11, totalCnt, this.percentOf(totalCnt, parentCnt), getContext().getString(R.string.str_face_card_wording_s_1_2)), parentCnt));
        }
        if (friendCnt > 0) {
            chartItems.add(new ChartItem(getContext().getString(R.string.str_face_card_wording_s_1_5), getContext().getString(R.string.str_face_card_wording_s_1_9),
                    getContext().getString(R.string.str_face_card_wording_s_1_11, totalCnt, this.percentOf(totalCnt, friendCnt), getContext().getString(R.string.str_face_card_wording_s_1_5)), friendCnt));
        }
        if (selfCnt > 0) {
            chartItems.add(new ChartItem(getContext().getString(R.string.str_face_card_wording_s_1_1), getContext().getString(R.string.str_face_card_wording_s_1_10),
                    getContext().getString(R.string.str_face_card_wording_s_1_11, totalCnt, this.percentOf(totalCnt, selfCnt), getContext().getString(R.string.str_face_card_wording_s_1_1)), selfCnt));
        }

        // Also requires the owner's cover file. Data without a statusType 1 cover therefore fails
        // even when other buckets have photos.
        return chartItems != null && chartItems.size() > 0 &&
                !TextUtils.isEmpty(ownerName) && FileUtil.fileExists(ownerName);
    }

    protected View buildContentView() {
        if (chartItems == null || chartItems.size() <= 0) {
            return null;
        }
        // 填充数据
        ArrayList<PieSlice> sliceList = new ArrayList<>();
        for (int i = 0; i < chartItems.size(); i++) {
            int index = i % barColors.length;
            // Slice weights are the stored counts, and the label is the entry's title.
            sliceList.add(new PieSlice(Color.parseColor(barColors[index]), Color.parseColor(lightColors[index]), Color.parseColor(darkColors[index]), chartItems.get(i).percent, chartItems.get(i).title));
        }

        LinearLayout cardView = createCardLayout();

        getStyler().createCard(cardView, FaceCardType.pie_char, FaceCardColor.white);
        ChartItem item = null;
        // Picks the entry with the largest count. The <= lets a later entry win a tie; for
        // example, spouse 10 and self 10 picks self.
        for (int i = 0; i < chartItems.size(); i++) {
            if (item == null) {
                item = chartItems.get(i);
            } else if (item.percent <= chartItems.get(i).percent) {
                item = chartItems.get(i);
            }
        }
        if (item != null) {
            com.tencent.gallerymanager.ui.main.relations.face.PieChartCard pie_chart = (com.tencent.gallerymanager.ui.main.relations.face.PieChartCard) getStyler().getCard();

            // The winning entry's subtitle becomes the card title, and its description becomes the
            // card subtitle.
            pie_chart.setTitle(item.subtitle);
            pie_chart.setSubTitle(item.description);
            pie_chart.loadHeadImage(ownerName);
            pie_chart.setChartData(sliceList);
            return cardView;
        } else {
            return null;
        }

    }

    protected View buildIntroView() {
        // 填写示例数数据
        chartItems.clear();
        chartItems.add(new ChartItem(getContext().getString(R.string.str_face_card_wording_s_1_4), getContext().getString(R.string.str_face_card_wording_s_1_7),
                getContext().getString(R.string.str_face_card_wording_s_1_11, 100, this.percentOf(100, 36), getContext().getString(R.string.str_face_card_wording_s_1_4)), 36));
        chartItems.add(new ChartItem(getContext().getString(R.string.str_face_card_wording_s_1_2), getContext().getString(R.string.str_face_card_wording_s_1_8),
                getContext().getString(R.string.str_face_card_wording_s_1_11, 100, this.percentOf(100, 24), getContext().getString(R.string.str_face_card_wording_s_1_2)), 24));
        chartItems.add(new ChartItem(getContext().getString(R.string.str_face_card_wording_s_1_5), getContext().getString(R.string.str_face_card_wording_s_1_9),
                getContext().getString(R.string.str_face_card_wording_s_1_11, 100, this.percentOf(100, 13), getContext().getString(R.string.str_face_card_wording_s_1_5)), 13));
        chartItems.add(new ChartItem(getContext().getString(R.string.str_face_card_wording_s_1_1), getContext().getString(R.string.str_face_card_wording_s_1_10),
                getContext().getString(R.string.str_face_card_wording_s_1_11, 100, this.percentOf(100, 27), getContext().getString(R.string.str_face_card_wording_s_1_1)), 27));

        // 填充数据
        ArrayList<PieSlice> sliceList = new ArrayList<>();
        for (int i = 0; i < chartItems.size(); i++) {
            int index = i % barColors.length;
            // Uses the PieSlice form without a light colour, unlike buildContentView.
            sliceList.add(new PieSlice(Color.parseColor(barColors[index]), Color.parseColor(darkColors[index]), chartItems.get(i).percent, chartItems.get(i).title));
        }

        LinearLayout cardView = createCardLayout();

        getStyler().createCard(cardView, FaceCardType.pie_char, FaceCardColor.white);
        com.tencent.gallerymanager.ui.main.relations.face.PieChartCard pie_chart = (com.tencent.gallerymanager.ui.main.relations.face.PieChartCard) getStyler().getCard();

        pie_chart.setTitle(getContext().getString(R.string.str_face_card_wording_s_1));
        pie_chart.setSubTitle(getContext().getString(R.string.str_face_introduce_sub_title_5));
        pie_chart.setHeadImageResource( R.mipmap.img_model_man);
        pie_chart.setChartData(sliceList);

        return cardView;
    }

    protected View buildShareView() {
        // Builds a fresh content view, so showing share_layout does not alter the cached result
        // view. Returns null when chartItems is empty.
        View view = buildContentView();
        if (view != null) {
            View shareLayout = view.findViewById(R.id.share_layout);
            shareLayout.setVisibility(View.VISIBLE);
            return view;
        }
        return null;
    }


    /**
     * Returns the integer percentage of count in total, truncated. For example, total 7 and count
     * 2 gives 28.57, which is returned as 28, so the shown percentages can add up to less than
     * 100. prepare() only calls it when total is at least 1.
     */
    private int percentOf(int total, int count) {
        return (int) (count / (total * 1.0f) * 100);
    }


    /**
     * title labels the pie slice, subtitle becomes the card title, description becomes its
     * subtitle, and percent is the slice weight. In prepare() that weight is a photo count.
     */
    class ChartItem {
        String title;
        String subtitle;
        String description;
        int percent;

        private ChartItem(String title, String subtitle, String description, int percent) {
            this.title = title;
            this.subtitle = subtitle;
            this.description = description;
            this.percent = percent;
        }
    }
}
