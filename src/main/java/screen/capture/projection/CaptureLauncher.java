package screen.capture.projection;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public interface CaptureLauncher {
    interface Callback2 {
        void onSuccess(String path);

        void onFailure();
    }

    void start2(String path, Callback2 callback);

    void onActivityResult(int request, int result, Intent data);
}
