/*
 * Base for jumpers that open one target page: a subclass builds the target Intent, and handle
 * combines it with a main frame Intent and starts them together with startActivities. The jump
 * mode decides the frame tab and whether the frame is included at all.
 */
package com.tencent.gallerymanager.jump2;

import android.app.Activity;
import android.content.Intent;

import com.tencent.gallerymanager.jump.model.JumpParams;
import com.tencent.gallerymanager.ui.main.FrameActivityLauncher;
import com.tencent.gallerymanager.util.CollectionUtils;

public abstract class MultiIntentJumper extends JumpHandler {

    /**
     * May return null, in which case only the frame Intent is started.
     */
    abstract Intent buildIntent(Activity activity, JumpParams param);
    @Override
    public void handle(Activity activity, JumpParams param) {
        Intent callbackIntent = buildIntent(activity,param);

        // When present, "jumpmain" overrides param.jumpMode before any Intent is built, so the
        // override reaches every branch below.
        if(!CollectionUtils.isMapEmpty(param.params) &&
                param.params.containsKey("jumpmain")){
            param.jumpMode = param.getInt("jumpmain",0);
        }

        Intent[] intents;

        if(callbackIntent != null){

            // With a main tab to return to, the frame intent sits below the target page
            if(param.jumpMode >= 0){
                Intent frameIntent = FrameActivityLauncher.buildFrameIntent(activity, param.jumpMode);
                intents = new Intent[]{
                        frameIntent, callbackIntent
                };

            }else{
                // A negative mode starts the target alone, in a new task.
                callbackIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                intents = new Intent[]{
                        callbackIntent
                };
            }
        }else{
            // Without a target the frame opens alone, using jumpMode even when it is negative.
            Intent frameIntent = FrameActivityLauncher.buildFrameIntent(activity, param.jumpMode);
            intents = new Intent[]{
                    frameIntent
            };
        }
        activity.startActivities(intents);
    }
}
