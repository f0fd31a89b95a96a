/*
 * Builds an Intent for an activity looked up by the filtered "name" parameter and copies the
 * caller's comeFrom value into its "comefrom" extra. The Intent is returned to the
 * MultiIntentJumper base class.
 */
package com.tencent.gallerymanager.jump2;

import android.app.Activity;
import android.content.Intent;

import com.tencent.gallerymanager.jump.model.ActivityRouter;
import com.tencent.gallerymanager.jump.model.JumpFilter;
import com.tencent.gallerymanager.jump.model.JumpParams;

public class ActivityJump extends MultiIntentJumper {

    @Override
    Intent buildIntent(Activity self, JumpParams params) {
        String name = params.getString("name", "");
        name = JumpFilter.filterName(name);
        Class<?> clz = ActivityRouter.resolveActivity(name);
        // With no activity found, no Intent is built for this request.
        if (clz == null) {
            return null;
        }
        Intent intent = new Intent(self, clz);
        intent.putExtra("comefrom", params.comeFrom);
        return intent;
    }

    @Override
    public String getName() {
        return "Activity";
    }
}
