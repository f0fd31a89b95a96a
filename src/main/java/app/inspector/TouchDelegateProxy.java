/*
 * TouchDelegate subclass that passes each touch event to the wrapped delegate and returns its
 * result. The superclass's own bounds handling is bypassed because onTouchEvent never calls super,
 * and with no delegate the events are not consumed.
 */
package app.inspector;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;

public class TouchDelegateProxy extends TouchDelegate {

    private TouchDelegate delegate;
    private View view;
    public TouchDelegateProxy(TouchDelegate delegate, Rect rect,View view) {
        super(rect, view);
        this.delegate = delegate;
        this.view  = view;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (delegate != null) {
            return delegate.onTouchEvent(event);
        }
        return false;
    }
}
