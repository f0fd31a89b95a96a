/*
 * Fills a two-column welfare grid. getView builds each cell once, as an exposure-detecting
 * container around an inflated item layout, and caches its child views in a ViewHolder tag. On
 * every call it rebinds the icon, texts, price and divider for the position. Each bind restarts
 * exposure detection. reportedIds, shared by all cells of this adapter, makes sure each item id is
 * reported at most once when its cell becomes fully visible. setItems only swaps the list
 * reference; it does not call notifyDataSetChanged.
 */
package vip.pay;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.service.ServiceManager;
import app.welfare.WelfareItemModel;
import app.sdk.core.common.service.contract.image.ImageLoader;
import com.tencent.ep.vipui.impl.view.exposure.ExposureDetectView;
import com.tencent.ep.vipui.res.LayoutIds;
import com.tencent.ep.vipui.res.VipDrawableIds;
import com.tencent.ep.vipui.res.ViewIds;
import vip.pay.core.StatHelper;
import vip.pay.core.VipManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class WelfareGridAdapter extends BaseAdapter {

    protected Context context;
    private List<WelfareItemModel> welfareList;
    /**
     * Ids already reported as exposed. The set grows for the adapter's lifetime, so scrolling an
     * item back into view does not report it again.
     */
    private Set<Integer> reportedIds = new HashSet<Integer>();

    public final class ViewHolder {
        public ImageView image;
        public TextView title;
        public TextView subtitle;
        public TextView price;
        public View divider;
        public WelfareItemModel item;
    }


    public WelfareGridAdapter(Context context) {
        this.context = context;
        welfareList = new ArrayList<WelfareItemModel>();
    }

    public void setItems(List<WelfareItemModel> items) {
        this.welfareList = items;
    }

    @Override
    public int getCount() {
        return welfareList.size();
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
    public View getView(int position, View view, ViewGroup viewGroup) {
        final ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            ExposureDetectView exposureDetectView = new ExposureDetectView(context);
            view = exposureDetectView;
            exposureDetectView.addView(LayoutInflater.from(
                    VipManager.getInstance().resolveContext(context)
            ).inflate(
                    LayoutIds.epvip_grid_item_welfare_view,
                    null
            ));
            holder.image = view.findViewById(ViewIds.welfare_img);
            holder.title = view.findViewById(ViewIds.welfare_title);
            holder.subtitle = view.findViewById(ViewIds.welfare_subtitle);
            holder.price = view.findViewById(ViewIds.welfare_price);
            holder.divider = view.findViewById(ViewIds.line);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // In a two-column grid, even positions are left-column cells, so only they show the
        // divider: position 4 shows it and position 5 hides it.
        if (position % 2 == 0) {
            holder.divider.setVisibility(View.VISIBLE);
        } else {
            holder.divider.setVisibility(View.GONE);
        }
        final WelfareItemModel item = welfareList.get(position);
        holder.item = item;
        // Without an icon URL, the backup drawable is set directly, which also replaces a recycled
        // cell's old image. With a URL, the same drawable serves as the placeholder while loading.
        if (!TextUtils.isEmpty(item.iconUrl)) {
            ImageView target = holder.image;
            ServiceManager.getService(ImageLoader.class).loadUri(Uri.parse(item.iconUrl))
                    .resize(-1, -1).placeholder(VipManager.getInstance().getAppContext().getResources().getDrawable(
                    VipDrawableIds.epvip_qcion_img_backup
            )).intoImageView(target);
        } else {
            holder.image.setImageResource(VipDrawableIds.epvip_qcion_img_backup);
        }
        // An empty title or subtitle clears the view's text, so a recycled cell shows no stale
        // text.
        if (!TextUtils.isEmpty(item.title)) {
            holder.title.setText(item.title);
        } else {
            holder.title.setText("");
        }
        if (!TextUtils.isEmpty(item.subTitle)) {
            holder.subtitle.setText(item.subTitle);
        } else {
            holder.subtitle.setText("");
        }
        // %d needs price to be an integer type; a price of 30 gives 价值30元.
        holder.price.setText(String.format("价值%d元", item.price));
        ExposureDetectView exposureDetectView = (ExposureDetectView)view;
        // Blocking descendant focus stops the inner views from taking focus, so item clicks reach
        // the grid.
        exposureDetectView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        // The listener captures the item bound in this call. Its id is checked against
        // reportedIds, so repeated full visibility, or rebinding the same item, reports 273556
        // only once.
        exposureDetectView.startDetection(
                new ExposureDetectView.ExposureListener() {
            @Override
            public void onFullVisible() {
                if ( !reportedIds.contains(item.id)) {
                    StatHelper.reportAction(273556, item.id);
                    reportedIds.add(item.id);
                }
            }

            @Override
            public void onPartialVisible() {

            }
        }
        ,200);
        return view;
    }
}
