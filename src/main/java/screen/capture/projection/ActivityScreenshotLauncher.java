package screen.capture.projection;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.view.Display;
import android.view.WindowManager;

public class ActivityScreenshotLauncher implements CaptureLauncher {
    private CaptureLauncher.Callback2 callback = null;
    private Activity activity = null;
    private String outputPath = null;
    private ScreenRecorder recorder = null;
    private Display display;

    public ActivityScreenshotLauncher(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void start2(String path, CaptureLauncher.Callback2 callback) {
        this.callback = callback;
        this.outputPath = path;
        this.recorder = ScreenRecorder.getInstance();
        WindowManager wm = activity.getWindowManager();
        this.display = wm.getDefaultDisplay();
        // Consent data is kept on the shared recorder. Once both fields are set, later calls skip
        // the system prompt.
        if (recorder.resultData == null || recorder.projectionManager == null) {
            this.recorder.projectionManager = (MediaProjectionManager)
                    activity.getApplicationContext().getSystemService(
                            Context.MEDIA_PROJECTION_SERVICE);
            // The request code must match the one checked in onActivityResult.
            this.activity.startActivityForResult(
                    this.recorder.projectionManager.createScreenCaptureIntent(),
                    10387);
        } else {
            // The display was read above, before finishing. The capture sleeps about a second, so
            // it runs off the calling thread.
            activity.finish();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    recorder.captureScreenshot(display, outputPath, callback);
                }
            }).start();
        }
    }

    @Override
    public void onActivityResult(int request, int result, Intent data) {
        if (request != 10387
                || result != Activity.RESULT_OK) {
            this.callback.onSuccess(null);
            return;
        }
        // Stored so the next start2 goes straight to the capture branch.
        this.recorder.resultData = data;
        // The capture sleeps about a second, so it runs off the thread that delivers the result.
        new Thread(new Runnable() {
            @Override
            public void run() {
                recorder.captureScreenshot(display, outputPath, callback);
            }
        }).start();
    }
}
