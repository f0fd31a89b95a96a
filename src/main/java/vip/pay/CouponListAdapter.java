/*
 * Binds a list of CouponDiscount entries to checkbox rows in a single-selection list and reports
 * selection changes to StatHelper. selectedPosition is the shared state. getView checks each row
 * against it, a checkbox click rewrites it, and notifyDataSetChanged then rebinds every visible
 * row so at most one box stays checked. The listener supplies the page, extra and source
 * identifiers for the reports.
 */
package vip.pay;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.tencent.ep.vipui.api.view.CouponListDialog;

import com.tencent.ep.vipui.res.LayoutIds;
import com.tencent.ep.vipui.res.ViewIds;
import vip.coupon.CouponDiscount;
import vip.pay.core.StatHelper;
import vip.pay.core.VipManager;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import com.tencent.ep.vipui.impl.vipcenterpage.VipCenterPresenter;

public class CouponListAdapter extends BaseAdapter {

	public Context context;
	private List<CouponDiscount> coupons = new ArrayList<>();
	/**
	 * Index of the checked row. It starts at 0, so the first coupon is preselected, and -1 means
	 * none because it matches no position in getView.
	 */
	private int selectedPosition = 0;
	private CouponListDialog.CouponListener listener;

	public CouponListAdapter(Context context, List<CouponDiscount> coupons, CouponListDialog.CouponListener listener) {
		this.context = context;
		this.coupons = coupons;
		this.listener = listener;
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	/**
	 * Redraws the list so the new selection shows at once.
	 */
	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return coupons.size();
	}

	@Override
	public Object getItem(int position) {
		return coupons.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they do not stay stable when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Child views are inflated and looked up only for a fresh row; recycled rows reuse the
		// ViewHolder stored in their tag.
		if (convertView == null) {
			Context ctx = VipManager.getInstance().resolveContext(context);
			convertView = LayoutInflater.from(ctx).inflate(LayoutIds.epvip_layout_coupon_list_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.priceView = (TextView) convertView.findViewById(ViewIds.price);
			viewHolder.title1View = (TextView) convertView.findViewById(ViewIds.title1);
			viewHolder.title2View = (TextView) convertView.findViewById(ViewIds.title2);
			viewHolder.title3View = (TextView) convertView.findViewById(ViewIds.title3);
			viewHolder.checkBox = (CheckBox) convertView.findViewById(ViewIds.checkbox);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		if (coupons == null || position >= coupons.size()) {
			return null;
		}
		final CouponDiscount item = coupons.get(position);
		if (viewHolder == null || item == null) {
			return convertView;
		}
		// Formats without grouping or trailing zeros, so 10.50 becomes "10.5" and 10.0 becomes
		// "10".
		DecimalFormat df = new DecimalFormat("###################.###########");
		String price = df.format(item.amount);
		viewHolder.priceView.setText(price);
		viewHolder.priceView.setTypeface(TypefaceLoader.getTypeface());
		viewHolder.title1View.setText(item.title);
		String leastPrice = df.format(item.leastPrice);
		// Combines the formatted leastPrice and amount into one label.
		viewHolder.title2View.setText("满" + leastPrice + "减" + price);
		viewHolder.title3View.setText(VipCenterPresenter.formatDate(item.expireTime) + "前有效");
		final CheckBox box = viewHolder.checkBox;
		// Set on every bind, because a recycled row keeps the checked state of whatever coupon it
		// showed before.
		if (position == selectedPosition) {
			box.setChecked(true);
		} else {
			box.setChecked(false);
		}
		// Replaced on every bind so the captured position always matches the row currently shown.
		viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A CheckBox toggles itself before onClick runs, so isChecked here is the new
				// state. Checked selects this row; unchecked clears the selection.
				if (box.isChecked()) {
					selectedPosition = position;
					// Report of page id, coupon code and extra id. The event number depends on
					// source type 1, 2 or 3, and any other type reports nothing.
					ArrayList<String> couponView = new ArrayList<String>();
					couponView.add(listener.getPageId());
					couponView.add(coupons.get(position).couponCode);
					couponView.add(listener.getExtraId());
					if (listener.getSourceType() == 2) {
					    StatHelper.reportParams(276348, couponView);
					} else if (listener.getSourceType() == 1) {
						StatHelper.reportParams(275591, couponView);
					} else if (listener.getSourceType() == 3) {
						StatHelper.reportParams(84408, couponView);
					}
				} else {
					selectedPosition = -1;
					// The deselection report carries only the page and extra ids.
					ArrayList<String> couponView = new ArrayList<String>();
					couponView.add(listener.getPageId());
					couponView.add(listener.getExtraId());
					if (listener.getSourceType() == 2) {
					    StatHelper.reportParams(276349, couponView);
					} else if (listener.getSourceType() == 1) {
						StatHelper.reportParams(275592, couponView);
					} else if (listener.getSourceType() == 3) {
						StatHelper.reportParams(84409, couponView);
					}
				}
				// Rebinds all rows so a box checked earlier on another row is unchecked.
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	/**
	 * Caches a row's child views so getView avoids repeated lookups.
	 */
	public final class ViewHolder {
		public TextView priceView;
		public TextView title1View;
		public TextView title2View;
		public TextView title3View;
		public CheckBox checkBox;
	}
}
