// Stand-in for the hot-fix SDK's patch listener: nothing is patched here.
package sdk.ext.hotfix.tinker.listener;

import android.content.Context;

public class TinkerPatchController {
    public TinkerPatchController(Context context) {
    }
}
