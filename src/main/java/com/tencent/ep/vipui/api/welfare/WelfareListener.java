package com.tencent.ep.vipui.api.welfare;

import app.welfare.WelfareItemModel;

/**
 * Host side of a WelfareView: the source id its welfare list is queried with, and the item clicks.
 */
public interface WelfareListener {
    int getSource();

    void onItemClick(WelfareItemModel item);
}
