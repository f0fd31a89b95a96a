/*
 * Callback receiving the loaded list of WelfareGroup packs.
 */
package vip.pay;

import java.util.List;

import app.welfare.WelfareGroup;

public interface VipPacksListener {

    void onPacksLoaded(List<WelfareGroup> list);
}
