/*
 * Presents privilege packs as a three-column grid of tab-like labels, one per pack, with the label
 * at the selected index drawn in a different background and text color. setPacks builds a new
 * PackAdapter over the given list, resets the selection to the first pack and passes item clicks
 * straight to the caller's listener. setSelectedIndex then changes the highlight by asking the
 * adapter to redraw. The adapter reads selectedIndex and the color and background fields from the
 * enclosing view each time it binds a cell, so a selection change shows on the next redraw.
 */
package com.tencent.ep.vipui.impl.privilegenew;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.gallerymanager.util.DensityUtil;
import com.tencent.ep.vipui.res.ColorIds;
import com.tencent.ep.vipui.res.VipDrawableIds;
import com.tencent.ep.vipui.api.SkinManager;
import com.tencent.ep.vip.api.privilegenew.PrivilegePack;
import vip.pay.WelfareGridView;

import java.util.ArrayList;
import java.util.List;

public class PrivilegeNavView extends FrameLayout {
    protected Context context;
    private static final String TAG = "VIP-" + PrivilegeNavView.class.getSimpleName();
    private WelfareGridView gridView;
    private PackAdapter adapter;
    /**
     * Position drawn as selected; it is compared directly against adapter positions, with no range
     * check.
     */
    private int selectedIndex = 0;
    private String selectedTextColor = "#FFFFDCA1";
    private String unselectedTextColor = "#80000000";
    /**
     * Drawable resource ids, resolved through SkinManager's context when each cell is bound.
     */
    private int selectedBackgroundRes = VipDrawableIds.epvip_privilege_nav_bg_selected;
    private int unselectedBackgroundRes = VipDrawableIds.epvip_tab_tv_bg_unselected;

    public PrivilegeNavView(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        this.context = context;
        gridView = new WelfareGridView(this.context);
        // A fully transparent selector, so pressed or focused cells show no grid highlight; the
        // adapter draws the selection instead.
        gridView.setSelector(new ColorDrawable(Color.parseColor("#00000000")));
        gridView.setNumColumns(3);
        gridView.setCacheColorHint(SkinManager.getInstance().getContext().getResources().getColor(ColorIds.epvip_transparent));
        FrameLayout.LayoutParams gridViewParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        gridViewParams.bottomMargin = DensityUtil.dip2px(this.context, 16);
        gridViewParams.topMargin = DensityUtil.dip2px(this.context, 16);
        gridViewParams.leftMargin = DensityUtil.dip2px(this.context, 10);
        gridViewParams.rightMargin = DensityUtil.dip2px(this.context, 10);
        this.addView(gridView, gridViewParams);
    }

    /**
     * setPacks must have run first, since adapter is created there. This method only redraws; the
     * click listener is not called.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Replaces any previous adapter and always resets the selection to 0. The listener receives
     * grid positions, which index into packList.
     */
    public void setPacks(List<PrivilegePack> packList, AdapterView.OnItemClickListener listener) {
        this.selectedIndex = 0;

        adapter = new PackAdapter(context, packList);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(listener);
    }

    public PrivilegeNavView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public PrivilegeNavView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public class PackAdapter extends BaseAdapter {
        /**
         * The constructor overwrites this with the caller's list itself rather than a copy, so
         * later changes to that list appear after notifyDataSetChanged.
         */
        private List<PrivilegePack> packs = new ArrayList();

        public PackAdapter(Context context, List<PrivilegePack> packList) {
            packs = packList;
        }

        @Override
        public int getCount() {
            return packs.size();
        }

        /**
         * Returns no item and no id, so listeners must map positions back to the pack list
         * themselves.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder mholder;
            // A new cell is built once and tagged with a ViewHolder; a recycled cell gets its
            // label from that tag.
            if (convertView == null) {
                convertView = new LinearLayout(context);
                convertView.setPadding(0, DensityUtil.dip2px(context, 6f), 0, DensityUtil.dip2px(context, 6f));
                LinearLayout contentView = (LinearLayout) convertView;
                contentView.setGravity(Gravity.CENTER);
                TextView textView = new TextView(context);
                textView.setGravity(Gravity.CENTER);
                textView.setTextSize(14);
                textView.setText(packs.get(position).title);
                textView.setBackgroundDrawable(SkinManager.getInstance().getContext().getResources().getDrawable(selectedIndex == position ? selectedBackgroundRes : unselectedBackgroundRes));
                textView.setTextColor(Color.parseColor(selectedIndex == position ? selectedTextColor : unselectedTextColor));
                textView.setPadding(DensityUtil.dip2px(context, 10f), DensityUtil.dip2px(context, 4f), DensityUtil.dip2px(context, 10f), DensityUtil.dip2px(context, 4f));
                // Each label is fixed at 104dp by 28dp and sits inside 6dp of vertical cell
                // padding.
                textView.setWidth(DensityUtil.dip2px(context, 104f));
                textView.setHeight(DensityUtil.dip2px(context, 28f));

                contentView.addView(textView);
                mholder = new ViewHolder();
                mholder.label = textView;
                convertView.setTag(mholder);
            } else {
                mholder = (ViewHolder) convertView.getTag();
            }
            // Rebinds text, background and color for both new and recycled cells, because a
            // recycled cell still carries the state of the position it last showed.
            mholder.label.setText(packs.get(position).title);
            mholder.label.setBackgroundDrawable(SkinManager.getInstance().getContext().getResources().getDrawable(selectedIndex == position ? selectedBackgroundRes : unselectedBackgroundRes));
            mholder.label.setTextColor(Color.parseColor(selectedIndex == position ? selectedTextColor : unselectedTextColor));

            return convertView;
        }

    }

    /**
     * Holds the cell's label so a recycled cell can be rebound without searching its children;
     * stored as the cell's tag.
     */
    public final class ViewHolder {
        public TextView label;
    }
}
