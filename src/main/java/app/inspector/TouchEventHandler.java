/*
 * Touch observer that records each event with TouchRecorder. While the hooker is in edit mode, the
 * hooker's editor decides whether the event is consumed. Any exception is printed and the event is
 * reported as not consumed.
 */
package app.inspector;

import android.view.MotionEvent;
import android.view.View;

class TouchEventHandler implements ViewEventListeners.TouchObserver {
    TouchEventHandler(ViewHooker hooker) {
        hook = hooker;
    }
    final ViewHooker hook;
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        try {
            event.getActionIndex();
            TouchRecorder.getInstance().record(v,event);
            if (hook.editMode) {
                return hook.editor.handleTouch(v,event);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
