// Stand-in for the vendor permission-guide SDK's privacy-consent interface (pelmelix.common.module.pgsdk.manager.ITaijiPrivacyManager), implemented by the app.
package pelmelix.common.module.pgsdk.manager;

public interface ITaijiPrivacyManager {
    String getModel();

    String getImei();

    boolean hasAgreePrivacyProtocal();
}
