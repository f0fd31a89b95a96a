/*
 * A ParamFilter with the default vertex shader and a fragment shader read from R.raw.alpha, with
 * no extra images. Its float uniforms start (0) and end (1) are defaults that a timeline can
 * override through setParams.
 */
package com.tencent.gallerymanager.ui.main.moment.filter;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.smartbeauty.utils.BitmapTextures;
import common.foundation.platform.app.base.context.AppContextHolder;

import java.util.HashMap;

public class AlphaFilter extends ParamFilter {

    public AlphaFilter() {
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\nuniform mat4 vMatrix;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = vMatrix * position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                BitmapTextures.readShaderFromRawResource(AppContextHolder.appContext, R.raw.alpha),
                new HashMap<String, Float>() {{
            put("start", 0.0f);
            put("end", 1.0f);
        }}, null);
    }

}
