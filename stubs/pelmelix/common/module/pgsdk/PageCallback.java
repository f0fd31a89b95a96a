// Stand-in for the vendor permission-guide SDK's guide-page callback (pelmelix.common.module.pgsdk.PageCallback), implemented by the app.
package pelmelix.common.module.pgsdk;

import java.util.ArrayList;

public interface PageCallback {
    void onShowImage(int[] permissions, int pageId, ArrayList<String> guideStrList, ArrayList<String> guideImageList,
                     boolean isNextPageNeedLocationPermission, PageNextCallback nextCallback, ConfirmCallback confirmCallback);

    void onShowImageText(int[] permissions, int pageId, boolean isNextPageNeedIMEI, ArrayList<String> guideStrList,
                         ArrayList<String> guideImageList, boolean isNextPageNeedLocationPermission,
                         PageNextCallback nextCallback, ConfirmCallback confirmCallback);

    void onShowAnimation(int[] permissions, int pageId, int animType, boolean isNextPageNeedIMEIPermission,
                         PageNextCallback nextCallback, ConfirmCallback confirmCallback);

    void onShowText(int[] permissions, int pageId, String guideStr, boolean isNextPageNeedLocationPermission,
                    PageNextCallback nextCallback, ConfirmCallback confirmCallback);

    void onShowDoraemon(int[] permissions, int pageId, boolean isNextPageNeedIMEIPermission, ArrayList<String> guideStrList,
                        ArrayList<Integer> guideTypeList, ArrayList<ArrayList<String>> guideResList,
                        boolean isNextPageNeedLocationPermission, PageNextCallback nextCallback, ConfirmCallback confirmCallback);
}
