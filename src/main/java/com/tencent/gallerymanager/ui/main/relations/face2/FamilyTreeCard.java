/*
 * Builds a family-tree intro card of up to seven circular avatars placed over a background. The
 * constructor runs loadMembers, which takes members from RelationReporter's relation results and
 * then fills open slots from face clusters that are not yet used. It sorts the members by relation
 * type and sums their face counts. getIntroView inflates the layout once, finds the seven slot
 * views, scales their positions by the screen width and loads each member's cover into its slot.
 */
package com.tencent.gallerymanager.ui.main.relations.face2;

import BELVELIA.RelationResult;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.business.facecluster.ClusterItem;
import com.tencent.gallerymanager.business.facecluster.FaceClusterFacade;
import com.tencent.gallerymanager.business.facecluster.OneFaceClusterInfo;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.ui.main.relations.groups.RelationReporter;
import com.tencent.gallerymanager.ui.view.CircleImageView;
import com.tencent.gallerymanager.util.ScreenUtils;

import common.foundation.platform.app.base.context.AppContextHolder;
import app.storage.FileUtil;

import java.io.Serializable;
import com.tencent.gallerymanager.util.NumberUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 家庭树状图
 */
public class FamilyTreeCard extends BaseCard {
    // Positions and sizes in design units of a 360-wide screen
    private static final double[] topOffsets = {141.5, 150.5, 35, 0, 247.5, 333.5, 277.5};
    /**
     * Index i in each table belongs to slot i in bindViews: 0 me, 1 lover, 2 dad, 3 mum, 4 to 6
     * babies.
     */
    private static final double[] leftOffsets = {120.5, 273, 37, 215.5, 20.5, 150.5, 240};
    private static final double[] avatarSizes = {120, 65, 90, 90, 90, 65, 90};

    private ArrayList<Member> members = new ArrayList<>();
    private View[] frameViews;
    private CircleImageView[] avatarViews;
    private TextView[] nameViews;
    private View backgroundView;

    private View rootView;

    private int screenWidth;

    /**
     * Sum of the face counts of every cluster added as a member, returned by getFaceCount.
     */
    private int faceCount = 0;

    public FamilyTreeCard() {
        super(6);

        // The boolean result is discarded here, but members and faceCount are filled before any
        // view is built.
        loadMembers();
    }

