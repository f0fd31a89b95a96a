/*
 * Shared base for the push business handlers. onPrePush checks the URL and picks the push control
 * class from the style id. It then splits the "|"-separated title and subtitle lists and picks one
 * pair at random. Next it calls the subclass's fillContent and sets a click PendingIntent built
 * from the URL, which fillContent may have changed. The pick stays in instance fields that
 * subclasses read through the final getters, in fillContent and later in handleEvent. handleEvent
 * reports each event with the business id and, for resType 3, opens the URL.
 */
package com.tencent.push.handler;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import common.foundation.platform.app.base.context.AppContextHolder;

import com.tencent.gallerymanager.AppManager;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.permission.PermissionManager;
import com.tencent.push.banner.ImageBannerPush;
import com.tencent.push.banner.NotificationPush;
import com.tencent.push.banner.TextBannerPush;
import com.tencent.qqpimsecure.pushcore.api.handle.IBusinessHandler;
import com.tencent.qqpimsecure.pushcore.api.handle.PushBundle;
import com.tencent.qqpimsecure.pushcore.common.ContentInfoForPush;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

public abstract class BasePushHandler implements IBusinessHandler {


    // 随机标题副标题
    private int selectedIndex;
    public String randTitle;
    public String randSubtitle;
    public List<String> titles;
    public List<String> subtitles;

    public abstract void fillContent(ContentInfoForPush.ContentInfo content, PushBundle pushBundle);

    @Override
    public void handleEvent(int bid, int resType, PushBundle pushBundle) {
        String logBid = "baseHandler businessId = " + bid + ", resType = " + resType;
        switch (resType) {
            case 6:
                ReportFacade.addIntParamValues(83596, bid);
                // A second item is added when PermissionManager.getPermissionState(5) is non-zero.
                if (PermissionManager.getPermissionState(5) != 0) {
                    ReportFacade.addIntParamValues(85004, bid);
                }
                break;
            case 4:
                ReportFacade.addIntParamValues(83593, bid);
                break;
            case 5:
                ReportFacade.addIntParamValues(83595, bid);
                if (PermissionManager.getPermissionState(5) != 0) {
                    ReportFacade.addIntParamValues(85003, bid);
                }
                break;
            case 3:
                ContentInfoForPush.ContentInfo content = pushBundle.getContentInfo().mContentInfo;
                // url为空，不扩散打开
                String url = content.mUrl;
                if (TextUtils.isEmpty(url)) {
                    break;
                }
                Context context = AppContextHolder.context;
                if (context == null) {
                    break;
                }
                // Started from the application context, not an activity, so FLAG_ACTIVITY_NEW_TASK
                // is needed for startActivity to be allowed.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                ReportFacade.addIntParamValues(83594, bid);
                ReportFacade.addItem(83699);
                break;
        }
    }


    @Override
    public void onPrePush(PushBundle pushBundle) {
        ReportFacade.addItem(85069);
        ContentInfoForPush content = pushBundle.getContentInfo();
        ContentInfoForPush.ContentInfo cont = content.mContentInfo;
        // url为空，不显示

        if (isNullOrBlank(cont.mUrl)) {
            ReportFacade.addItem(85070);
            return;
        }

        // Style ids other than 2, 3 and 4 leave the bundle's control class as it was.
        switch (content.mStyleId) {
            case 2:
                pushBundle.setPushControlClazz(NotificationPush.class);
                break;
            case 3:
                pushBundle.setPushControlClazz(ImageBannerPush.class);
                break;
            case 4:
                pushBundle.setPushControlClazz(TextBannerPush.class);
                break;
        }

        String rawTitle = cont.mTitle;
        String rawSubTitle = cont.mSubTitle;
        // Both texts must be non-blank; otherwise 85070 is reported and neither fillContent nor
        // the click intent runs.
        if (isNullOrBlank(rawTitle) || isNullOrBlank(rawSubTitle)) {
            ReportFacade.addItem(85070);
            return;
        }

        // Limit -1 keeps trailing empty entries, so "A|B|" yields three titles and the empty last
        // one can be picked.
        titles = new ArrayList<>(Arrays.asList(rawTitle.split("\\|", -1)));
        subtitles = new ArrayList<>(Arrays.asList(rawSubTitle.split("\\|", -1)));
        // selectedIndex lies in [0, titles.size()); the subtitle list may be shorter.
        selectedIndex = ThreadLocalRandom.current().nextInt(titles.size());
        randTitle = titles.get(selectedIndex);
        // When subtitles run short the last one is reused: titles "A|B|C", subtitles "x|y" and
        // index 2 give "C" with "y".
        randSubtitle = subtitles.size() > selectedIndex ? subtitles.get(selectedIndex) : subtitles.get(subtitles.size() - 1);

        // Runs before the intent is built, so a URL rewritten in fillContent is the one the click
        // opens.
        fillContent(cont, pushBundle);

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(cont.mUrl));
        int bid = pushBundle.getBusinessId();
        // The business id is the request code, so businesses with the same URL still get separate
        // PendingIntents.
        PendingIntent clickIntent = PendingIntent.getActivity(AppManager.getInstance().application, bid, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        pushBundle.setNotificationPendingIntent(clickIntent);
    }

    // null、空串或全是空白字符
    private static boolean isNullOrBlank(String text) {
        if (text == null) {
            return true;
        }
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            // isSpaceChar also catches Unicode spaces such as the no-break space U+00A0, which
            // isWhitespace does not, so text made only of such spaces counts as blank.
            if (!Character.isWhitespace(ch) && !Character.isSpaceChar(ch)) {
                return false;
            }
        }
        return true;
    }

    public final int getSelectedIndex() {
        return selectedIndex;
    }

    public final String getRandTitle() {
        return randTitle;
    }

    public final String getRandSubtitle() {
        return randSubtitle;
    }

    public final List<String> getSubtitles() {
        return subtitles;
    }

    public final List<String> getTitles() {
        return titles;
    }
}
