/*
 * Shows an auto-renewal notice in one list row. The constructor looks up six text views once, and
 * bind copies the notice's title, description, plan name, pay time, amount and note into them.
 */
package com.tencent.gallerymanager.ui.main.more.holder;

import BELVELIA.AutoPayNotify;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;

public class PayNoticeViewHolder extends RecyclerView.ViewHolder {

    private TextView titleView;
    private TextView descView;
    private TextView projectNameView;
    private TextView payDateView;
    private TextView payMoneyView;
    private TextView payNoteView;

    public PayNoticeViewHolder(@NonNull View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.title);
        descView = itemView.findViewById(R.id.desc);
        projectNameView = itemView.findViewById(R.id.project_name);
        payDateView = itemView.findViewById(R.id.pay_date);
        payMoneyView = itemView.findViewById(R.id.pay_money);
        payNoteView = itemView.findViewById(R.id.pay_note);
    }

    /**
     * A null notice changes nothing, so a recycled row keeps its earlier text. Each view is
     * checked because findViewById returns null when the inflated layout has no view with that id,
     * and any such field is simply skipped.
     */
    public void bind(AutoPayNotify notify) {


        if (notify != null) {
            if (titleView != null) {
                titleView.setText(notify.title);
            }

            if (descView != null) {
                descView.setText(notify.desc);
            }

            if (projectNameView != null) {
                projectNameView.setText(notify.autoPayName);
            }

            if (payDateView != null) {
                payDateView.setText(notify.payTime);
            }

            if (payMoneyView != null) {
                payMoneyView.setText(notify.money);
            }

            if (payNoteView != null) {
                payNoteView.setText(notify.note);
            }

        }
    }


}
