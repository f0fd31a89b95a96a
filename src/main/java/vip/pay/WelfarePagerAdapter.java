/*
 * Builds one pager page per WelfareGroup. instantiateItem wraps a two-column WelfareGridView, fed
 * by a WelfareGridAdapter, in a vertical LinearLayout, adds it to the container and returns that
 * layout as the page key. destroyItem removes the layout again. getItemPosition returns
 * POSITION_NONE, so on notifyDataSetChanged the pager rebuilds every page, which picks up groups
 * set through setPages. Clicks pass the tapped item to the WelfareListener and report it.
 */
package vip.pay;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.tencent.ep.vipui.api.welfare.WelfareListener;
import app.welfare.WelfareGroup;
import app.welfare.WelfareItemModel;
import app.framework.core.common.util.PushLogger;
import com.tencent.gallerymanager.util.DisplayUtils;
import com.tencent.ep.vipui.res.ColorIds;
import vip.pay.core.StatHelper;
import vip.pay.core.VipManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WelfarePagerAdapter extends PagerAdapter {

    private Context context;
    private List<WelfareGroup> pages;
    /**
     * Grid built most recently for each position; instantiateItem overwrites the entry each time a
     * page is built.
     */
    private Map<Integer, WelfareGridView> holders = new HashMap<Integer, WelfareGridView>();
    private WelfareListener listener;

    public WelfarePagerAdapter(Context context) {
        this.context = context;
        pages = new ArrayList<WelfareGroup>();
    }

    public void setListener(WelfareListener listener) {
        this.listener = listener;
    }

    public void setPages(List<WelfareGroup> groups) {
        this.pages = groups;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        PushLogger.log("WelfareAdapter", "destroyItem index " + position);
        container.removeView((View) object);
    }

    @Override
    public void finishUpdate(View container) {
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return pages.get(position).groupName;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LinearLayout allPagerContainer = new LinearLayout(context);
        // A missing or out-of-range page yields a bare layout that is returned without being added
        // to the container.
        if (pages == null || pages.isEmpty() || position >= pages.size()) {
            return allPagerContainer;
        }

        final WelfareGroup group = pages.get(position);

        allPagerContainer.setOrientation(LinearLayout.VERTICAL);
        WelfareGridView gridView = new WelfareGridView(context);
        gridView.setNumColumns(2);
        WelfareGridAdapter adapter = new WelfareGridAdapter(context);
        List<WelfareItemModel> finalResList;
        // Collapsed groups show only the first four items
        if (group.items.size() > 4 && !group.enabled) {
            // subList is a view backed by group.items. A group with exactly four items, or an
            // enabled group, shows every item.
            finalResList = group.items.subList(0, 4);
        } else {
            finalResList = group.items;
        }
        adapter.setItems(finalResList);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid position indexes group.items directly; this matches the adapter's list
                // because a collapsed page shows only the first four entries, in the same order.
                final WelfareItemModel item = group.items.get(position);
                listener.onItemClick(item);
                StatHelper.reportAction(273557, item.id);
            }
        });
        // A fully transparent selector hides the default press highlight on grid cells.
        gridView.setSelector(new ColorDrawable(Color.parseColor("#00000000")));
        gridView.setCacheColorHint(VipManager.getInstance().getAppContext().getResources().getColor(
                ColorIds.epvip_transparent
        ));
        gridView.setPadding(0, DisplayUtils.dpToPx(context, 10.0F), 0, DisplayUtils.dpToPx(context, 10.0F));
        holders.put(position, gridView);
        allPagerContainer.addView(gridView);
        container.addView(allPagerContainer);
        return allPagerContainer;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    @Override
    public void restoreState(Parcelable arg0, ClassLoader arg1) {
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void startUpdate(View arg0) {
    }

}
