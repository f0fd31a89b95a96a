/*
 * A privilege-set row whose right area is a vertical NestedListView of tag views, one per right,
 * capped at four. getRightAreaView creates the list and stores it in listView; bind sets its
 * adapter, so the list must exist first. A null or empty rights list hides the row. A tap on a row
 * passes the set and the matching right to the listener.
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

import androidx.annotation.Nullable;

import com.tencent.ep.vipui.res.ColorIds;
import vip.pay.core.VipManager;

import com.tencent.ep.vip.api.privilegenew.PrivilegeRight;
import com.tencent.ep.vip.api.privilegenew.PrivilegeSet;
import com.tencent.ep.vipui.api.view.NestedListView;

import vip.pay.PrivilegeSetItemView;
import vip.pay.PrivilegeRightTagView;

import java.util.ArrayList;
import java.util.List;

/**
 * 特权集映射--竖直N个模式
 */
public class CompareVerticalNSetView extends PrivilegeSetItemView {

    private static final String TAG = "VIP-" + CompareVerticalNSetView.class.getSimpleName();

    public CompareVerticalNSetView(Context context) {
        super(context);
        init(context);
    }

    public CompareVerticalNSetView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CompareVerticalNSetView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {

    }

    /**
     * Null until getRightAreaView runs; bind dereferences it.
     */
    private NestedListView listView;

    @Override
    protected View getRightAreaView() {
        listView = new NestedListView(context2);
        listView.setSelector(new ColorDrawable(Color.parseColor("#00000000")));
        // A zero divider height makes rows sit directly one under another.
        listView.setDividerHeight(0);
        listView.setCacheColorHint(VipManager.getInstance().getAppContext().getResources().getColor(ColorIds.epvip_transparent));
        return listView;
    }

    @Override
    public void bind(final PrivilegeSet privilegeSet, final PrivilegeActionListener listener) {
        super.bind(privilegeSet, listener);
        // Unlike the other layouts, any nonzero count is shown; only a null or empty list hides
        // the row.
        if (privilegeSet.rights == null || privilegeSet.rights.size() < 1) {
            setVisibility(View.GONE);
            return;
        }

        // 最多展示4个
        PrivilegeRightAdapter adapter = new PrivilegeRightAdapter(context2, privilegeSet.rights.size() > 4 ? privilegeSet.rights.subList(0, 4) : privilegeSet.rights);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Because the shown list is a prefix of rights, the row position equals the index
                // into privilegeSet.rights.
                listener.onRightClick(privilegeSet, privilegeSet.rights.get(position));
            }
        });
    }

    public final class ItemHolder {

        public PrivilegeRightTagView view;
    }

    /**
     * 特权列表适配器
     */
    public class PrivilegeRightAdapter extends BaseAdapter {

        private Context context;

        private List<PrivilegeRight> rights = new ArrayList<>();

        public PrivilegeRightAdapter(Context context, List<PrivilegeRight> rights) {
            this.context = context;
            this.rights = rights;
        }

        public int getCount() {
            return rights.size();
        }

        /**
         * These are placeholder values; the click listener reads the rights list directly and
         * never uses them.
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
            // Creates a tag view only when none is recycled and keeps it in the view's tag, so a
            // reused row is just rebound.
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
