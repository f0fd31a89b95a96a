// Stand-in for the carrier dual-SIM SDK's carrier-card interface (dualsim.common.IKingCardInterface): the calls KingCardManagerExt implements and forwards.
package dualsim.common;

import android.content.Context;

import pelmelix.common.nsd.KingCardNsdClientCallback;

public interface IKingCardInterface {
    void fetchPhoneNumber(PhoneNumberCallback callback);

    void checkOrder(Context context, String phoneNumber, CheckOrderCallback callback);

    String getGuid();

    String getAuthorizedH5Url();

    boolean hasManualLogin();

    IKcLoginViewer getManuallyLoginView(Context context, KcLoginCallback callback);

    IKcUserCenterViewer getUserCenter(Context appContext);

    void clearManuallyLoginCache();

    void clearKingCardCache();

    void checkOrderAuto(Context context, CheckOrderCallback callback);

    OrderCheckResult checkOrderAutoSyn();

    void startCheckGWKingCard(Context context, KingCardNsdClientCallback callback);

    void stopCheckGWKingCard(Context context);
}
