/*
 * A privilege-set row whose right area is a two-column GridView showing exactly the first four
 * rights of a set as tag views, in a 2 by 2 grid. getRightAreaView creates the grid and stores it
 * in gridView; bind then fills it, so the grid must exist before bind runs. Sets with fewer than
 * four rights hide the whole row. A tap on a cell passes the set and the matching right to the
 * listener.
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

import vip.pay.PrivilegeSetItemView;
import vip.pay.PrivilegeRightTagView;

import java.util.ArrayList;
import java.util.List;

/**
 * 特权集映射--4个网格模式
 */

public class CompareGridFourSetView extends PrivilegeSetItemView{

    private static final String TAG = "VIP-" + CompareGridFourSetView.class.getSimpleName();

    public CompareGridFourSetView(Context context) {
        super(context);
        init(context);
    }

    public CompareGridFourSetView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CompareGridFourSetView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {

    }

    /**
     * Null until getRightAreaView runs; bind dereferences it.
     */
    private GridView gridView;

    @Override
    protected View getRightAreaView() {
        gridView = new GridView(context2);
        //设置右侧距离6dp
        gridView.setPadding(0, 0, DisplayUtils.dp2px(context2, 6), 0);
        gridView.setSelector(new ColorDrawable(Color.parseColor("#00000000")));

        // 2列
        gridView.setNumColumns(2);
        gridView.setCacheColorHint(VipManager.getInstance().getAppContext().getResources().getColor(ColorIds.epvip_transparent));
        return gridView;
    }

    @Override
    public void bind(final PrivilegeSet privilegeSet, final PrivilegeActionListener listener) {
        super.bind(privilegeSet, listener);
        // A null list or fewer than four rights hides the row; a set with six rights still shows
        // only the first four.
        if (privilegeSet.rights == null || privilegeSet.rights.size() < 4) {
            setVisibility(View.GONE);
            return;
        }

        // subList(0, 4) is a view backed by privilegeSet.rights, not a copy.
        PrivilegeRightAdapter adapter = new PrivilegeRightAdapter(context2, privilegeSet.rights.subList(0, 4));
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter shows rights in their original order from index 0, so the clicked
                // position is also the index into privilegeSet.rights.
                listener.onRightClick(privilegeSet, privilegeSet.rights.get(position));
            }
        });
    }

    /**
     * Stored as the tag of each cell so getView can rebind a recycled cell without creating a new
     * view.
     */
    public final class ItemHolder {
        public PrivilegeRightTagView view;
    }

    /**
     * 特权列表适配器
     */
    public class PrivilegeRightAdapter extends BaseAdapter {

        private Context context;

        private List<PrivilegeRight> rights = new ArrayList<>();

        public PrivilegeRightAdapter(Context context, List<PrivilegeRight>rights) {
            this.context = context;
            this.rights = rights;
        }

        public int getCount() {
            return rights.size();
        }

        /**
         * getItem and getItemId return placeholders; the click listener indexes the rights list
         * itself and never reads them.
         */
        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ItemHolder holder;
            // A new PrivilegeRightTagView is made only when there is no view to recycle; a
            // recycled one is rebound with the right at this position.
            if (convertView == null) {
                holder = new ItemHolder();
                convertView = new PrivilegeRightTagView(context);
                holder.view = (PrivilegeRightTagView) convertView;
                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }
            holder.view.bind(rights.get(position));
            return convertView;
        }

    }
}
