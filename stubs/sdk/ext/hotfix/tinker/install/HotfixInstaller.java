// Stand-in for the hot-fix SDK's installer: keeps the listeners and result service but loads and applies no patch.
package sdk.ext.hotfix.tinker.install;

import android.content.Context;

import app.core.patch.lib.reporter.PatchLoadReporter;
import com.tencent.tinker.entry.DefaultApplicationLike;
import com.tencent.tinker.lib.service.AbstractResultService;
import sdk.ext.hotfix.tinker.config.TinkerConfigProvider;
import sdk.ext.hotfix.tinker.listener.TinkerPatchController;
import sdk.ext.hotfix.tinker.reporter.TinkerPatchListener;

public class HotfixInstaller {
    public static void install(DefaultApplicationLike applicationLike, PatchLoadReporter loadReporter,
                               TinkerPatchListener patchReporter, TinkerPatchController patchListener,
                               Class<? extends AbstractResultService> resultServiceClass,
                               TinkerConfigProvider configListener) {
    }

    /** Takes a downloaded patch file; this stand-in applies none. */
    public static void install(Context context, String patchPath) {
    }
}
