/*
 * Packs a make-meme request into the extras of a component-less Intent and passes it to
 * IdolMemeManager.handleIntent; jumpToMain is not called.
 */
package com.tencent.gallerymanager.jump2;

import android.app.Activity;
import android.content.Intent;

import com.tencent.gallerymanager.emojicommunity.helper.IdolMemeManager;
import com.tencent.gallerymanager.jump.model.JumpParams;

public class IdolMakeJumper extends JumpHandler {

    @Override
    public void handle(Activity activity, JumpParams param) {
        Intent it = new Intent();
        it.putExtra("extra_from", "makeIdolMeme");
        // idolId is read as an int and stored as its decimal string, so a missing key yields "0"
        // and, for example, 42 yields "42".
        it.putExtra("idolId", String.valueOf(param.getInt("idolId", 0)));
        it.putExtra("idolUrl", param.getString("idolUrl", ""));
        IdolMemeManager.handleIntent(activity, it);
    }

    @Override
    public String getName() {
        return "IdolMake";
    }
}
