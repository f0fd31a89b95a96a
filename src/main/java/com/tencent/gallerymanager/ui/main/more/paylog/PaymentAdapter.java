/*
 * Feeds a list that shows an optional auto-renewal notice as row 0, followed by purchase-history
 * rows. Both setters call notifyDataSetChanged, and the row count, the view type and the bind
 * offset all depend on whether a notice is set.
 */
package com.tencent.gallerymanager.ui.main.more.paylog;

import BELVELIA.AutoPayNotify;

import BELNONOR.VipBuyHistoryItem;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.main.more.holder.HistoryViewHolder;
import com.tencent.gallerymanager.ui.main.more.holder.PayNoticeViewHolder;

import java.util.ArrayList;

public class PaymentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<VipBuyHistoryItem> historyItems = new ArrayList<>();
    private AutoPayNotify notify;

    @Override
    public int getItemCount() {
        // With a notice and three history items this returns 4; with neither it returns 0.
        int count = 0;
        if (historyItems != null && historyItems.size() > 0) {
            count += historyItems.size();
        }
        if (notify != null) {
            count += 1;
        }
        return count;
    }

    // 有自动续费通知时，第一项为通知(类型1)
    @Override
    public int getItemViewType(int position) {
        // Type 0 covers every history row, and onCreateViewHolder builds a PayNoticeViewHolder
        // only for type 1, so the casts in onBindViewHolder match the holder's class.
        if (notify != null && position == 0) {
            return 1;
        }
        return 0;
    }

    public void setAutoPayNotify(AutoPayNotify PayNotify) {
        notify = PayNotify;
        notifyDataSetChanged();
    }

    /**
     * Copies the given items into the adapter's own list, so later changes to the caller's list
     * are not seen; null just empties it.
     */
    public void setHistoryItems(ArrayList<VipBuyHistoryItem> list) {

        historyItems.clear();

        if (list != null) {
            historyItems.addAll(list);
        }

        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // With a notice, history rows are shifted by one, so position 2 binds historyItems.get(1).
        // Positions outside the list are left unbound.
        if (notify != null) {
            if (position == 0) {
                ((PayNoticeViewHolder) holder).bind(notify);
            } else if (position > 0 && position <= historyItems.size()) {
                ((HistoryViewHolder) holder).bind(historyItems.get(position - 1));
            }
        } else {
            if (position > -1 && position < historyItems.size()) {
                ((HistoryViewHolder) holder).bind(historyItems.get(position));
            }
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view;
        if (viewType != 1) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_payment_record, parent, false);
            return new HistoryViewHolder(view);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_auto_pay, parent, false);
            return new PayNoticeViewHolder(view);
        }
    }

}
