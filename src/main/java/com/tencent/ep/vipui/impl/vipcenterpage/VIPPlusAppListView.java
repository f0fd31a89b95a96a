/*
 * Shows a collapsible app list whose header can be tapped to show or hide its scrolling content.
 * The layout is inflated through a context wrapped by SkinManager, and the arrow images are loaded
 * from the skin context's resources. The title and the arrow both call toggleExpand, which flips
 * the expanded flag and updates the arrow and the scroll area together. setExpand lets the owner
 * force either state, and later taps flip from that state.
 */
package com.tencent.ep.vipui.impl.vipcenterpage;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.gallerymanager.util.DensityUtil;
import com.tencent.ep.vipui.res.VipDrawableIds;
import com.tencent.ep.vipui.res.ViewIds;
import com.tencent.ep.vipui.res.LayoutIds;
import com.tencent.ep.vipui.api.SkinManager;

import java.util.ArrayList;
import java.util.List;

public class VIPPlusAppListView extends FrameLayout
{
    private static final String TAG = "VIP-" + VIPPlusAppListView.class.getSimpleName();

    /**
     * Holds whether the scroll area is shown, and toggleExpand reads it to choose the next state.
     * init sets it to true without changing any view, so it matches the screen only while the
     * views agree with it.
     */
    private boolean expanded;
    private Activity activity;
    private ImageView arrowView;
    private TextView titleView;
    private View scrollArea;

    public VIPPlusAppListView( @NonNull Activity activity )
    {
        super( activity );
        init( activity );
    }

    public VIPPlusAppListView( @NonNull Activity activity, @Nullable AttributeSet attrs )
    {
        super( activity, attrs );
        init( activity );
    }

    public VIPPlusAppListView( @NonNull Activity activity, @Nullable AttributeSet attrs, int defStyleAttr )
    {
        super( activity, attrs, defStyleAttr );
        init( activity );
    }

    /**
     * Changes the arrow image, the scroll area's visibility and the flag in one step, so they stay
     * consistent. Example: when expanded is true, a tap shows the down arrow, sets the scroll area
     * to GONE and stores false.
     */
    private void toggleExpand()
    {
        if ( expanded )
        {
            arrowView.setImageDrawable( SkinManager.getInstance().getSkinContext().getResources().getDrawable( VipDrawableIds.epvip_arrow_down ) );
            scrollArea.setVisibility( GONE );
            expanded = false;
        }
        else
        {
            arrowView.setImageDrawable( SkinManager.getInstance().getSkinContext().getResources().getDrawable( VipDrawableIds.epvip_arrow_up ) );
            scrollArea.setVisibility( VISIBLE );
            expanded = true;
        }
    }

    /**
     * The layout is inflated with a null parent, so the root's own layout_ attributes are not
     * applied. addView then gives it this FrameLayout's default params, which fill the parent. The
     * child views are looked up only after inflation.
     */
    private void init( Activity activity )
    {
        this.activity = activity;
        Context appContext = SkinManager.getInstance().wrapContext( activity );
        View rootView = LayoutInflater.from( appContext ).inflate( LayoutIds.epvip_vipplus_app_list_view, null );
        addView( rootView );

        titleView = rootView.findViewById( ViewIds.app_list_title );
        // Taps on the title and on the arrow both toggle, so either one can act as the header
        // control.
        titleView.setOnClickListener( new OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                toggleExpand();

            }
        } );
        LinearLayout container = rootView.findViewById( ViewIds.app_list_container );
        scrollArea = rootView.findViewById( ViewIds.scroll );
        arrowView = rootView.findViewById( ViewIds.app_list_arrow );
        arrowView.setOnClickListener( new OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                toggleExpand();
            }
        } );
        List<VipAppDetailView> viewList = new ArrayList<>();
        expanded = true;
    }

    /**
     * Builds a bold, centred "+" label with 10dp of padding above and below. The padding is
     * converted to pixels for the activity's display density.
     */
    private TextView getPlusIcon()
    {
        TextView view = new TextView( activity );
        view.setGravity( Gravity.CENTER );
        view.setText( "+" );
        view.setTypeface( Typeface.DEFAULT_BOLD );
        view.setPadding( 0, DensityUtil.dpToPx( activity, 10 ), 0, DensityUtil.dpToPx( activity, 10 ) );
        view.setTextColor( Color.parseColor( "#80141414" ) );
        return view;
    }

    /**
     * Sets the flag from the argument instead of flipping it, so callers can force a state no
     * matter what the current one is. Example: after setExpand(false), the next title tap sees
     * false, shows the up arrow and makes the scroll area VISIBLE.
     */
    public void setExpand( boolean expand )
    {
        this.expanded = expand;
        if (!expand)
        {
            arrowView.setImageDrawable( SkinManager.getInstance().getSkinContext().getResources().getDrawable( VipDrawableIds.epvip_arrow_down ) );
            scrollArea.setVisibility( GONE );
        }
        else
        {
            arrowView.setImageDrawable( SkinManager.getInstance().getSkinContext().getResources().getDrawable( VipDrawableIds.epvip_arrow_up ) );
            scrollArea.setVisibility( VISIBLE );
        }
    }
}
