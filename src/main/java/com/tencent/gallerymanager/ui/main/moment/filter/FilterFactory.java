/*
 * Builds ParamFilter instances by numeric filter id. A fixed set of ids maps to filters built in
 * code. Other ids come from prototypes that loadFilter parses from JSON and keeps in a static
 * registry, and createFilter hands out clones of those. An id found in neither place gets a
 * pass-through filter whose fragment shader samples inputImageTexture and scales its alpha by
 * uAlpha.
 */
package com.tencent.gallerymanager.ui.main.moment.filter;

import android.text.TextUtils;
import android.util.SparseArray;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.smartbeauty.utils.BitmapTextures;
import com.tencent.gallerymanager.util.FileUtils;
import common.foundation.platform.app.base.context.AppContextHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class FilterFactory {

    /**
     * Holds prototypes keyed by fid; createFilter only returns clones, so a prototype's GL state
     * and parameters are never shared with a caller.
     */
    private static SparseArray<ParamFilter> registry = new SparseArray<>();

    /**
     * Reads fid, optional vertex and fragment paths, an optional source array of image paths and
     * an optional params object. Paths are joined to assetRootPath by plain concatenation, so the
     * root must end with a separator or the paths must start with one.
     */
    public static void loadFilter(JSONObject filterJSON, String assetRootPath) {
        int fid = filterJSON.optInt("fid");
        String name = filterJSON.optString("name");
        String name_zh = filterJSON.optString("name-zh");
        String vertexPath = filterJSON.optString("vertex");
        String vertexShader;
        // With no vertex path, the default shader multiplies position by vMatrix and passes the
        // texture coordinate through.
        if (TextUtils.isEmpty(vertexPath)) {
            vertexShader = "attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\nuniform mat4 vMatrix;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = vMatrix * position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}";
        } else {
            vertexShader = FileUtils.readFileAsString(assetRootPath + vertexPath);
        }
        String fragmentPath = filterJSON.optString("fragment");
        String fragmentShader;
        // With no fragment path, the default shader samples inputImageTexture and multiplies its
        // alpha by uAlpha.
        if (TextUtils.isEmpty(fragmentPath)) {
            fragmentShader = "varying highp vec2 textureCoordinate;\n \nuniform sampler2D inputImageTexture;\nuniform highp float uAlpha; \nvoid main()\n{\n     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n     gl_FragColor.a = gl_FragColor.a * uAlpha;\n}";
        } else {
            fragmentShader = FileUtils.readFileAsString(assetRootPath + fragmentPath);
        }
        ArrayList<String> imagePaths = new ArrayList<>();
        JSONArray sourceArray = filterJSON.optJSONArray("source");
        if (null != sourceArray) {
            for (int i = 0; i < sourceArray.length(); i++) {
                // Each source image becomes an extra texture; ParamFilter binds them in order to
                // inputImageTexture2, inputImageTexture3 and so on.
                imagePaths.add(assetRootPath + sourceArray.optString(i));
            }
        }
        HashMap<String, Float> params = new HashMap<>();
        JSONObject paramsJSON = filterJSON.optJSONObject("params");
        if (null != paramsJSON) {
            for (Iterator<String> it = paramsJSON.keys(); it.hasNext(); ) {
                String key = it.next();
                // Values are read with optDouble and narrowed to float, so a non-numeric value
                // becomes NaN.
                params.put(key, (float) paramsJSON.optDouble(key));
            }
        }
        ParamFilter filter = new ParamFilter(vertexShader, fragmentShader, params, imagePaths);
        // A repeated fid replaces the earlier prototype.
        registry.append(fid, filter);
    }

    /**
     * Lookup order is built-in ids first, so the registry cannot override 501 to 505 or 1004; then
     * a clone of a loaded prototype; then the default filter. The method never returns null. The
     * default filter has null params, so setParams on it changes nothing.
     */
    public static ParamFilter createFilter(int fid) {
        ParamFilter filter = createFilterById(fid);
        if (filter != null) {
            return filter;
        }
        filter = registry.get(fid);
        if (filter != null) {
            return filter.clone();
        }
        filter = new ParamFilter("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\nuniform mat4 vMatrix;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = vMatrix * position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                "varying highp vec2 textureCoordinate;\n \nuniform sampler2D inputImageTexture;\nuniform highp float uAlpha; \nvoid main()\n{\n     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n     gl_FragColor.a = gl_FragColor.a * uAlpha;\n}",
                null, null);
        return filter;
    }

    /**
     * Returns a new filter for each built-in id and null for any other id. 502 and 1004 build the
     * same shader from R.raw.box_smooth_transition. The plain ParamFilter cases pass null params,
     * so timeline parameters do not apply to them.
     */
    public static ParamFilter createFilterById(int fid) {
        ParamFilter filter = null;
        switch (fid) {
            case 501:
                filter = new TransitionFilter();
                break;
            case 502:
            case 1004:
                filter = new ParamFilter("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\nuniform mat4 vMatrix;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = vMatrix * position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                        BitmapTextures.readShaderFromRawResource(AppContextHolder.appContext, R.raw.box_smooth_transition), null, null);
                break;
            case 503:
                filter = new AlphaFilter();
                break;
            case 504:
                filter = new ParamFilter("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\nuniform mat4 vMatrix;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = vMatrix * position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                        BitmapTextures.readShaderFromRawResource(AppContextHolder.appContext, R.raw.left_to_right_in), null, null);
                break;
            case 505:
                filter = new ParamFilter("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\nuniform mat4 vMatrix;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = vMatrix * position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                        BitmapTextures.readShaderFromRawResource(AppContextHolder.appContext, R.raw.left_to_right_out), null, null);
                break;
            default:
                break;
        }
        return filter;
    }
}
