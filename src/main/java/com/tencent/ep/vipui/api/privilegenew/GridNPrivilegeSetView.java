/*
 * Renders a privilege set as a grid of item cells, choosing the column count from how many rights
 * the set has and showing at most eight. init adds a GridView to the inherited contentLayout with
 * four columns by default. bind validates the rights, adjusts the columns and trims the list, then
 * installs a GridPrivilegeAdapter that builds PrivilegeItemView cells. Taps go to the
 * PrivilegeActionListener with the set and the tapped right.
 */
package com.tencent.ep.vipui.api.privilegenew;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import androidx.annotation.Nullable;

import com.tencent.gallerymanager.util.DisplayUtils;
import com.tencent.ep.vipui.res.ColorIds;
import vip.pay.core.VipManager;

import com.tencent.ep.vip.api.privilegenew.PrivilegeRight;
import com.tencent.ep.vip.api.privilegenew.PrivilegeSet;

import vip.pay.PrivilegeItemView;
import vip.pay.PrivilegeSetView;

import java.util.ArrayList;
import java.util.List;

public class GridNPrivilegeSetView extends PrivilegeSetView {

    private static final String TAG = "VIP-" + GridNPrivilegeSetView.class.getSimpleName();

    /**
     * Constructor context, reused by bind and by the adapter for dp conversion.
     */
    private Context hostContext;

    private GridView gridView;

    public GridNPrivilegeSetView(Context context) {
        super(context);
        init(context);
    }

    public GridNPrivilegeSetView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GridNPrivilegeSetView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        hostContext = context;

        setPadding(DisplayUtils.dip2px(context, 12), 0,DisplayUtils.dip2px(hostContext, 12), 0);

        gridView = new GridView(hostContext);
        gridView.setSelector(new ColorDrawable(Color.parseColor("#00000000")));
        // Four columns is the default, and bind keeps it for sets of four to eight rights.
        gridView.setNumColumns(4);
        gridView.setCacheColorHint(VipManager.getInstance().getAppContext().getResources().getColor(ColorIds.epvip_transparent));

        contentLayout.addView(gridView);

    }

    @Override
    public void bind(final PrivilegeSet set, final PrivilegeActionListener listener) {
        super.bind(set, listener);

        List<PrivilegeRight> rights = set.rights;
        // 检查一下数据的合法性
        if(rights == null || rights.size() < 2){
            // 不合法，隐藏不展示
            setVisibility(View.GONE);
            return;
        }

        // Column choice by count: 2 rights give 2 columns and 3 give 3. Sets of 4 to 8 keep the
        // default 4, so 6 rights make a row of 4 and a row of 2. More than 8 are cut to the first
        // 8, which fill two rows of 4.
        if(set.rights.size() == 2){
            gridView.setNumColumns(2);
        }else if(set.rights.size() == 3){
            gridView.setNumColumns(3);
        }else if(set.rights.size() > 8){
            gridView.setNumColumns(4);
            // subList is a view of the first eight entries, so the cells show the same objects
            // that set.rights holds.
            rights = rights.subList(0, 8);
        }

        GridPrivilegeAdapter adapter = new GridPrivilegeAdapter(hostContext, set, rights);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes set.rights directly. It matches the tapped cell because the
                // adapter shows a prefix of that list.
                listener.onRightClick(set, set.rights.get(position));
            }
        });
    }

    /**
     * Lets a recycled grid cell be rebound without creating a new PrivilegeItemView.
     */
    public final class GridPrivilegeViewHolder {
        public PrivilegeItemView view;
    }

    /**
     * Keeps the whole set as well as the rights shown, because each cell also needs
     * set.itemImageUrl.
     */
    public class GridPrivilegeAdapter extends BaseAdapter {

        private Context context;
        private List<PrivilegeRight> rights = new ArrayList<>();
        private PrivilegeSet set = null;

        public GridPrivilegeAdapter(Context context, PrivilegeSet set, List<PrivilegeRight> rights) {
            this.context = context;
            this.rights = rights;
            this.set = set;
        }

        @Override
        public int getCount() {
            return rights.size();
        }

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
            GridPrivilegeViewHolder holder = null;
            if (convertView == null) {
                PrivilegeItemView itemView = new PrivilegeItemView(context);
                convertView = itemView;
                holder = new GridPrivilegeViewHolder();
                holder.view = itemView;
                convertView.setTag(holder);
            } else {
                // The cast relies on recycled views coming from this adapter, which tags each new
                // cell with its holder.
                holder = (GridPrivilegeViewHolder) convertView.getTag();
            }
            // A fresh config is built on every call, so a recycled cell always gets the 40dp size
            // and the set's item image URL. The config is applied before setRight binds the
            // right's data.
            PrivilegeItemView.ViewConfig viewConfig = new PrivilegeItemView.ViewConfig();
            viewConfig.size = DisplayUtils.dip2px(hostContext, 40);
            viewConfig.imageUrl = set.itemImageUrl;
            holder.view.setViewConfig(viewConfig);
            holder.view.setRight(rights.get(position));

            return convertView;
        }
    }

}
