/*
 * Fills one row of an account operation timeline from a CloudOperationLog. bind copies the
 * non-empty text fields into their views, shows or hides the change-password action by mainType,
 * and trims the connecting lines by level. Taps on the change-password and logout views reach
 * onClick, which passes the tapped view and the row's layout position to the callback given at
 * construction.
 */
package com.tencent.gallerymanager.ui.holder;

import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.model.CloudOperationLog;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;

public class AccountInfoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
    private TextView dateText;
    private TextView subDateText;
    private TextView deviceNameText;
    private TextView operationDetailText;
    private TextView operationGuideText;
    private View modifyPassView;
    private View logoutView;
    private View lineHead;
    private View lineTail;
    /**
     * May be null, in which case onClick ignores taps.
     */
    private ViewClickCallback clickListener;

    public AccountInfoViewHolder(View view, ViewClickCallback clickListener) {
        super(view);
        this.clickListener = clickListener;
        dateText = view.findViewById(R.id.date_tv);
        subDateText = view.findViewById(R.id.sub_date_tv);
        deviceNameText = view.findViewById(R.id.device_name_tv);
        operationDetailText = view.findViewById(R.id.operation_detail_tv);
        operationGuideText = view.findViewById(R.id.operation_guide_tv);
        modifyPassView = view.findViewById(R.id.modify_pass_tv);
        logoutView = view.findViewById(R.id.one_key_logout_center);
        lineHead = view.findViewById(R.id.line_head);
        lineTail = view.findViewById(R.id.line_tail);

        // Only these two views report clicks and the row itself gets no listener, so the callback
        // tells the actions apart by the view it receives.
        modifyPassView.setOnClickListener(this);
        logoutView.setOnClickListener(this);
    }

    /**
     * A null item leaves the row as it was. Each text view is written only when its source field
     * is non-empty, so an empty field keeps whatever text the view already holds.
     */
    public void bind(CloudOperationLog item) {
        if (item != null) {
            //date
            if (!TextUtils.isEmpty(item.detail)) {
                dateText.setText(item.detail);
            }

            //sub_date
            if (!TextUtils.isEmpty(item.tips)) {
                subDateText.setText(item.tips);
            }

            //主程设备
            if (!TextUtils.isEmpty(item.deviceName)) {
                deviceNameText.setText(item.getDeviceLabel());
            }

            //细节
            if (!TextUtils.isEmpty(item.content)) {
                // The content is parsed as HTML, so markup in it is rendered as styled text.
                operationDetailText.setText(Html.fromHtml(item.content));
            }

            //tag 文案
            if (!TextUtils.isEmpty(item.tag)) {
                operationGuideText.setText(item.tag);
            }

            // Only mainType 3 and 4 change the button; any other value keeps its current
            // visibility.
            if (item.mainType == 3) {
                modifyPassView.setVisibility(View.VISIBLE);
            } else if (item.mainType == 4) {
                modifyPassView.setVisibility(View.GONE);
            }

            // 首项隐藏上方连线, 末项隐藏下方连线
            if (item.level == 1) {
                // INVISIBLE rather than GONE keeps the space the line takes, so the row layout
                // does not shift.
                lineHead.setVisibility(View.INVISIBLE);
                lineTail.setVisibility(View.VISIBLE);
            } else if (item.level == 3) {
                lineHead.setVisibility(View.VISIBLE);
                lineTail.setVisibility(View.INVISIBLE);
            } else {
                lineHead.setVisibility(View.VISIBLE);
                lineTail.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            clickListener.onItemClick(v, getLayoutPosition());
        }
    }
}
