/*
 * Small round control for a transfer queue, built in code rather than inflated. It shows a blue
 * circular progress ring with a 10dp resume or pause icon centred over it. setIsRunning swaps the
 * icon and setProgress moves the ring.
 */
package com.tencent.gallerymanager.ui.main.transmitqueue;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.view.RoundProgressBar;
import com.tencent.gallerymanager.util.GalleryActionUtils;

public class TransQueueHandleButton extends RelativeLayout {

    private RoundProgressBar progressBar;
    private ImageView icon;

    /**
     * Both shorter constructors chain to the three-argument one, so the views are built once
     * whichever constructor is used.
     */
    public TransQueueHandleButton(Context context) {
        this(context,null);
    }

    public TransQueueHandleButton(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public TransQueueHandleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The ring starts at progress 50 until setProgress is called.
        progressBar = new RoundProgressBar(context);
        progressBar.setStyle(0);
        progressBar.setOutWidth(1.0F);
        progressBar.setTextIsDisplayable(false);
        progressBar.setProgress(50);

        progressBar.setCricleColor(GalleryActionUtils.getColorCompat(R.color.standard_blue));
        progressBar.setCricleProgressColor(GalleryActionUtils.getColorCompat(R.color.standard_blue));

        icon = new ImageView(context);
        icon.setImageResource(R.mipmap.img_transmit_control_resume);

        // The ring is added before the icon so the icon is drawn on top of it. The ring gets
        // default layout params.
        addView(progressBar);

        // icon
        LayoutParams iconParams = new LayoutParams(GalleryActionUtils.dpToPxNoActivity(10.0F),GalleryActionUtils.dpToPxNoActivity(10.0F));
        // The icon stays a fixed 10dp square in the centre.
        iconParams.addRule(CENTER_IN_PARENT,RelativeLayout.TRUE);

        addView(icon,iconParams);
    }



    /**
     * Shows the pause image while running and the resume image otherwise.
     */
    public void setIsRunning(boolean isRunning){
        if(!isRunning){
            icon.setImageResource(R.mipmap.img_transmit_control_resume);
        }else{
            icon.setImageResource(R.mipmap.img_transmit_control_pause);
        }
    }

    public void setProgress(int progress){
        // Negative values are ignored and the ring keeps its last progress; any other value is
        // passed through unchanged.
        if(progress<0){
            return;
        }
        progressBar.setProgress(progress);
    }
}
