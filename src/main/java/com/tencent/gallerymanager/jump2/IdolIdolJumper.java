/*
 * Opens the idol meme web view through IdolMemeManager.openIdolMemeWebView with true as its flag;
 * it neither calls jumpToMain nor reads any jump parameter.
 */
package com.tencent.gallerymanager.jump2;

import android.app.Activity;

import com.tencent.gallerymanager.emojicommunity.helper.IdolMemeManager;
import com.tencent.gallerymanager.jump.model.JumpParams;

public class IdolIdolJumper extends JumpHandler {

    @Override
    public void handle(Activity activity, JumpParams param) {
        IdolMemeManager.openIdolMemeWebView(activity, true);
    }

    @Override
    public String getName() {
        return "IdolIdol";
    }
}
