/*
 * Abstract base for the face-relation cards. It holds a numeric card type, an optional
 * CompetitionGroup, its own FaceCardFactory and the time the card was created. Each subclass
 * supplies an intro view, a result view and a share view. Subclasses inflate their frame through
 * createCardLayout and style it with getStyler.
 */
package com.tencent.gallerymanager.ui.main.relations.face2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.main.relations.groups.CompetitionGroup;
import com.tencent.gallerymanager.ui.main.relations.face.FaceCardFactory;

import common.foundation.platform.app.base.context.AppContextHolder;

public abstract class BaseCard {

    private CompetitionGroup relationInfo;

    private int cardType;
    private FaceCardFactory styler;
    /** When the card was built; cards sort by it (RelationComputeResultActivity.ByTimeComparator). */
    private final long time = System.currentTimeMillis();

    public BaseCard(int cardType) {
        this.cardType = cardType;
        styler = new FaceCardFactory();
    }

    /**
     * Only this constructor sets relationInfo; with the other one getRelationInfo returns null.
     */
    public BaseCard(int cardType,CompetitionGroup relationInfo) {
        this.cardType = cardType;
        this.relationInfo = relationInfo;
        styler = new FaceCardFactory();
    }

    public abstract View getIntroView();

    public abstract View getShareView();

    /**
     * Inflates with no parent and attachToRoot false, so the caller must add the frame to a
     * container. The drawing cache is enabled so the frame can be rendered to a bitmap.
     */
    protected LinearLayout createCardLayout() {
        LinearLayout card = (LinearLayout) LayoutInflater.from(AppContextHolder.appContext).inflate(R.layout.view_face_frame, null, false);
        card.setDrawingCacheEnabled(true);
        return card;
    }

    public abstract View getResultView();

    /**
     * Returns 0 unless a subclass overrides it, as FamilyTreeCard does.
     */
    public int getFaceCount() {
        return 0;
    }

    public long getTime() {
        return time;
    }

    public int getCardType() {
        return cardType;
    }

    protected Context getContext() {
        return AppContextHolder.appContext;
    }

    protected FaceCardFactory getStyler() {
        return styler;
    }

    public CompetitionGroup getRelationInfo() {
        return relationInfo;
    }
}
