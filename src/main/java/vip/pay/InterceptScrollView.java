/*
 * Vertical scroll container that lets horizontal drags pass to its children and reports each
 * vertical scroll offset to a listener. onInterceptTouchEvent adds up the absolute x and y travel
 * since the last down event. Whenever horizontal travel exceeds vertical travel, it declines to
 * intercept; otherwise the normal ScrollView decision applies.
 */
package vip.pay;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.tencent.ep.vipui.api.page.VIPCenterPage;

public class InterceptScrollView extends ScrollView {

    public InterceptScrollView(Context context) {
        super(context);
    }

    public InterceptScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InterceptScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private float lastX;
    private float lastY;

    /**
     * Total travel along each axis since the last down event, not net displacement, so
     * back-and-forth motion still adds up.
     */
    private float dx;
    private float dy;
    private VIPCenterPage.VIPTabScrollListener scrollListener;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        switch (e.getAction()) {
            // Falls through into the move case with zero deltas, so a down event always reaches
            // the ScrollView's own handling.
            case MotionEvent.ACTION_DOWN: {
                dy = 0.f;
                dx = 0.f;
                lastX = e.getX();
                lastY = e.getY();
            }
            case MotionEvent.ACTION_MOVE: {
                float x = e.getX();
                float y = e.getY();

                dx += Math.abs(x - lastX);
                dy += Math.abs(y - lastY);

                lastX = x;
                lastY = y;
                if (dx > dy) {
                    return false;
                }
            }
        }
        return super.onInterceptTouchEvent(e);
    }


    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            // Only the vertical offset t is passed on; horizontal offsets are ignored.
            scrollListener.onScroll(t);
        }
    }

    public void setOnScrollListener(VIPCenterPage.VIPTabScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }
}
