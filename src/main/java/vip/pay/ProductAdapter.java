/*
 * Adapter for a row of purchasable products, each drawn either by a view from an injected product
 * item provider or by the built-in item layout. setProducts installs the list and, the first time
 * only, selects the product flagged as default. setSelectedIndex moves the selection, and both
 * methods trigger a redraw. getView binds name, price, label, skins, colors and margins, and marks
 * the item at selectedIndex as selected. Items are resized only after updateItemWidth has been
 * given a width in one of its ranges; until then the layout's own width is kept.
 */
package vip.pay;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import app.service.ServiceManager;
import app.sdk.core.common.service.contract.image.ImageLoader;
import com.tencent.gallerymanager.util.DisplayUtils;
import app.framework.core.common.util.PushLogger;
import com.tencent.ep.vipui.res.LayoutIds;
import com.tencent.ep.vipui.res.VipDrawableIds;
import com.tencent.ep.vipui.res.ViewIds;
import vip.pay.core.VipManager;
import app.privilege.manager.PrivilegePresenter;
import app.product.ProductInfo;
import com.tencent.ep.vipui.api.view.ProductConfig;
import com.tencent.ep.vipui.api.view.ProductLoader;

public class ProductAdapter extends BaseAdapter {
    public static String TAG = "Vip";
    private ProductConfig style;
    private PrivilegePresenter listener;
    public Context context;
    /**
     * Not range-checked here; getSelectedItem falls back to the first product when it is out of
     * range.
     */
    private int selectedIndex = 0;
    /**
     * Set after the first non-empty list, so later setProducts calls keep the current choice
     * instead of resetting to the default product.
     */
    private boolean selectedInit = false;
    private List<ProductInfo> products = new ArrayList<ProductInfo>();
    /**
     * -1 means keep the layout's own item width; getView applies any other value.
     */
    private int customItemWidth = -1;
    private int screenWidth = -1;

    public ProductAdapter(Context context) {
        this.context = context;
    }


    /**
     * The "#.##" pattern keeps at most two decimals and drops trailing zeros, so 30.0 gives "30",
     * 12.5 gives "12.5" and 9.999 rounds to "10".
     */
    public static String formatPrice(double price) {
        DecimalFormat df = new DecimalFormat("#.##");
        String priceFormat =  df.format( price );

        if (priceFormat.endsWith(".00")) {
            priceFormat =  priceFormat.substring(0, priceFormat.length() - 3);
        }
        return priceFormat;
    }

    /**
     * 获取选中产品信息
     */
    public ProductInfo getSelectedItem() {
        // Returns null for an empty list and falls back to the first product when the index is out
        // of range.
        if (selectedIndex >= 0 && selectedIndex < products.size()) {
            return products.get(selectedIndex);
        } else if (products.size() > 0) {
            return products.get(0);
        }
        return null;
    }
    /**
     * 更新 items 长度
     */

    public void updateItemWidth(int total){

        // Passing the same width as last time does nothing, so repeated layout passes neither
        // recompute nor log.
        if(screenWidth == total){
            return;
        }
        screenWidth = total;
        int item = DisplayUtils.dpToPx(context ,108);

        PushLogger.log(TAG, "screenWidth " + screenWidth + " itemWidth " + item);

        // Widths close to three or two 108dp items are split so that about 3.3 or 2.3 items fit
        // across. Example: with an item of 324px, a 1000px width lies between 907 and 1037, so
        // customItemWidth becomes (int)(1000 / 3.3) = 303. Widths outside both ranges leave
        // customItemWidth as it was.
        if(screenWidth > 2.8 * item && screenWidth < 3.2 * item){
            customItemWidth = (int) (screenWidth / 3.3);
            PushLogger.log(TAG, "customItemWidth " + customItemWidth);
        }else if(screenWidth > 1.8 * item && screenWidth < 2.2 * item){
            customItemWidth = (int) (screenWidth / 2.3);
            PushLogger.log(TAG, "customItemWidth " + customItemWidth);
        }

    }


    public void setListener(PrivilegePresenter listener) {
        this.listener = listener;
    }


    public void setStyle(ProductConfig style) {
        this.style = style;
    }

    public void setProducts(List<ProductInfo> pdlist) {
        // The list is kept by reference and is not copied.
        this.products = pdlist;
        if (products.size() > 0 && !selectedInit) {
            // There is no break, so when several products are flagged default the last one is
            // selected; when none is flagged the index stays 0.
            for (int i = 0; i < products.size(); i++) {
                ProductInfo item = products.get(i);
                if (item.isDefault) {
                    selectedIndex = i;
                }
            }

            selectedInit = true;
        }
        notifyDataSetChanged();
    }

