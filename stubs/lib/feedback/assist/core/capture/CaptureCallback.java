// Stand-in for the feedback assistant library's screen-capture callback (lib.feedback.assist.core.capture.CaptureCallback).
package lib.feedback.assist.core.capture;

public interface CaptureCallback {
    void onCaptureOk();

    void onCaptureFailed();
}
