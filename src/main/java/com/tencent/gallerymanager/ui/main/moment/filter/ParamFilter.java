/*
 * A filter driven by a map of named float uniforms and a list of extra image files, on top of the
 * time window and second texture from its superclasses. onInit looks up a uniform location for
 * each parameter name and each extra image, and loadTextures decodes the images into textures.
 * Every draw pushes the parameter values, plus step offset, aspect ratio and random uniforms when
 * the shader declares them. buildTimeline reads a JSON timeline, creates one filter per item
 * through FilterFactory, and adds each to an effect group with its frame range and parameter
 * overrides.
 */
package com.tencent.gallerymanager.ui.main.moment.filter;

import android.graphics.BitmapFactory;
import android.opengl.GLES20;

import com.tencent.gallerymanager.smartbeauty.utils.BitmapTextures;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParamFilter extends DualTextureFilter {

    /**
     * Holds parameter values by uniform name. It is null when the filter is built without params,
     * and then setParams, onInit and setUniforms all skip it.
     */
    private HashMap<String, Float> floatParams;
    /**
     * Filled in onInit with one location per key in floatParams; a name the shader lacks gets -1.
     */
    private HashMap<String, Integer> paramLocations;
    private ArrayList<String> imagePaths;
    /**
     * Indexed like imagePaths; entry i is bound to texture unit 3 + i.
     */
    private int[] textureIds;
    private int[] textureLocations;
    protected int singleStepOffsetLocation;
    protected float[] singleStepOffsetValue;
    protected int ratioLocation;

    protected int randomLocation;
    protected Random random;

    private boolean finished = false;
    /** The shader sources, kept for clone(). */
    private final String vertexShader;
    private final String fragmentShader;

    /**
     * Copies params and imagePaths, so later changes to the caller's collections do not reach this
     * filter. paramLocations and the texture arrays exist only when their input is non-null.
     */
    public ParamFilter(String vertexShader, String fragmentShader, HashMap<String, Float> params, ArrayList<String> imagePaths) {
        super(vertexShader, fragmentShader);
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
        if (null != params) {
            this.floatParams = new HashMap<>(params);
            this.paramLocations = new HashMap<>();
        }
        if (null != imagePaths) {
            this.imagePaths = new ArrayList<>(imagePaths);
            this.textureIds = new int[imagePaths.size()];
            this.textureLocations = new int[imagePaths.size()];
        }
    }

    /**
     * Each item needs tId, start and duration in milliseconds, plus optional params; missing
     * numbers read as 0. Example: start 500 and duration 1000 give round(15.15) = 15 and
     * round(30.30) = 30. With a group starting at frame 100, the filter then runs for frames [115,
     * 145).
     */
    public static void buildTimeline(JSONArray timeline, com.tencent.gallerymanager.ui.main.moment.drawable.EffectGroupDrawable effectGroup) {
        if (null == timeline || timeline.length() <= 0) {
            return;
        }
        for (int i = 0; i < timeline.length(); i++) {
            JSONObject timelineItem = timeline.optJSONObject(i);
            int filterId = timelineItem.optInt("tId");
            int start = timelineItem.optInt("start");
            int duration = timelineItem.optInt("duration");
            // 毫秒换算成帧，每帧按33毫秒计
            int startFrame = Math.round((float) start / 33.0f);
            int durationFrame = Math.round((float) duration / 33.0f);
            JSONObject paramsJSON = timelineItem.optJSONObject("params");
            HashMap<String, Float> params = new HashMap<>();
            if (null != paramsJSON) {
                for (Iterator<String> it = paramsJSON.keys(); it.hasNext(); ) {
                    String key = it.next();
                    params.put(key, (float) paramsJSON.optDouble(key));
                }
            }
            // createFilter always returns a filter, and setParams here runs before the filter is
            // initialised, so each merged key also gets a uniform location in onInit.
            ParamFilter filter = FilterFactory.createFilter(filterId);
            filter.setParams(params);
            filter.setRange(effectGroup.getStartTime() + startFrame, effectGroup.getStartTime() + startFrame + durationFrame);
            effectGroup.addFilter(filter);
        }
    }

    @Override
    public ParamFilter clone() {
        // Builds a fresh instance from the stored shader sources and the current parameter values,
        // so GL state and locations are not shared. The result is always a plain ParamFilter, even
        // when called on a subclass.
        return new ParamFilter(vertexShader, fragmentShader, floatParams, imagePaths);
    }

    /**
     * Only markFinished sets this flag, and nothing in this class clears it.
     */
    public boolean isFinished() {
        return finished;
    }

    public void markFinished() {
        this.finished = true;
    }

    /**
     * Merges into the existing map: given keys override, missing keys keep their defaults, and new
     * keys are added. Does nothing when params is empty or this filter has no param map.
     */
    public void setParams(HashMap<String, Float> params) {
        if (null != params && params.size() > 0 && null != floatParams) {
            floatParams.putAll(params);
        }
    }

    @Override
    protected void releaseTextures() {
        super.releaseTextures();
        if (null != imagePaths) {
            for (int i = 0; i < imagePaths.size(); i++) {
                GLES20.glDeleteTextures(textureIds.length, textureIds, 0);
            }
        }
    }

    @Override
    protected void unbindTextures() {
        super.unbindTextures();
        if (null != imagePaths) {
            // Stops at the first texture id of -1, matching the binding loop in onDrawArraysPre.
            for (int i = 0; i < textureIds.length; i++) {
                if (textureIds[i] != -1) {
                    GLES20.glActiveTexture(GLES20.GL_TEXTURE3 + i);
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
                    GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                } else {
                    break;
                }
            }
        }
    }

    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        if (null != imagePaths) {
            for (int i = 0; i < textureIds.length; i++) {
                if (textureIds[i] != -1) {
                    // Image i goes to unit GL_TEXTURE3 + i and sampler inputImageTexture(i+2); for
                    // example, i = 1 uses unit 4 and inputImageTexture3. For i = 0 this is the
                    // same unit and sampler as the superclass's second texture, and because this
                    // runs after super, image 0 is the one left bound.
                    GLES20.glActiveTexture(GLES20.GL_TEXTURE3 + i);
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[i]);
                    GLES20.glUniform1i(textureLocations[i], 2 + 1 + i);
                } else {
                    break;
                }
            }
        }
    }

    @Override
    protected void onInit() {
        super.onInit();
        if (null != floatParams) {
            for (Map.Entry<String, Float> entry : floatParams.entrySet()) {
                // Parameter names must match uniform names in the shader to have any effect.
                paramLocations.put(entry.getKey(), GLES20.glGetUniformLocation(programId, entry.getKey()));
            }
        }
        if (null != imagePaths) {
            for (int i = 0; i < textureLocations.length; i++) {
                // Image i reads sampler inputImageTexture(i+2), matching the unit binding in
                // onDrawArraysPre.
                textureLocations[i] = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture" + (i + 2));
            }
        }
        singleStepOffsetLocation = GLES20.glGetUniformLocation(getProgram(), "singleStepOffset");
        randomLocation = GLES20.glGetUniformLocation(getProgram(), "random");
        ratioLocation = GLES20.glGetUniformLocation(getProgram(), "ratio");
    }

    @Override
    protected void loadTextures() {
        super.loadTextures();
        if (null != imagePaths) {
            for (int i = 0; i < textureIds.length; i++) {
                // Each file is decoded to a Bitmap and uploaded; the returned ids keep imagePaths
                // order.
                textureIds[i] = BitmapTextures.loadTexture(BitmapFactory.decodeFile(imagePaths.get(i)), -1);
            }
        }
    }

    @Override
    protected void setUniforms() {
        super.setUniforms();
        if (null != floatParams) {
            for (Map.Entry<String, Float> entry : floatParams.entrySet()) {
                // Values are written on every draw from the current map.
                setFloat(paramLocations.get(entry.getKey()), entry.getValue());
            }
        }
        if (singleStepOffsetLocation >= 0) {
            // Computed on first use and then reused; a 720x1280 output gives (1/720, 1/1280),
            // about (0.00139, 0.00078).
            if (singleStepOffsetValue == null)
                singleStepOffsetValue = new float[]{1.0f / (float) outputWidth, 1.0f / (float) outputHeight};
            setFloatVec2(singleStepOffsetLocation, singleStepOffsetValue);
        }

        if (ratioLocation >= 0) {
            // Width over height; for example, 720/1280 = 0.5625.
            setFloat(ratioLocation, (float) outputWidth / (float) outputHeight);
        }
        if (randomLocation >= 0) {
            if (random == null) {
                // Seeded once from the current time; each draw then sends a new pair of values in
                // [0, 1).
                random = new Random(new Date().getTime());
            }
            setFloatVec2(randomLocation, new float[]{random.nextFloat(), random.nextFloat()});
        }
    }
}
