// Stand-in for the hot-fix SDK's patch reporter: nothing is patched here, so it reports nothing.
package sdk.ext.hotfix.tinker.reporter;

import android.content.Context;

public class TinkerPatchListener {
    public TinkerPatchListener(Context context) {
    }
}
