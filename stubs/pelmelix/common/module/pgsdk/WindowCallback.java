// Stand-in for the vendor permission-guide SDK's floating-window callback (pelmelix.common.module.pgsdk.WindowCallback), implemented by the app.
package pelmelix.common.module.pgsdk;

import java.util.ArrayList;

public interface WindowCallback {
    void onDismissWindow();

    void onShowImage(int[] permissions, int pageId, boolean isNextPageNeedDeviceId, ArrayList<String> guideStrList,
                     ArrayList<String> guideImageList, ConfirmCallback callback);

    void onShowImageText(int[] permissions, int pageId, boolean isNextPageNeedMobilePower, boolean isNextPageNeedDeviceId,
                         ArrayList<String> guideStrList, ArrayList<String> guideImageList, ConfirmCallback callback);

    void onShowDoraemon(int[] permissions, int pageId, boolean isNextPageNeedMobilePower, boolean isNextPageNeedDeviceId,
                        ArrayList<String> guideStrList, ArrayList<Integer> guideTypeList, ArrayList<ArrayList<String>> guideResList,
                        ConfirmCallback callback);

    void onShowAnimation(int[] permissions, int pageId, boolean isNextPageNeedDeviceId, int animType, ConfirmCallback callback);

    void onShowText(int[] permissions, int pageId, boolean isNextPageNeedDeviceId, String guideStr, ConfirmCallback callback);
}
