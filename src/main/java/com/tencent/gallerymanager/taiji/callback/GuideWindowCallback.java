/*
 * Maps window-style guide requests to a GuideConfig of the matching GuideType and shows it in the
 * shared GuideWindow instance over the application context. onDismissWindow closes that same
 * instance. Unlike the page variant, it stores no next-page callback, and the ConfirmCallback and
 * pageId arguments are not used. Each show call also passes one boolean from the request: the
 * device-id flag for IMAGE, ANIMATION and TEXT, and the mobile-power flag for IMAGE_TEXT and
 * DORAEMON.
 */
package com.tencent.gallerymanager.taiji.callback;

import com.tencent.gallerymanager.permission.ui.GuideWindow;
import com.tencent.gallerymanager.guide.GuideConfig;
import com.tencent.gallerymanager.guide.GuideType;

import java.util.ArrayList;

import common.foundation.platform.app.base.context.AppContextHolder;
import pelmelix.common.module.pgsdk.ConfirmCallback;
import pelmelix.common.module.pgsdk.WindowCallback;

public class GuideWindowCallback implements WindowCallback {

    @Override
    public void onDismissWindow() {
        // Uses the same singleton and context as show, so it closes whatever window the last show
        // opened.
        GuideWindow.getInstance().dismiss(AppContextHolder.appContext);
    }

    @Override
    public void onShowImage(int[] permissions, int pageId, boolean isNextPageNeedDeviceId, ArrayList<String> guideStrList, ArrayList<String> guideImageList,
                            ConfirmCallback callback) {
        GuideConfig.Builder builder = new GuideConfig.Builder(GuideType.IMAGE);
        builder.setGuideImageList(guideImageList);
        GuideConfig config = builder.build();
        // The third argument here is isNextPageNeedDeviceId, as in the animation and text
        // variants.
        GuideWindow.getInstance().show(AppContextHolder.appContext, config, isNextPageNeedDeviceId);
    }

    @Override
    public void onShowImageText(int[] permissions, int pageId, boolean isNextPageNeedMobilePower, boolean isNextPageNeedDeviceId,
                                ArrayList<String> guideStrList, ArrayList<String> guideImageList, ConfirmCallback callback) {
        //如果文字为空，降级为纯图片
        if ((guideStrList == null || guideStrList.size() < 1) && guideImageList != null && guideImageList.size() > 0) {
            // The fallback passes isNextPageNeedMobilePower into onShowImage's device-id slot, so
            // the window receives the same flag the IMAGE_TEXT branch would pass. The text list
            // goes in as null because it is empty on this path anyway.
            onShowImage(permissions, pageId, isNextPageNeedMobilePower, null, guideImageList, callback);
        } else {
            GuideConfig.Builder builder = new GuideConfig.Builder(GuideType.IMAGE_TEXT);
            builder.setGuideStrList(guideStrList);
            builder.setGuideImageList(guideImageList);
            builder.setPermissions(permissions);
            GuideConfig config = builder.build();
            // For IMAGE_TEXT the window receives the mobile-power flag; isNextPageNeedDeviceId is
            // not passed on this path.
            GuideWindow.getInstance().show(AppContextHolder.appContext, config, isNextPageNeedMobilePower);
        }
    }

    @Override
    public void onShowDoraemon(int[] permissions, int pageId, boolean isNextPageNeedMobilePower, boolean isNextPageNeedDeviceId,
                               ArrayList<String> guideStrList, ArrayList<Integer> guideTypeList, ArrayList<ArrayList<String>> guideResList,
                               ConfirmCallback callback) {
        GuideConfig.Builder builder = new GuideConfig.Builder(GuideType.DORAEMON);
        builder.setDoraemonTextList(guideStrList);
        builder.setDoraemonTypeList(guideTypeList);
        builder.setDoraemonResList(guideResList);
        builder.setPermissions(permissions);
        GuideConfig config = builder.build();
        // DORAEMON, like IMAGE_TEXT, passes the mobile-power flag rather than the device-id flag.
        GuideWindow.getInstance().show(AppContextHolder.appContext, config, isNextPageNeedMobilePower);
    }

    @Override
    public void onShowAnimation(int[] permissions, int pageId, boolean isNextPageNeedDeviceId, int animType, ConfirmCallback callback) {
        GuideConfig.Builder builder = new GuideConfig.Builder(GuideType.ANIMATION);
        builder.setAnimType(animType);
        GuideConfig config = builder.build();
        GuideWindow.getInstance().show(AppContextHolder.appContext, config, isNextPageNeedDeviceId);
    }

    @Override
    public void onShowText(int[] permissions, int pageId, boolean isNextPageNeedDeviceId, String guideStr, ConfirmCallback callback) {
        GuideConfig.Builder builder = new GuideConfig.Builder(GuideType.TEXT);
        builder.setGuideStr(guideStr);
        GuideConfig config = builder.build();
        GuideWindow.getInstance().show(AppContextHolder.appContext, config, isNextPageNeedDeviceId);
    }
}
