/*
 * Binds one entry of a device operation timeline from a CloudOperationLog: date, sub-date, device
 * label and HTML detail. The device name and ring turn red or gray by event type, and the end
 * lines follow level. For a non-null item every view is set on each bind, with empty text or an
 * unknown-device label as fallbacks, so a recycled row never keeps the previous item's values.
 * There is no click handling.
 */
package com.tencent.gallerymanager.ui.holder;

import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.model.CloudOperationLog;
import com.tencent.gallerymanager.util.GalleryActionUtils;

public class DeviceOperationViewHolder extends RecyclerView.ViewHolder {
    private TextView dateText;
    private TextView subDateText;
    private TextView deviceNameText;
    private TextView operationDetailText;
    private ImageView ringImage;
    private View lineHead;
    private View lineTail;

    public DeviceOperationViewHolder(View view) {
        super(view);
        dateText = view.findViewById(R.id.date_tv);
        subDateText = view.findViewById(R.id.sub_date_tv);
        deviceNameText = view.findViewById(R.id.device_name_tv);
        operationDetailText = view.findViewById(R.id.operation_detail_tv);
        ringImage = view.findViewById(R.id.ring_iv);
        lineHead = view.findViewById(R.id.line_head);
        lineTail = view.findViewById(R.id.line_tail);

    }

    public void bind(CloudOperationLog item) {
        if (item != null) {
            //date
            if (!TextUtils.isEmpty(item.detail)) {
                dateText.setText(item.detail);
            } else {
                dateText.setText("");
            }

            //sub_date
            if (!TextUtils.isEmpty(item.tips)) {
                subDateText.setText(item.tips);
            } else {
                subDateText.setText("");
            }

            //主程设备
            if (!TextUtils.isEmpty(item.deviceName)) {
                deviceNameText.setText(item.getDeviceLabel());
            } else {
                // A missing device name still fills the view, using the unknown-device string.
                deviceNameText.setText(GalleryActionUtils.getStringRes(R.string.str_cloud_get_unknown_device));
            }

            //细节
            if (!TextUtils.isEmpty(item.content)) {
                operationDetailText.setText(Html.fromHtml(item.content));
            } else {
                operationDetailText.setText("");
            }


            //事件类型 200001 / 200002 时, font color 标红
            if (item.eventType != 200002 && item.eventType != 200001) {
                deviceNameText.setTextColor(GalleryActionUtils.getColorCompat(R.color.standard_font_color));
                ringImage.setImageResource(R.drawable.bg_wave_color_gray);
            } else {
                deviceNameText.setTextColor(GalleryActionUtils.getColorCompat(R.color.standard_light_red));
                ringImage.setImageResource(R.drawable.bg_wave_color_red);
            }

            // 首项隐藏上方连线, 末项隐藏下方连线
            if (item.level == 1) {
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

}