    /**
     * No bounds check is done; getView only highlights the position equal to the index.
     */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return products.size();
    }

    @Override
    public Object getItem(int position) {
        return products.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Null for a position past the end, in which case the view is returned without binding.
        ProductInfo product = (products != null && position < products.size()) ? products.get(position) : null;
        // 商品自定义样式
        if (VipManager.getInstance().uiProvider.getProductItemProvider() != null) {
            // Requires the adapter's context to be an Activity, because it is cast.
            ProductLoader productLoader = VipManager.getInstance().uiProvider.getProductItemProvider().createProductItem((Activity) context);
            if (productLoader != null) {

                final CustomHolder productHolder;
                if (convertView == null) {
                    convertView = (View) productLoader;
                    productHolder = new CustomHolder();
                    productHolder.view = productLoader;
                    convertView.setTag(productHolder);
                } else {
                    productHolder = (CustomHolder) convertView.getTag();
                }
                if (productHolder != null && product != null) {
                    // The custom item gets the selection index, style, listener and the width last
                    // passed to updateItemWidth (-1 before any call), and draws itself from them.
                    productHolder.view.loadProducts(product, products.size(), position, selectedIndex, this.style, this.listener, screenWidth);
                }

                return convertView;
            }
        }

        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(VipManager.getInstance().resolveContext(context)).inflate(LayoutIds.epvip_layout_product_item, parent, false);

            holder.wrapper = convertView.findViewById(ViewIds.wrapper);
            holder.label = (TextView) convertView.findViewById(ViewIds.label);
            holder.selectSkin = (ImageView) convertView.findViewById(ViewIds.select_skin);
            holder.unselectSkin = (ImageView) convertView.findViewById(ViewIds.unselect_skin);
            holder.content = convertView.findViewById(ViewIds.content);
            holder.title = (TextView) convertView.findViewById(ViewIds.title);
            holder.priceUnit = (TextView) convertView.findViewById(ViewIds.price_unit);
            holder.price = (TextView) convertView.findViewById(ViewIds.price);
            holder.priceInfo = (TextView) convertView.findViewById(ViewIds.price_info);
            holder.selectIcon = (ImageView) convertView.findViewById(ViewIds.select_icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (holder != null && product != null) {

            // A literal "null" string is treated like an empty label; INVISIBLE rather than GONE
            // keeps the label's space in the layout.
            if (!TextUtils.isEmpty(product.label) && !"null".equals(product.label)) {
                holder.label.setVisibility(View.VISIBLE);
                holder.label.setText(product.label);
            } else {
                holder.label.setVisibility(View.INVISIBLE);
            }

            holder.title.setText(product.name);
            holder.price.setText(formatPrice(product.price));

            if (!TextUtils.isEmpty(product.interestPoint)) {
                holder.priceInfo.setText(product.interestPoint);
                holder.priceInfo.setVisibility(View.VISIBLE);
            } else {
                holder.priceInfo.setVisibility(View.INVISIBLE);
            }

            // A positive getVipType value is used as a drawable resource id for the price info
            // background; zero or less leaves the background unchanged.
            if (this.style != null && this.style.getVipType() > 0) {
                holder.priceInfo.setBackgroundDrawable(VipManager.getInstance().getAppContext().getResources().getDrawable(this.style.getVipType()));
            }

            if (!TextUtils.isEmpty(product.selectSkin)) {
                // An empty skin URL clears the image, so a recycled view does not keep the
                // previous product's skin.
                ServiceManager.getService(ImageLoader.class).loadUri(Uri.parse(product.selectSkin)).resize(-1, -1).intoImageView(holder.selectSkin);
            } else {
                holder.selectSkin.setImageDrawable(null);
            }

            if (!TextUtils.isEmpty(product.unSelectSkin)) {
                ServiceManager.getService(ImageLoader.class).loadUri(Uri.parse(product.unSelectSkin)).resize(-1, -1).intoImageView(holder.unselectSkin);
            } else {
                holder.unselectSkin.setImageDrawable(null);
            }

            // The button skin is only fetched here and is not shown in this item.
            if (!TextUtils.isEmpty(product.btnSkin)) {
                ServiceManager.getService(ImageLoader.class).loadUri(Uri.parse(product.btnSkin)).fetchBitmap(null, false);
            }

            // For the selected item, the background and check icon come from the style's ids when
            // they are positive, otherwise from the built-in selected background. The selected
            // skin shows only when it has a URL, and the unselected skin is always hidden.
            if (position == selectedIndex) {
                if (this.style != null && this.style.getOffset() > 0) {
                    holder.content.setBackgroundDrawable(VipManager.getInstance().getAppContext().getResources().getDrawable(this.style.getOffset()));
                } else {
                    holder.content.setBackgroundDrawable(VipManager.getInstance().getAppContext().getResources().getDrawable(VipDrawableIds.epvip_product_select_back));
                }

                holder.selectIcon.setVisibility(View.VISIBLE);

                if (this.style != null && this.style.getTotalCount() > 0) {
                    holder.selectIcon.setImageDrawable(VipManager.getInstance().getAppContext().getResources().getDrawable(this.style.getTotalCount()));
                }

                if (!TextUtils.isEmpty(product.selectSkin)) {
                    holder.selectSkin.setVisibility(View.VISIBLE);
                    holder.unselectSkin.setVisibility(View.GONE);
                } else {
                    holder.selectSkin.setVisibility(View.GONE);
                    holder.unselectSkin.setVisibility(View.GONE);
                }

            } else {
                // The unselected branch mirrors the one above, with a fixed background and a
                // hidden check icon.
                holder.content.setBackgroundDrawable(VipManager.getInstance().getAppContext().getResources().getDrawable(VipDrawableIds.epvip_product_unselect_back));
                holder.selectIcon.setVisibility(View.INVISIBLE);
                if (!TextUtils.isEmpty(product.unSelectSkin)) {
                    holder.unselectSkin.setVisibility(View.VISIBLE);
                    holder.selectSkin.setVisibility(View.GONE);
                } else {
                    holder.unselectSkin.setVisibility(View.GONE);
                    holder.selectSkin.setVisibility(View.GONE);
                }
            }
            holder.price.setTypeface(TypefaceLoader.getTypeface());

            //item 尺寸
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.wrapper.getLayoutParams();
            // Applied only after updateItemWidth has matched one of its size ranges.
            if(customItemWidth != -1){
                layoutParams.width = customItemWidth;
            }

            // The outer 6dp margins go only on the row's two ends; with a single product, position
            // 0 is checked first, so it gets only the left margin.
            if(position == 0){
                layoutParams.setMargins(DisplayUtils.dpToPx(context ,6), 0,0,0);
            }else if(position == (products.size() - 1)){
                layoutParams.setMargins(0,0,  DisplayUtils.dpToPx(context ,6), 0);
            }else {
                layoutParams.setMargins(0,0,0,0);
            }

            holder.wrapper.setLayoutParams(layoutParams);

            // Products with a group id show the activity title and price, overriding the values
            // set above.
            if (!TextUtils.isEmpty(product.groupId)) {
                holder.title.setText(product.actTitle);
                holder.price.setText(formatPrice(product.actPrice));
            }


            // An unparseable priceColor is caught and leaves the text colors as the recycled view
            // had them. Without a product color, the style's title string supplies the price
            // colors, fixed defaults are used when it is absent, and the title always gets a fixed
            // color.
            if (!TextUtils.isEmpty(product.priceColor)) {
                try {
                    int color = Color.parseColor(product.priceColor);
                    holder.price.setTextColor(color);
                    holder.priceUnit.setTextColor(color);
                    holder.priceInfo.setTextColor(color);
                    holder.title.setTextColor(color);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            } else {
                if (this.style != null && !TextUtils.isEmpty(this.style.getTitle())) {
                    int color = Color.parseColor(this.style.getTitle());
                    holder.price.setTextColor(color);
                    holder.priceUnit.setTextColor(color);
                    holder.priceInfo.setTextColor(color);
                } else {
                    holder.price.setTextColor(Color.parseColor("#FF8A4508"));
                    holder.priceUnit.setTextColor(Color.parseColor("#FF8A4508"));
                    holder.priceInfo.setTextColor(Color.parseColor("#FF8A4508"));
                }
                holder.title.setTextColor(Color.parseColor("#FF141414"));
            }
        }

        return convertView;
    }

    /**
     * Tag for recycled custom item views, keeping the ProductLoader that draws into them.
     */
    public final class CustomHolder {
        public ProductLoader view;
    }

    /**
     * Caches the built-in layout's child views on the item view, so recycling skips findViewById.
     */
    public final class ViewHolder {
        public View wrapper;
        public TextView label;
        public ImageView selectSkin;
        public ImageView unselectSkin;
        public View content;
        public TextView title;
        public TextView priceUnit;
        public TextView price;
        public TextView priceInfo;
        public ImageView selectIcon;
    }

}
