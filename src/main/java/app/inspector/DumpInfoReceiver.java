/*
 * Broadcast receiver that ViewInfoManager registers for its dump action. When the current PageInfo
 * has a page name, it queues a PageInfoDumpTask on the ThreadManager service instead of writing
 * the dump files inside onReceive.
 */
package app.inspector;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import app.service.ServiceManager;
import app.service.contract.ThreadManager;

class DumpInfoReceiver extends BroadcastReceiver {

    DumpInfoReceiver (ViewInfoManager o) {
        owner = o;
    }

    /**
     * Manager whose dumpXpath the queued task calls.
     */
    final ViewInfoManager owner;
    @Override
    public void onReceive(Context context, Intent intent) {
        final String action=intent.getAction();
        // Any other action is ignored; this literal must match the IntentFilter built in
        // ViewInfoManager.registerReceiver2.
        if ("aciton_uiautomator_get_info".equals(action)) {
            PageInfo info=ViewInfoManager.getInstance().getInfo();
            if(info!=null&&info.getPageName()!=null) {
                ((ThreadManager)ServiceManager.getService(ThreadManager.class)).addTask(new PageInfoDumpTask(this,info), "");
            }
        }
    }
}
