// Stand-in for the vendor permission-guide SDK's profile-upload interface (pelmelix.common.module.pgsdk.manager.ITaijiKVProfileManager), implemented by the app.
package pelmelix.common.module.pgsdk.manager;

import java.util.HashMap;

public interface ITaijiKVProfileManager {
    void uploadKVProfile(HashMap<Integer, String> stringKVs, HashMap<Integer, Integer> intKVs, IProfileUploadCallback callback);

    interface IProfileUploadCallback {
        void onUploadSuccess();
    }
}
