/*
 * A settings-row view that inflates view_single_line_extra into itself and fills an icon, main
 * text, extra text and optional VIP badge from styleable attributes. Child views are found through
 * findCachedView, a lazily built map from id to view, so repeated setter calls skip tree searches.
 * The five-argument constructor decodes a mask the way Kotlin default arguments do.
 */
package com.tencent.gallerymanager.ui.main.more;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.StyleableAttrs;
import com.tencent.gallerymanager.ViewIds;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.HashMap;

public final class OneLineWithExtraView extends FrameLayout {
    /**
     * Mask 6 is 2 | 4, so both attrs and defStyleAttr take their defaults, null and 0.
     */
    public OneLineWithExtraView(Context context) {
        this(context, null, 0, 6, null);
    }

    /**
     * Mask 4 defaults only defStyleAttr to 0, so the given attrs are kept.
     */
    public OneLineWithExtraView(Context context, AttributeSet attrs) {
        this(context, attrs, 0, 4, null);
    }

    /**
     * The map is created on first use. On a miss the findViewById result is stored, even when it
     * is null. A null entry reads back as a miss, so that id is searched again on the next call.
     */
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View)this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    public OneLineWithExtraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View.inflate(context, R.layout.view_single_line_extra, this);
        // The attribute indices 2, 3, 1 and 0 follow the order of the styleable array. -1 marks an
        // attribute that is not set, which leaves the layout's own content. The ints are read
        // before recycle, so using them afterwards is fine.
        TypedArray attributes = context.obtainStyledAttributes(attrs, StyleableAttrs.OneLineWithExtraView, defStyleAttr, 0);
        int iconRes = attributes.getResourceId(2, -1);
        int mainTextRes = attributes.getResourceId(3, -1);
        int extraTextRes = attributes.getResourceId(1, -1);
        int vipIconRes = attributes.getResourceId(0, -1);
        attributes.recycle();
        if (iconRes != -1) {
            ((ImageView)this.findCachedView(ViewIds.iv_sle_icon)).setImageResource(iconRes);
        }

        if (mainTextRes != -1) {
            ((TextView)this.findCachedView(ViewIds.tv_sle_main)).setText(mainTextRes);
        }

        if (extraTextRes != -1) {
            ((TextView)this.findCachedView(ViewIds.tv_sle_extra)).setText(extraTextRes);
        }

        // The badge is made visible only when a VIP icon attribute is supplied; otherwise it keeps
        // the layout's visibility.
        if (vipIconRes != -1) {
            int vipId = ViewIds.iv_sle_vip;
            ImageView vipView = (ImageView)this.findCachedView(vipId);
            vipView.setVisibility(View.VISIBLE);
            ((ImageView)this.findCachedView(vipId)).setImageResource(vipIconRes);
        }

    }

    // Bits in mask select the default values for attrs (2) and defStyleAttr (4)
    public OneLineWithExtraView(Context context, AttributeSet attrs, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
        // For example, mask 6 with attrs X and style 5 becomes (null, 0), and mask 0 passes (X, 5)
        // through unchanged.
        this(context, (mask & 2) != 0 ? null : attrs, (mask & 4) != 0 ? 0 : defStyleAttr);
    }


    public final void setExtra(@StringRes int res) {
        ((TextView)this.findCachedView(ViewIds.tv_sle_extra)).setText(res);
    }

    public final void setExtra(String string) {
        TextView extraView = (TextView)this.findCachedView(ViewIds.tv_sle_extra);
        extraView.setText(string);
    }

    public final void setExtraTextColor(int color) {
        ((TextView)this.findCachedView(ViewIds.tv_sle_extra)).setTextColor(color);
    }

    /**
     * Both showVip and showSvip make the badge visible and only swap its image; nothing in this
     * class hides it again.
     */
    public final void showVip() {
        int vipId = ViewIds.iv_sle_vip;
        ImageView vipView = (ImageView)this.findCachedView(vipId);
        vipView.setVisibility(View.VISIBLE);
        ((ImageView)this.findCachedView(vipId)).setImageResource(R.mipmap.icon_vip);
    }

    public final void showSvip() {
        int vipId = ViewIds.iv_sle_vip;
        ImageView vipView = (ImageView)this.findCachedView(vipId);
        vipView.setVisibility(View.VISIBLE);
        ((ImageView)this.findCachedView(vipId)).setImageResource(R.mipmap.icon_svip);
    }

    /**
     * Raw map keyed by boxed int ids. It stays null until the first findCachedView call.
     */
    private HashMap viewCache;
}
