/*
 * Builds a list of country calling codes from a string array resource and shows it in a ListView
 * dialog. loadCountryCodes fills areaCodeList, and when the SIM's country is found it moves the
 * matching entry to the front. createDialog then puts a manual-input entry on top if none exists
 * and binds the list to an AreaCodeAdapter. The list is never cleared, so each call to
 * loadCountryCodes appends another full copy.
 */
package com.tencent.gallerymanager.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import common.foundation.platform.app.base.context.AppContextHolder;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.model.NamedToggle;
import com.tencent.gallerymanager.net.device.DeviceInfoUtil;
import com.tencent.gallerymanager.ui.adapter.AreaCodeAdapter;
import com.tencent.gallerymanager.util.DeviceInfo2;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * ListView的区号对话框
 */
public class AreaCodeDialogHelper {

    private AreaCodeAdapter mAdapter;

    /**
     * 区号列表
     */
    public final ArrayList<NamedToggle> areaCodeList = new ArrayList<>();
    private int itemCount = 0;

    /**
     * Returns null when DeviceInfo2.hasAgreed is false or no SIM is present, so no telephony data
     * is read in those cases.
     */
    private final String getSimOperator() {
        if (!DeviceInfo2.hasAgreed()) {
            return null;
        }
        TelephonyManager tm = (TelephonyManager) AppContextHolder.appContext
                .getSystemService(Context.TELEPHONY_SERVICE);

        String simOperator = null;

        if (DeviceInfoUtil.hasSim(AppContextHolder.appContext)) {
            simOperator = tm.getSimOperator();
        }
        return simOperator;
    }

    public Dialog createDialog(final Context context, final Handler handler, Activity activity) {
        final Dialog dialog = new Dialog(context, R.style.dialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_item_list_area_code, null);
        ListView listView = (ListView) view.findViewById(R.id.lv);

        Iterator<NamedToggle> iterator = areaCodeList.iterator();
        int index = 0;
        //如果区号列表中没有手动填写的取值在前面加一个
        while (iterator.hasNext() && !iterator.next().getLabel().equals(context.getString(R.string.manual_input))) {
            index++;
        }
        // index equals the size only when the loop ran off the end without a match, which includes
        // an empty list.
        if (index == areaCodeList.size()) {
            NamedToggle t = new NamedToggle(context.getString(R.string.manual_input), false);
            areaCodeList.add(0, t);
        }
        mAdapter = new AreaCodeAdapter(activity, context, areaCodeList, handler, dialog);
        listView.setDivider(null);
        listView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        dialog.setContentView(view);
        return dialog;
    }


    public void loadCountryCodes(Context context) {
        String[] simple = context.getResources().getStringArray(R.array.country_code_array2);
        itemCount = simple.length;
        String[] d = new String[itemCount];
        for (int i = 0; i < itemCount; i++) {
            // Each array item is separated by underscores: field 0 is the name, field 1 is the
            // code and field 3 is the text later searched for the SIM country. For example,
            // "X_12_Y_Z" gives the label "X(+12)" and the search text "Z".
            String[] arr = simple[i].split("_");
            NamedToggle toggle = new NamedToggle(arr[0] + "(+" + arr[1] + ")", false);
            areaCodeList.add(toggle);
            d[i] = arr[3];
            simple[i] = null;
        }

        String simOperator = getSimOperator();

        // getSimOperator returns MCC plus MNC, so the first three characters are the mobile
        // country code. A shorter or null value turns off the reordering.
        if (simOperator != null && simOperator.length() > 2) {
            simOperator = simOperator.substring(0, 3);
        } else {
            simOperator = null;
        }

        if (simOperator != null) {
            int i = 0;
            // Stops at the first entry whose search text contains the country code. If nothing
            // matches, the method returns and the list keeps resource order.
            while (!(d[i]).contains(simOperator)) {
                i++;
                if (i >= itemCount) {
                    return;
                }
            }
            NamedToggle t = areaCodeList.get(i);
            areaCodeList.remove(i);
            areaCodeList.add(0, t);
        }
    }

}
