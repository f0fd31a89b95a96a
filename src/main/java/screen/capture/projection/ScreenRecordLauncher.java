package screen.capture.projection;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

/**
  * 实现录屏需要调用的接口及操作
 */

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ScreenRecordLauncher implements CaptureLauncher{
    private CaptureLauncher.Callback2 callback = null;
    private Activity activity = null;
    private String outputPath = null;
    private ScreenRecorder recorder;
    private Display display;

    public ScreenRecordLauncher(Activity activity){
        this.activity = activity;
    }

    @Override
    public void start2(String path, CaptureLauncher.Callback2 callback) {
        this.callback = callback;
        this.outputPath = path;
        recorder = ScreenRecorder.getInstance();
        WindowManager wm =  activity.getWindowManager();
        this.display = wm.getDefaultDisplay();
        // Both consent fields must be set to skip the prompt. They are shared with the screenshot
        // launcher through the singleton.
        if (recorder.resultData == null || recorder.projectionManager == null) {
            recorder.projectionManager = (MediaProjectionManager)
                    activity.getApplicationContext().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            // The request code must equal the value checked in onActivityResult.
            activity.startActivityForResult(recorder.projectionManager
                            .createScreenCaptureIntent(),
                    10387);
        } else {
            // startRecording blocks until the recording stops, so it gets its own thread.
            activity.finish();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    recorder.startRecording(display, outputPath, callback);
                }
            }).start();
        }
    }

    @Override
    public void onActivityResult(int request, int result, Intent data) {
        // A different request code or a refused prompt reports failure without touching the
        // recorder.
        if (request != 10387 || result != Activity.RESULT_OK) {
            this.callback.onFailure();
            return;
        }
        this.recorder.resultData = data;
        // startRecording blocks until the recording stops, so it gets its own thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                recorder.startRecording(display, outputPath, callback);
            }
        }).start();
    }
}
