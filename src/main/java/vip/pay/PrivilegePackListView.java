package vip.pay;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tencent.ep.vip.api.privilegenew.PrivilegePack;
import com.tencent.ep.vipui.impl.view.HorizontalListView;
import com.tencent.ep.vipui.res.VipDrawableIds;
import com.tencent.gallerymanager.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal index of privilege packs (VipPanelView): one title per pack, the selected one
 * highlighted. A tap goes to the click listener with the pack's position.
 */
public class PrivilegePackListView extends HorizontalListView {
    private final PackAdapter adapter = new PackAdapter();

    public PrivilegePackListView(Context context) {
        super(context);
        setAdapter(adapter);
    }

    public void setPacks(List<PrivilegePack> packs, AdapterView.OnItemClickListener listener) {
        adapter.packs = packs != null ? packs : new ArrayList<PrivilegePack>();
        setOnItemClickListener(listener);
        adapter.notifyDataSetChanged();
    }

    public void setSelectedIndex(int index) {
        if (adapter.selectedIndex != index) {
            adapter.selectedIndex = index;
            adapter.notifyDataSetChanged();
        }
    }

    private static class PackAdapter extends BaseAdapter {
        List<PrivilegePack> packs = new ArrayList<>();
        int selectedIndex = 0;

        @Override
        public int getCount() {
            return packs.size();
        }

        @Override
        public Object getItem(int position) {
            return packs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView title = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
            int padding = DisplayUtils.dip2px(parent.getContext(), 12);
            title.setPadding(padding, padding / 2, padding, padding / 2);
            title.setGravity(Gravity.CENTER);
            title.setText(packs.get(position).title);
            boolean selected = position == selectedIndex;
            title.setBackgroundResource(selected
                    ? VipDrawableIds.epvip_privilege_nav_bg_selected : VipDrawableIds.epvip_tab_tv_bg_unselected);
            title.setTextColor(selected ? Color.parseColor("#99560F") : Color.parseColor("#8099560F"));
            return title;
        }
    }
}
