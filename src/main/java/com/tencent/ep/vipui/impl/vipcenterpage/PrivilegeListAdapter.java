/*
 * Shows a list of PrivilegeModel entries as VipPlusAppDetailItem rows, reusing recycled rows
 * through a ViewHolder stored in the view's tag and rebinding the model for each position. The
 * list is held by reference.
 */
package com.tencent.ep.vipui.impl.vipcenterpage;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import app.privilege.config.PrivilegeModel;

public class PrivilegeListAdapter extends BaseAdapter {

    private Activity activity;
    private List<PrivilegeModel> items = new ArrayList();

    public PrivilegeListAdapter(Activity activity, List<PrivilegeModel> items) {
        this.activity = activity;
        // Replaces the initial empty list, so items must be non-null because getCount calls size()
        // on it.
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        // getItem returns null and getItemId returns 0 for every position.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A row is created only when no recycled view is passed; a recycled row already carries
        // its holder in its tag.
        if (view == null) {
            VipPlusAppDetailItem item = new VipPlusAppDetailItem(activity);
            view = item;
            holder = new ViewHolder();
            holder.itemView = item;

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Rebinding on every call makes recycled rows show the model of their new position.
        holder.itemView.bindModel(items.get(i));

        return view;
    }

    public final class ViewHolder {
        public VipPlusAppDetailItem itemView;
    }
}
