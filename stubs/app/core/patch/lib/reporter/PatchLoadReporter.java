// Stand-in for the hot-fix SDK's default load reporter: no patch is ever loaded here.
package app.core.patch.lib.reporter;

import android.content.Context;

import java.io.File;

public class PatchLoadReporter {
    protected final Context context;

    public PatchLoadReporter(Context context) {
        this.context = context;
    }

    public void onPatchVersionChanged(String oldVersion, String newVersion, File patchDirectoryFile, String currentPatchName) {
    }
}
