/*
 * Singleton that holds the current PageInfo and serves the dump broadcast. The lifecycle tracker
 * calls setInfo on resume and when the app goes to the background; each call stores the info and
 * re-registers DumpInfoReceiver on the application context. When the broadcast arrives, the queued
 * PageInfoDumpTask calls dumpXpath, which writes one line per registered view to /sdcard/xpath:
 * its view path, the page name and the PageTracker view key.
 */
package app.inspector;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import common.foundation.platform.app.base.context.AppContextHolder;

public class ViewInfoManager implements ConfigListener {
    /**
     * One receiver instance lasts for the manager's lifetime, so the unregister call in
     * registerReceiver2 can remove the earlier registration.
     */
    private BroadcastReceiver receiver=new DumpInfoReceiver(this);
    /**
     * Starts as DefaultPageInfo, so getInfo is non-null before the first setInfo.
     */
    private PageInfo info=new DefaultPageInfo();
    private static class Holder {
        private final static ViewInfoManager instance = new ViewInfoManager();
    }
    final void dumpXpath() {
        FileOutputStream xpath=null;
        try {

            File file = new File("/sdcard/xpath");
            file.deleteOnExit();
            file.createNewFile();
            xpath=new FileOutputStream(file);
            // A null list writes nothing and leaves an empty file behind.
            List<View> list=ViewRegistry.getViews();
            if(list!=null) {
                for(View v:list) {
                    StringBuilder sb=new StringBuilder();
                    sb.append(ViewPathUtils.getViewPath(v));

                    // For example, path "FrameLayout-LinearLayout[0]-TextView[2]" on page "Main"
                    // with key K gives the line "FrameLayout-LinearLayout[0]-TextView[2]__Main  K"
                    // followed by a newline.
                    sb.append(new StringBuilder().append("__").append(getInfo().getPageName()).toString());
                    sb.append(new StringBuilder().append("  ").append(PageTracker.getViewKey(getInfo().getPageName(),v)).toString());
                    sb.append("\n");
                    xpath.write(sb.toString().getBytes());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(xpath!=null) {
                try {
                    xpath.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Unregistering first keeps repeated setInfo calls from stacking registrations. On the first
     * call nothing is registered yet, so the IllegalArgumentException from unregisterReceiver is
     * caught and printed.
     */
    private void registerReceiver2() {
        try {
            AppContextHolder.appContext.unregisterReceiver(receiver);
        }catch (Exception e) {
            e.printStackTrace();
        }
        AppContextHolder.appContext.registerReceiver(receiver,new IntentFilter("aciton_uiautomator_get_info"));

    }
    public static ViewInfoManager getInstance() {

        return Holder.instance;

    }

    public void setInfo(PageInfo info) {
        this.info = info;
        onAttached();
        registerReceiver2();
    }

    public PageInfo getInfo() {
        return info;
    }

    private ViewInfoManager() {

    }

    private void onAttached() {
    }
}
