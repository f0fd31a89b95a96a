/*
 * Builds the ordered list of year-report pages that is shown and exported. It starts with the home
 * page alone and keeps the other candidate pages in a separate list. refreshPages drops candidates
 * that have nothing to share, then appends the rest on the main handler and notifies the callback.
 * getPage and getPageCount read only the visible list, so until that posted runnable runs they see
 * just the home page. exportPageImages clears the report directory, renders each visible page to a
 * JPEG file, and returns "tag##path" strings.
 */
package com.tencent.gallerymanager.ui.main.yearreport;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.gallerymanager.AppManager;
import com.tencent.gallerymanager.prefs.StoragePaths;
import com.tencent.gallerymanager.smartbeauty.AsyncBeautyProcessor;
import com.tencent.gallerymanager.util.ImageUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public class YearReportPageManager {
    /**
     * Visible pages in display order: holds only the home page at first, and refreshPages appends
     * the surviving extra pages to it.
     */
    private ArrayList<YearPage> homePages;
    /**
     * Candidate pages in their final display order, pruned by refreshPages before they are
     * appended to homePages.
     */
    private ArrayList<YearPage> extraPages;
    private PageCallback2 listener;


    public YearReportPageManager(PageCallback2 listener) {
        this.listener = listener;

        this.homePages = new ArrayList<>();
        YearPage homePage = new YearReportHomePage(listener);
        this.homePages.add(homePage);

        // 根据是否有数据，决定页面是否加入列表
        this.extraPages = new ArrayList<>();
        extraPages.add(new YearReportClassifyPage(listener));
        extraPages.add(new YearReportFacePage(listener));
        extraPages.add(new YearReportTravelPage(listener));
        extraPages.add(new YearReportBigEventPage(listener));
        extraPages.add(new YearReportMostPage(listener));
        extraPages.add(new YearReportBackCoverPage(listener));
    }


    /**
     * Finds the last index of the travel page and of the big-event page. When both are present,
     * the big-event page is removed so only one of the two is shown. For example, in [classify,
     * face, travel, event, most, back] the event page at index 3 is removed.
     */
    private void removeConflictingPages(){
        int travelIndex = -1;
        int eventIndex = -1;
        for(int ii = 0; ii < extraPages.size(); ii++){
            if(extraPages.get(ii) instanceof YearReportTravelPage){
                travelIndex = ii;
            }
            if(extraPages.get(ii) instanceof YearReportBigEventPage){
                eventIndex = ii;
            }
        }

        // 如果旅行页面存在则保留旅行页面，去除大事页面
        if(travelIndex >= 0 && eventIndex >= 0 && eventIndex < extraPages.size()){
            extraPages.remove(eventIndex);
        }
    }

    /**
     * width and height are passed to each page's createShareBitmap. A page whose file cannot be
     * created or saved is skipped silently, so the result can be shorter than getPageCount.
     */
    public ArrayList<String> exportPageImages(Context context, int width, int height) {
        ArrayList<String> ret = new ArrayList<>(this.homePages.size());

        final File shareDir = new File(StoragePaths.getYearReportDir());
        // Deletes plain files, but not subdirectories, left from earlier exports, and ignores any
        // error so that rendering still proceeds.
        try {
            if (shareDir.isDirectory()) {
                for (String shareFileName : shareDir.list()) {
                    File shareFile = new File(shareDir, shareFileName);
                    if (shareFile.isFile()) {
                        shareFile.delete();
                    }
                }
            }
        } catch (Exception e) {
        }

        for (YearPage page : this.homePages) { // 依次得到界面的截图
            Bitmap frameBmp = page.createShareBitmap(context, width, height);
            File shareBmpFile = null;
            try {
                // Gives each page a unique yr_*.jpg name in the report directory. An IOException
                // is caught below and only that page is lost.
                shareBmpFile = File.createTempFile("yr_", ".jpg", shareDir);
                if (shareBmpFile == null || !ImageUtils.saveBitmap(frameBmp, shareBmpFile.getPath())) {
                    continue;
                }
                // The tag before "##" names the page type. A page of any other type is still
                // written to disk but is not added to the result.
                if (page instanceof YearReportHomePage) {
                    ret.add("home" + "##" + shareBmpFile.getPath());
                }else if(page instanceof YearReportBigEventPage){
                    ret.add("event" + "##" + shareBmpFile.getPath());
                }else if(page instanceof YearReportClassifyPage){
                    ret.add("classify" + "##" + shareBmpFile.getPath());
                }else if(page instanceof YearReportFacePage){
                    ret.add("face" + "##" + shareBmpFile.getPath());
                }else if(page instanceof YearReportMostPage){
                    ret.add("most" + "##" + shareBmpFile.getPath());
                }else if(page instanceof YearReportTravelPage){
                    ret.add("travel" + "##" + shareBmpFile.getPath());
                }else if(page instanceof  YearReportBackCoverPage){
                    ret.add("back" + "##" + shareBmpFile.getPath());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    public YearPage getPage(int i) {
        return homePages.get(i);
    }

    public int getPageCount() {
        return homePages.size();
    }


    /**
     * Shared with every page: it carries actions from the pages, the beauty helper and the user's
     * head bitmap, and onPagesLoaded fires once homePages has been extended.
     */
    public interface PageCallback2 {
        void onAction(int action, Object obj);

        AsyncBeautyProcessor getBeautyHelper();

        Bitmap getUserHeadBitmap();

        void onPagesLoaded();
    }

    /**
     * 根据YearPage内的数据是否有效，剔除无效页面
     */
    public void refreshPages(){
        // Asks each candidate isShareable(). Removing through the iterator avoids a
        // ConcurrentModificationException while the list is walked.
        Iterator<YearPage> iterator = extraPages.iterator();
        while(iterator.hasNext()){
            if(!iterator.next().isShareable()){
                iterator.remove();
            }
        }

        removeConflictingPages();

        // The append and the notification run later on the app handler, so the listener always
        // sees homePages already extended. Each call appends the current extraPages again.
        AppManager.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                homePages.addAll(extraPages);
                if(listener != null){
                    listener.onPagesLoaded();
                }
            }
        });
    }
}
