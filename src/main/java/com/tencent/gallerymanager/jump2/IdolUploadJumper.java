/*
 * Passes IdolMemeManager.handleIntent an Intent whose only extra marks it "uploadIdolMeme"; unlike
 * the make and edit jumpers here, it copies no jump parameter and does not call jumpToMain.
 */
package com.tencent.gallerymanager.jump2;

import android.app.Activity;
import android.content.Intent;

import com.tencent.gallerymanager.emojicommunity.helper.IdolMemeManager;
import com.tencent.gallerymanager.jump.model.JumpParams;

public class IdolUploadJumper extends JumpHandler {

    @Override
    public void handle(Activity activity, JumpParams param) {
        Intent it = new Intent();
        it.putExtra("extra_from", "uploadIdolMeme");
        IdolMemeManager.handleIntent(activity, it);
    }

    @Override
    public String getName() {
        return "IdolUpload";
    }
}