    /**
     * Slot i gets member i. Members beyond the seven slots are dropped, and slots past the end of
     * the list keep what the layout shows. Every name label is hidden.
     */
    private void bindMembers(ArrayList<Member> members) {
        if (members == null || members.size() <= 0) return;
        int size = members.size();
        if (size > avatarViews.length) size = avatarViews.length;
        for (int i = 0; i < size; i++) {
            Member member = members.get(i);
            if (member == null) {
                avatarViews[i].setImageResource(R.mipmap.bg_head_small);
            } else {
                Glide.with(avatarViews[i]).asDrawable().load(member.avatarPath).into(avatarViews[i]);
            }
        }
        for (TextView textView : nameViews) {
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * Must run before layoutViews and bindMembers, which read screenWidth and the three arrays set
     * here.
     */
    private View bindViews(View card) {
        screenWidth = ScreenUtils.getScreenWidth(AppContextHolder.appContext);

        avatarViews = new CircleImageView[7];
        nameViews = new TextView[7];
        frameViews = new View[7];

        backgroundView = card.findViewById(R.id.iv_bgn);
        avatarViews[0] = card.findViewById(R.id.iv_me);
        avatarViews[1] = card.findViewById(R.id.iv_lover);
        avatarViews[2] = card.findViewById(R.id.iv_dad);
        avatarViews[3] = card.findViewById(R.id.iv_mum);
        avatarViews[4] = card.findViewById(R.id.iv_baby1);
        avatarViews[5] = card.findViewById(R.id.iv_baby2);
        avatarViews[6] = card.findViewById(R.id.iv_baby3);

        nameViews[0] = card.findViewById(R.id.tv_me);
        nameViews[1] = card.findViewById(R.id.tv_lover);
        nameViews[2] = card.findViewById(R.id.tv_dad);
        nameViews[3] = card.findViewById(R.id.tv_mum);
        nameViews[4] = card.findViewById(R.id.tv_baby1);
        nameViews[5] = card.findViewById(R.id.tv_baby2);
        nameViews[6] = card.findViewById(R.id.tv_baby3);

        frameViews[0] = card.findViewById(R.id.rl_me);
        frameViews[1] = card.findViewById(R.id.rl_lover);
        frameViews[2] = card.findViewById(R.id.rl_dad);
        frameViews[3] = card.findViewById(R.id.rl_mum);
        frameViews[4] = card.findViewById(R.id.rl_baby1);
        frameViews[5] = card.findViewById(R.id.rl_baby2);
        frameViews[6] = card.findViewById(R.id.rl_baby3);

        return card;
    }

    /**
     * Each design value v becomes (int)(v / 360 * screenWidth). With a width of 1080, slot 0 gets
     * topMargin 424 (424.5 truncated), leftMargin 361 and a 360 by 360 avatar. The frame's height
     * is left to the layout.
     */
    private void layoutViews() {
        for (int i = 0; i < 7; i++) {
            RelativeLayout.LayoutParams frameLayoutParams = (RelativeLayout.LayoutParams) frameViews[i].getLayoutParams();
            frameLayoutParams.topMargin = (int) ((topOffsets[i] / 360.0) * screenWidth);
            frameLayoutParams.leftMargin = (int) ((leftOffsets[i] / 360.0) * screenWidth);
            frameLayoutParams.width = (int) (avatarSizes[i] / 360.0 * screenWidth);

            RelativeLayout.LayoutParams avatarLayoutParams = (RelativeLayout.LayoutParams) avatarViews[i].getLayoutParams();
            avatarLayoutParams.width = (int) (avatarSizes[i] / 360.0 * screenWidth);
            avatarLayoutParams.height = (int) (avatarSizes[i] / 360.0 * screenWidth);
        }

        // These fractions equal 49.5, 83, 236.5 and 318.5 design units out of 360. On a 1080-wide
        // screen they give roughly 148, 249, 709 and 955.
        RelativeLayout.LayoutParams backLayoutParams = (RelativeLayout.LayoutParams) backgroundView.getLayoutParams();
        backLayoutParams.topMargin = (int) (0.1375 * screenWidth);
        backLayoutParams.leftMargin = (int) (0.23055555555555557 * screenWidth);
        backLayoutParams.width = (int) (0.6569444444444444 * screenWidth);
        backLayoutParams.height = (int) (0.8847222222222222 * screenWidth);
    }

    @Override
    public View getIntroView() {
        // Members are read only at build time, so later calls to loadMembers do not change a view
        // that is already built.
        if (null == rootView) rootView = buildIntroView();
        return rootView;
    }

    @Override
    public View getResultView() {
        return null;
    }

    @Override
    public View getShareView() {
        return null;
    }

    @Override
    public int getFaceCount() {
        return faceCount;
    }

    /**
     * Does nothing unless there are at least three relation results. Calling it again appends to
     * members and adds to faceCount a second time.
     */
    public boolean loadMembers() {
        ArrayList<RelationResult> relationResults = RelationReporter.getRelationResults();
        if (null != relationResults && relationResults.size() >= 3) {

            HashSet<Integer> ignoredIds = new HashSet<>(relationResults.size());
            for (RelationResult result : relationResults) {
                // The label is parsed as a cluster id, defaulting to -1. A result is kept only if
                // its cover file exists, and its cluster id is recorded so the fill step below
                // skips that cluster.
                ClusterItem coverItem = FaceClusterFacade.getInstance().getCoverItem(NumberUtils.parseIntOrDefault(result.label, -1));
                if (null != coverItem) {
                    String coverPath = coverItem.coverPath;
                    if (!TextUtils.isEmpty(coverPath) && FileUtil.fileExists(coverPath)) {
                        Member member = new Member();
                        member.relationType = result.relationType;
                        member.avatarPath = coverPath;
                        members.add(member);
                        faceCount += FaceClusterFacade.getInstance().getFaceCount(coverItem.itemId);
                        ignoredIds.add(coverItem.itemId);
                    }
                }
            }

            // Copies each unused cluster's face set and sorts the copies by ascending size. It
            // then tries the first 7 - members.size() sets. For example, with 4 members and 10
            // spare clusters, 3 sets are tried. A set without a valid cover adds nothing and is
            // not replaced by another.
            if (members.size() < 7) {
                ArrayList<HashSet> temps = new ArrayList<>();
                ConcurrentHashMap<Integer, CopyOnWriteArraySet<OneFaceClusterInfo>> faceInfoMap = FaceClusterFacade
                        .getInstance().getFaceInfoMap();
                if (null != faceInfoMap) {
                    for (int clusterId : faceInfoMap.keySet()) {
                        if (!ignoredIds.contains(clusterId)) {
                            temps.add(new HashSet<OneFaceClusterInfo>(faceInfoMap.get(clusterId)));
                        }
                    }
                    if (temps.size() > 0) {
                        Collections.sort(temps, new ClusterSizeComparator());
                        int max = Math.min(7 - members.size(), temps.size());
                        for (int i = 0; i < max; i++) {
                            HashSet<OneFaceClusterInfo> temp = temps.get(i);
                            if (null != temp && temp.size() > 0) {
                                Iterator<OneFaceClusterInfo> it = temp.iterator();
                                // Only the first face from HashSet iteration is used, and break
                                // ends the loop whether or not a member was added. The cover's
                                // flag becomes the relation type.
                                while (it.hasNext()) {
                                    //选一个
                                    OneFaceClusterInfo member = it.next();
                                    ClusterItem coverItem = FaceClusterFacade.getInstance().getCoverItem
                                            (member.clusterId);
                                    Member holder = new Member();
                                    String coverPath = null == coverItem ? null : coverItem.coverPath;
                                    if (!TextUtils.isEmpty(coverPath) && FileUtil.fileExists(coverPath)) {
                                        holder.avatarPath = coverPath;
                                        holder.relationType = coverItem.flag;
                                        faceCount += FaceClusterFacade.getInstance().getFaceCount(coverItem
                                                .itemId);
                                        members.add(holder);
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
        // Nonzero relation types come first in ascending order, so the lowest type takes slot 0.
        if (members != null) Collections.sort(members, new RelationComparator());
        boolean check = members != null && members.size() >= 3;
        if (check) ReportFacade.addItem(82339);
        else ReportFacade.addItem(82340);
        return check;
    }

    /**
     * Order matters: the views must be found before layoutViews sizes them and before bindMembers
     * loads images into them.
     */
    protected View buildIntroView() {
        RelativeLayout card = inflateLayout();
        bindViews(card);
        layoutViews();
        bindMembers(members);
        return card;
    }

    protected RelativeLayout inflateLayout() {
        RelativeLayout view = (RelativeLayout) LayoutInflater.from(AppContextHolder.appContext).inflate(R
                .layout.holder_family_tree_head, null, false);
        view.setDrawingCacheEnabled(true);
        return view;
    }

    static class ClusterSizeComparator implements Comparator<HashSet>, Serializable {

        @Override
        public int compare(HashSet lhs, HashSet rhs) {
            if (lhs.size() < rhs.size()) {
                return -1;
            }
            if (lhs.size() > rhs.size()) {
                return 1;
            }
            return 0;
        }
    }

    static class Member {
        int relationType;
        String avatarPath;
    }

    /**
     * Example: types [0, 3, 1] sort to [1, 3, 0]. Zero types compare equal and keep their order,
     * because Collections.sort is stable.
     */
    static class RelationComparator implements Comparator<Member>, Serializable {

        @Override
        public int compare(Member lhs, Member rhs) {
            if (rhs.relationType == 0 && lhs.relationType != 0) {
                return -1;
            }
            if (rhs.relationType != 0 && lhs.relationType == 0) {
                return 1;
            }
            if (rhs.relationType != 0 && lhs.relationType != 0) {
                return Integer.compare(lhs.relationType, rhs.relationType);
            }
            return 0;
        }
    }
}
