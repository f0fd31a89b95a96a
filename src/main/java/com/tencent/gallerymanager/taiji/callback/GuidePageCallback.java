/*
 * Turns each guide-page request into a GuideConfig of the matching GuideType and opens
 * TJPermissionGuideActivity with it from the application context. Before any launch, the next-page
 * callback is stored in CallbackHolder, overwriting whatever an earlier request left there. Only
 * the inputs each type needs reach the builder; pageId and confirmCallback are not used here.
 * onShowImageText falls back to an image-only page when it has images but no text.
 */
package com.tencent.gallerymanager.taiji.callback;

import com.tencent.gallerymanager.permission.ui.TJPermissionGuideActivity;
import com.tencent.gallerymanager.guide.GuideConfig;
import com.tencent.gallerymanager.guide.GuideType;

import java.util.ArrayList;

import common.foundation.platform.app.base.context.AppContextHolder;
import pelmelix.common.module.pgsdk.ConfirmCallback;
import pelmelix.common.module.pgsdk.PageCallback;
import pelmelix.common.module.pgsdk.PageNextCallback;

public class GuidePageCallback implements PageCallback {

    @Override
    public void onShowImage(int[] permissions, int pageId, ArrayList<String> guideStrList, ArrayList<String> guideImageList, boolean isNextPageNeedLocationPermission, PageNextCallback nextCallback,
                            ConfirmCallback confirmCallback) {
        // Stored before the activity starts, replacing any callback from an earlier page.
        CallbackHolder.setCallback(nextCallback);
        GuideConfig.Builder builder = new GuideConfig.Builder(GuideType.IMAGE);
        // Only the image list goes into an IMAGE config; guideStrList and permissions are not
        // copied.
        builder.setGuideImageList(guideImageList);
        GuideConfig config = builder.build();
        TJPermissionGuideActivity.start(AppContextHolder.appContext, config);
    }

    @Override
    public void onShowImageText(int[] permissions, int pageId, boolean isNextPageNeedIMEI, ArrayList<String> guideStrList, ArrayList<String> guideImageList, boolean isNextPageNeedLocationPermission, PageNextCallback nextCallback,
                                ConfirmCallback confirmCallback) {
        //如果文字为空，降级为纯图片
        if ((guideStrList == null || guideStrList.size() < 1) && guideImageList != null && guideImageList.size() > 0) {
            // onShowImage stores nextCallback itself and reads only guideImageList, so the boolean
            // passed in this position does not change the page shown.
            onShowImage(permissions, pageId, guideStrList, guideImageList, isNextPageNeedIMEI, nextCallback, confirmCallback);
        } else {
            // Reached when text exists or when there are no images. For example, both lists empty
            // still opens an IMAGE_TEXT page.
            CallbackHolder.setCallback(nextCallback);
            GuideConfig.Builder builder = new GuideConfig.Builder(GuideType.IMAGE_TEXT);
            builder.setGuideStrList(guideStrList);
            builder.setGuideImageList(guideImageList);
            // Permissions are attached only for IMAGE_TEXT and DORAEMON configs; the other types
            // leave them unset.
            builder.setPermissions(permissions);
            GuideConfig config = builder.build();
            TJPermissionGuideActivity.start(AppContextHolder.appContext, config);
        }
    }

    @Override
    public void onShowAnimation(int[] permissions, int pageId, int animType, boolean isNextPageNeedIMEIPermission, PageNextCallback nextCallback,
                                ConfirmCallback confirmCallback) {
        CallbackHolder.setCallback(nextCallback);
        GuideConfig.Builder builder = new GuideConfig.Builder(GuideType.ANIMATION);
        // Only animType describes the animation; no image list or text is set for this type.
        builder.setAnimType(animType);
        GuideConfig config = builder.build();
        TJPermissionGuideActivity.start(AppContextHolder.appContext, config);

    }

    @Override
    public void onShowText(int[] permissions, int pageId, String guideStr, boolean isNextPageNeedLocationPermission, PageNextCallback nextCallback, ConfirmCallback confirmCallback) {
        CallbackHolder.setCallback(nextCallback);
        GuideConfig.Builder builder = new GuideConfig.Builder(GuideType.TEXT);
        // TEXT carries a single string rather than the list used by the other types.
        builder.setGuideStr(guideStr);
        GuideConfig config = builder.build();
        TJPermissionGuideActivity.start(AppContextHolder.appContext, config);
    }

    @Override
    public void onShowDoraemon(int[] permissions, int pageId, boolean isNextPageNeedIMEIPermission, ArrayList<String> guideStrList, ArrayList<Integer> guideTypeList, ArrayList<ArrayList<String>> guideResList, boolean isNextPageNeedLocationPermission, PageNextCallback nextCallback, ConfirmCallback confirmCallback) {
        CallbackHolder.setCallback(nextCallback);
        GuideConfig.Builder builder = new GuideConfig.Builder(GuideType.DORAEMON);
        // The three Doraemon lists are passed to the builder as received, without null or size
        // checks.
        builder.setDoraemonTextList(guideStrList);
        builder.setDoraemonTypeList(guideTypeList);
        builder.setDoraemonResList(guideResList);
        builder.setPermissions(permissions);
        GuideConfig config = builder.build();
        TJPermissionGuideActivity.start(AppContextHolder.appContext, config);
    }
}
