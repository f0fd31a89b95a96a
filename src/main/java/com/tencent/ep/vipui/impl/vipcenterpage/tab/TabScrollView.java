/*
 * Extends ScrollView so that it gives up a gesture mostly along X to its children. It also passes
 * each vertical scroll offset to an optional listener. Movement is summed from ACTION_DOWN onward,
 * and interception is refused while the horizontal total is larger than the vertical total.
 */
package com.tencent.ep.vipui.impl.vipcenterpage.tab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import app.framework.core.common.util.PushLogger;
import com.tencent.ep.vipui.BuildConfig;
import com.tencent.ep.vipui.api.page.VIPCenterPage;

public class TabScrollView extends ScrollView
{
    /**
     * The last* fields hold the previous touch position. The total* fields sum the absolute
     * movement on each axis since the last ACTION_DOWN, so back-and-forth motion adds up instead
     * of cancelling out.
     */
    private float lastX, lastY, totalDeltaX, totalDeltaY;
    private VIPCenterPage.VIPTabScrollListener scrollListener;

    public TabScrollView( Context context )
    {
        super( context );
    }

    public TabScrollView( Context context, AttributeSet attrs )
    {
        super( context, attrs );
    }

    public TabScrollView( Context context, AttributeSet attrs, int defStyle )
    {
        super( context, attrs, defStyle );
    }

    /**
     * Example: moves of (5, 2) and then (4, 3) from the down point give totals of 9 and 5, so the
     * method returns false and the child keeps the drag. Once the vertical total passes the
     * horizontal one, the decision goes to ScrollView's own logic.
     */
    @Override
    public boolean onInterceptTouchEvent( MotionEvent ev )
    {
        switch ( ev.getAction() )
        {
            case MotionEvent.ACTION_MOVE:
                float cX = ev.getX();
                float cY = ev.getY();
                totalDeltaX += Math.abs( cX - lastX );
                totalDeltaY += Math.abs( cY - lastY );
                lastX = cX;
                lastY = cY;
                // mostly horizontal drags are left to the children
                if ( totalDeltaX > totalDeltaY )
                {
                    return false;
                }
                break;
            // Resets the totals and sets the reference point, so each gesture is measured from its
            // own start. This case falls through to the super call, which ScrollView also needs in
            // order to begin tracking.
            case MotionEvent.ACTION_DOWN:
                totalDeltaY = 0;
                totalDeltaX = 0;
                lastX = ev.getX();
                lastY = ev.getY();
        }
        return super.onInterceptTouchEvent( ev );
    }

    /**
     * t is the new vertical offset in pixels, and it is the only value passed to the listener.
     * Nothing is sent when no listener has been set.
     */
    @Override
    protected void onScrollChanged( int l, int t, int oldl, int oldt )
    {
        super.onScrollChanged( l, t, oldl, oldt );
        if ( BuildConfig.DEBUG )
        {
            PushLogger.log( "tttttttt", String.valueOf( t ) );
            PushLogger.log( "tttttttt", String.valueOf( oldt ) );
        }
        if ( null != scrollListener )
        {
            scrollListener.onScroll( t );
        }
    }

    public void setOnScrollListener( VIPCenterPage.VIPTabScrollListener scrollListener )
    {
        this.scrollListener = scrollListener;
    }
}
