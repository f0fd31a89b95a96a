/*
 * Builds and plays a timeline of clip players, joined by two-texture transitions and covered by
 * layer-wide effects. The static parseClipInfos and addClip turn a JSON template and source
 * contents into ContentInfo entries that each carry a FilterPlayerDrawable, its per-clip effects
 * and the incoming transition filter. setClips then lays those players end to end on a frame
 * timeline so that each transition overlaps the tail of one clip and the head of the next.
 * setConfig must run before drawFrame, since drawing uses the stored render state and its pool of
 * frame buffers. For each frame, drawFrame draws one clip or one transitioning pair, then runs any
 * active effects over the result.
 */
package com.tencent.gallerymanager.ui.main.moment.layer;

import android.opengl.GLES20;

import androidx.annotation.RequiresApi;

import com.tencent.gallerymanager.smartbeauty.gl.MatrixConstants;
import com.tencent.gallerymanager.ui.main.moment.MomentRenderState;
import com.tencent.gallerymanager.ui.main.moment.drawable.AbstractDrawable;
import com.tencent.gallerymanager.ui.main.moment.drawable.FaceTrackManager;
import com.tencent.gallerymanager.ui.main.moment.drawable.FilterPlayerDrawable;
import com.tencent.gallerymanager.ui.main.moment.drawable.FrameCacheDrawable;
import com.tencent.gallerymanager.ui.main.moment.drawable.MomentDrawable;
import com.tencent.gallerymanager.ui.main.moment.editable.DrawableData;
import com.tencent.gallerymanager.ui.main.moment.filter.BaseFilter;
import com.tencent.gallerymanager.ui.main.moment.filter.DualTextureFilter;
import com.tencent.gallerymanager.ui.main.moment.filter.FilterFactory;
import com.tencent.gallerymanager.ui.main.moment.filter.ParamFilter;
import com.tencent.gallerymanager.ui.main.moment.model.ContentInfo;
import com.tencent.gallerymanager.ui.main.moment.model.EffectParams;
import com.tencent.gallerymanager.ui.main.moment.music.AudioPcmDecoder;
import com.tencent.gallerymanager.ui.main.moment.texture.TextureFrameBuffer;
import com.tencent.gallerymanager.ui.main.moment.texture.TextureSpec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Timeline layer for FilterPlayerDrawable instances.
 */
@RequiresApi(api = 17)
public class TimelineLayer implements MomentDrawable {

    /**
     * Players in play order, rebuilt by setClips; clip i and clip i+1 are blended by
     * transitions.get(i).
     */
    private ArrayList<FilterPlayerDrawable> clips = new ArrayList<>();
    /**
     * Holds one entry, possibly null, for each clip after the first, so its size is one less than
     * clips and index i is the transition out of clip i.
     */
    private ArrayList<ParamFilter> transitions = new ArrayList<>();
    /**
     * Layer-wide effects copied by setEffects; null until that call gets a non-empty list.
     */
    private ArrayList<ParamFilter> effects;
    /**
     * Scratch list refilled on each drawFrame with the effects whose range holds the frame;
     * created together with effects, so it is non-null whenever effects is.
     */
    private ArrayList<ParamFilter> activeEffects;
    /**
     * Layer range set by setRange; setClips sets it to 0 through the last clip's end frame.
     */
    protected int startFrame;
    public int endFrame;
    protected int duration;
    /**
     * Read by setClips and setOverlay to switch clip audio and face tracking, so setLoop must be
     * called before them to take effect.
     */
    private boolean loop;
    private FaceTrackManager overlay;
    private MomentRenderState context;
    /**
     * Size for every temporary buffer taken from context.timeline, built in setConfig from the
     * context's offsetX and offsetY.
     */
    private TextureSpec viewportSize;

    /**
     * Pairs each source content with a JSON box: startBox for the first, boxs repeated in order
     * for the middle ones, and endBox for the last. Example with five sources, both end boxes and
     * two boxs: startBox takes source 0, then boxs[0], boxs[1], boxs[0] take sources 1 to 3, and
     * endBox takes source 4. A second pass then works out each clip's length without its outgoing
     * transition and attaches the incoming transition filter.
     */
    public static ArrayList<ContentInfo> parseClipInfos(JSONObject jsonObject, ArrayList<ContentInfo> src, int cacheFrameRate)
    {
        ArrayList<ContentInfo> destList = new ArrayList<>();
        ArrayList<FilterPlayerDrawable> tempDrawables = new ArrayList<>();
        ArrayList<TransitionData> tempTransitions = new ArrayList<>();
        try {
            // Counts the sources used so far and doubles as the index passed to addClip, so that
            // index always equals the number of drawables already built.
            int endBoxCount = 0;
            JSONObject startBox = jsonObject.optJSONObject("startBox");
            if(startBox != null) {
                addClip(destList, tempDrawables, tempTransitions, startBox, src.get(0), 0, cacheFrameRate);
                endBoxCount++;
            }
            JSONArray boxs = jsonObject.optJSONArray("boxs");
            JSONObject endBox = jsonObject.optJSONObject("endBox");
            if(endBox != null) {
                // Keeps the last source for endBox; the outer while restarts the boxs pattern
                // until only that source is left.
                while(endBoxCount < src.size() - 1) {
                    for (int i = 0; i < boxs.length() && endBoxCount < src.size() - 1; i++, endBoxCount++) {
                        JSONObject box = boxs.getJSONObject(i);
                        addClip(destList, tempDrawables, tempTransitions, box, src.get(endBoxCount), endBoxCount, cacheFrameRate);
                    }
                }
                // False when startBox already took the only source.
                if(endBoxCount < src.size()) {
                    addClip(destList, tempDrawables, tempTransitions, endBox, src.get(endBoxCount), endBoxCount, cacheFrameRate);
                }
            } else {
                // With no endBox, every source left over is filled from the repeating boxs
                // pattern.
                while(endBoxCount < src.size()) {
                    for (int i = 0; i < boxs.length() && endBoxCount < src.size(); i++, endBoxCount++) {
                        JSONObject box = boxs.getJSONObject(i);
                        addClip(destList, tempDrawables, tempTransitions, box, src.get(endBoxCount), endBoxCount, cacheFrameRate);
                    }
                }
            }
        } catch (JSONException e) {
            // On a parse error the entries built so far are still returned; destList and
            // tempDrawables grow together in addClip, so they stay aligned.
            e.printStackTrace();
        }
        for (int i = 0; i < tempDrawables.size(); i++) {
            ContentInfo info = destList.get(i);
            AbstractDrawable drawable = tempDrawables.get(i);
            // A transition is stored on the box it leaves, so entry i-1 is the transition into
            // clip i and entry i is the transition out of it.
            TransitionData prev = i == 0 ? null : tempTransitions.get(i - 1);
            TransitionData next = i == tempDrawables.size() - 1 ? null : tempTransitions.get(i);
            // Clip length minus the outgoing transition. Example: a 91-frame clip with a 10-frame
            // outgoing transition gets 81; setClips adds the next clip's incoming transition back
            // when it sets the time range.
            info.startIndex = (drawable.getEndTime() - drawable.getStartTime()) - (next == null ? 0 : next.duration);
            if(prev != null) {
                ParamFilter filter = FilterFactory.createFilter(prev.transitionId);
                if (filter != null) {
                    filter.setParams(prev.params);
                    info.effectLayer = filter;
                    EffectParams effectParams = info.defaultElement;
                    // defaultElement keeps the transition id in startTime and its length in frames
                    // in endTime; setClips reads endTime as the overlap with the previous clip.
                    effectParams.startTime = prev.transitionId;
                    effectParams.endTime = (prev == null ? 0 : prev.duration);
                    effectParams.paramMap = prev.params;
                }
            }
            // Marks every entry as kept, since setClips skips selected entries.
            info.selected = false;
        }
        return destList;
    }

    /**
     * Makes one ContentInfo that shares the source's type, rects and image info, plus its player,
     * effects and transition. Times in the JSON are milliseconds and become frames by dividing by
     * 33 and rounding, e.g. 3000 ms gives round(90.9) = 91 frames. It appends to dest and
     * tempDrawables at the same position as index, and always adds exactly one tempTransitions
     * entry, null when the box has no transition, to keep the three lists aligned.
     */
    private static void addClip(ArrayList<ContentInfo> dest, ArrayList<FilterPlayerDrawable> tempDrawables, ArrayList<TransitionData> tempTransitions, JSONObject boxJson, ContentInfo src, int index, int cacheFrameRate) {
        ContentInfo clip = new ContentInfo();
        clip.type = src.type;
        clip.cropRect = src.cropRect;
        clip.displayRect = src.displayRect;
        clip.imageInfo = src.imageInfo;
        dest.add(clip);
        int start = boxJson.optInt("start");
        int duration = boxJson.optInt("duration");
        FilterPlayerDrawable clipDrawer = new FilterPlayerDrawable(clip, cacheFrameRate);
        int startFrame = Math.round(start / 33.0F);
        int durationFrames = Math.round(duration / 33.0F);
        // The first clip starts at frame 0 and ignores its start offset; later clips start at the
        // previous clip's end plus this box's start offset. Example: previous end 91, start 0 and
        // duration 60 give the range 91 to 151.
        int prevEndTime = index == 0 ? 0 : startFrame + tempDrawables.get(index - 1).getEndTime();
        // Stores the clip's own start frame in endIndex.
        clip.endIndex = prevEndTime;
        clipDrawer.setTimeRange(prevEndTime, prevEndTime + durationFrames);
        JSONArray action = boxJson.optJSONArray("action");
        if(action != null && action.length() > 0) {
            clip.elements = new ArrayList<>();
            for(int i = 0; i < action.length(); i++) {
                JSONObject actionItem = action.optJSONObject(i);
                int filterID = actionItem.optInt("tId");
                int actionStart = actionItem.optInt("start");
                int actionDuration = actionItem.optInt("duration");
                int actionStartFrames = Math.round(actionStart / 33.0F);
                int actionDurationFrames = Math.round(actionDuration / 33.0F);
                JSONObject paramJson = actionItem.optJSONObject("params");
                HashMap<String, Float> params = new HashMap<>();
                if (paramJson != null) {
                    Iterator<String> keys = paramJson.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        params.put(key, (float) paramJson.optDouble(key));
                    }
                }
                ParamFilter drawableEffect = FilterFactory.createFilter(filterID);
                drawableEffect.setParams(params);
                // The action's range uses its own start and duration in frames, not the clip's
                // start frame.
                drawableEffect.setRange(actionStartFrames, actionStartFrames + actionDurationFrames);
                // An action that lasts as long as the clip or longer is marked finished, and
                // setClips later stretches it to cover the clip's final length.
                if(actionDurationFrames >= durationFrames) {
                    drawableEffect.markFinished();
                }
                clipDrawer.addEffect(drawableEffect);
                EffectParams effectParams = new EffectParams();
                // Records only the action's length in frames.
                effectParams.endTime = actionDurationFrames;
                clip.elements.add(effectParams);
            }
        }
        tempDrawables.add(clipDrawer);
        clip.overlayLayer = clipDrawer;
        JSONObject transitionJson = boxJson.optJSONObject("transition");
        if(transitionJson != null) {
            int filterID = transitionJson.optInt("tId");
            int transitionDurationFrames = Math.round(transitionJson.optInt("duration") / 33.0F);
            HashMap<String, Float> params = new HashMap<>();
            JSONObject paramJson = transitionJson.optJSONObject("params");
            if (paramJson != null) {
                Iterator<String> keys = paramJson.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    params.put(key, (float) paramJson.optDouble(key));
                }
            }
            TransitionData data = new TransitionData();
            data.transitionId = filterID;
            data.duration = transitionDurationFrames;
            data.params = params;
            tempTransitions.add(data);
        } else {
            tempTransitions.add(null);
        }
    }

    /**
     * Releases each player and ends the frame state of every transition and effect filter; null
     * entries, such as a missing transition, are skipped.
     */
    @Override
    public void release() {
        for (FilterPlayerDrawable player : clips) {
            if(player != null) {
                player.release();
            }
        }
        for (BaseFilter transition : transitions) {
            if(transition != null) {
                transition.endFrame();
            }
        }
        if(effects != null) {
            for (BaseFilter effect : effects) {
                if(effect != null) {
                    effect.endFrame();
                }
            }
        }
    }

    public void setRange(int startFrame, int endFrame) {
        this.startFrame = startFrame;
        this.endFrame = endFrame;
        // Duration is derived here, so the three fields always change together.
        this.duration = endFrame - startFrame;
    }

    /**
     * Keeps the render state for later draws and configures every player and every transition and
     * effect filter. The size for temporary buffers is taken once from this state. The overlay is
     * configured here only if setOverlay already ran; otherwise setOverlay does it.
     */
    @Override
    public void setConfig(MomentRenderState context) {
        this.context = context;
        viewportSize = new TextureSpec(context.offsetX, context.offsetY);
        for (int i = 0; i < clips.size(); i++) {
            FilterPlayerDrawable clip = clips.get(i);
            clip.setConfig(this.context);
            // The last clip has no outgoing transition, and null entries stand for clip pairs with
            // no transition.
            if(i < transitions.size()) {
                BaseFilter transition = transitions.get(i);
                if(transition != null) {
                    transition.setFrameInfo(this.context);
                    transition.prepareFrame();
                }
            }
        }
        if(effects != null) {
            for (BaseFilter transition : effects) {
                transition.setFrameInfo(this.context);
                transition.prepareFrame();
            }
        }
        if(overlay != null) {
            overlay.setConfig(context);
        }
    }

    @Override
    public void drawFrame(int frameTime, TextureFrameBuffer output, boolean needUpdateTex) {
        if(effects != null && effects.size() > 0) {
            activeEffects.clear();
            for (int i = 0; i < effects.size(); i++) {
                ParamFilter filter = effects.get(i);
                if(filter.isInRange(frameTime)) {
                    activeEffects.add(filter);
                }
            }
            if(activeEffects.size() > 0) {
                TextureFrameBuffer temp = context.timeline.obtain(viewportSize);
                temp.attachTexture();
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, temp.framebuffer[0]);
                GLES20.glViewport(0, 0, temp.spec.width, temp.spec.height);
                // Each temporary buffer is cleared to transparent with premultiplied blending so
                // that no content from an earlier use of a pooled buffer shows through.
                TextureFrameBuffer.setPremultipliedBlend();
                TextureFrameBuffer.clearTransparent();
                drawClipAt(frameTime, temp);
                for (int i = 0; i < activeEffects.size(); i++) {
                    BaseFilter filter = activeEffects.get(i);
                    // Only the last effect writes to output, using alpha blending and output's own
                    // viewport size.
                    if(i == activeEffects.size() - 1) {
                        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, output.framebuffer[0]);
                        TextureFrameBuffer.setAlphaBlend();
                        filter.setTextureIndex(temp.texture[0]);
                        GLES20.glViewport(0, 0, output.spec.width, output.spec.height);
                        filter.renderFrame(frameTime, output);
                        context.timeline.addToCache(temp);
                    } else {
                        TextureFrameBuffer temp2 = context.timeline.obtain(viewportSize);
                        temp2.attachTexture();
                        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, temp2.framebuffer[0]);
                        GLES20.glViewport(0, 0, temp2.spec.width, temp2.spec.height);
                        TextureFrameBuffer.setPremultipliedBlend();
                        TextureFrameBuffer.clearTransparent();
                        filter.setTextureIndex(temp.texture[0]);
                        filter.renderFrame(frameTime, temp2);
                        // The input buffer goes back to the pool only after the filter has read
                        // it, and the new buffer becomes the next input.
                        context.timeline.addToCache(temp);
                        temp = temp2;
                    }
                }
            } else {
                drawClipAt(frameTime, output);
            }
        } else {
            drawClipAt(frameTime, output);
        }
    }

    /**
     * Draws the first clip that is ready at frameTime and stops, so at most one clip, or one clip
     * pair during a transition, is drawn per frame. The clip is drawn alone when it is last, has
     * no transition, its next clip is not ready, or the transition is out of range. Otherwise both
     * clips go to pooled buffers and the transition blends them into output. It returns the index
     * of the clip drawn, or 0 if none was ready and nothing was drawn.
     */
    private int drawClipAt(int frameTime, TextureFrameBuffer output) {
        TextureFrameBuffer temp;
        int lastIndex = 0;
        for (int i = 0; i < clips.size(); i++) {
            FilterPlayerDrawable player = clips.get(i);
            if(!player.isReady(frameTime)) {
                continue;
            }
            if(i == clips.size() - 1) {
                lastIndex = i;
                // This path does not bind output, so the clip draws into whatever framebuffer the
                // caller bound.
                GLES20.glViewport(0, 0, output.spec.width, output.spec.height);
                player.drawFrame(frameTime, output, false);
                break;
            }
            FilterPlayerDrawable next = clips.get(i + 1);
            DualTextureFilter transition = transitions.get(i);
            if(transition == null || !next.isReady(frameTime) || !transition.isInRange(frameTime)) {
                lastIndex = i;
                GLES20.glViewport(0, 0, output.spec.width, output.spec.height);
                player.drawFrame(frameTime, output, false);
                break;
            }
            temp = context.timeline.obtain(viewportSize);
            temp.attachTexture();
            TextureFrameBuffer temp2 = context.timeline.obtain(viewportSize);
            temp2.attachTexture();
            player.drawFrame(frameTime, temp, false);
            next.drawFrame(frameTime, temp2, false);
            transition.setTextureIndex(temp.texture[0]);
            transition.setTexture2Id(temp2.texture[0]);
            // Rebinds output, since the two clip draws targeted the temporary buffers.
            output.bindFramebuffer();
            GLES20.glViewport(0, 0, output.spec.width, output.spec.height);
            transition.setMatrix(MatrixConstants.ORIGINAL_MATRIX);
            transition.renderFrame(frameTime, output);
            // Both buffers go back to the pool only after the transition has sampled them.
            context.timeline.addToCache(temp2);
            context.timeline.addToCache(temp);
            lastIndex = i;
            break;
        }
        return lastIndex;
    }

    /**
     * Null or empty input is ignored, which leaves any earlier effects in place. Otherwise the
     * list is copied, so later changes to the caller's list do not affect drawing.
     */
    public void setEffects(List<ParamFilter> effects) {
        if(effects == null || effects.isEmpty()) {
            return;
        }
        this.effects = new ArrayList<>(effects);
        this.activeEffects = new ArrayList<>(effects.size());
    }

    /**
     * Replaces the overlay with a new manager built from the given data. When looping, every
     * current clip gets it as its face detector. Audio on each clip follows the loop flag.
     */
    public void setOverlay(List<DrawableData> overlays, int cacheFrameRate) {
        overlay = new FaceTrackManager();
        overlay.addFilters(overlays, cacheFrameRate);
        if(context != null) {
            overlay.setConfig(context);
        }
        if (clips != null && !clips.isEmpty()) {
            for (FilterPlayerDrawable clip : clips) {
                clip.setAudioEnabled(loop);
                if(loop) {
                    clip.setFaceDetector(overlay);
                }
            }
        }
    }

    /**
     * Collects the music info of each clip in play order, skipping clips that have none.
     */
    public ArrayList<AudioPcmDecoder> getMusicTracks() {
        ArrayList<AudioPcmDecoder> result = new ArrayList<>();
        for (FilterPlayerDrawable clip : clips) {
            AudioPcmDecoder music = clip.getMusicInfo();
            if(music != null) {
                result.add(music);
            }
        }
        return result;
    }

    public int getDuration() {
        return duration;
    }

    /**
     * A transition read from a box, with its length already in frames; it is kept until the second
     * pass of parseClipInfos turns it into a filter.
     */
    private static class TransitionData {
        int transitionId;
        int duration;
        HashMap<String, Float> params;
    }

    /**
     * Rebuilds the timeline from parsed entries and skips selected ones. Each clip after the first
     * starts earlier than the previous clip's end by the length of its incoming transition.
     * Example: clip A spans 0 to 91 and clip B's transition lasts 10 frames, so B starts at 81 and
     * the transition runs from 81 to 91 while both clips are ready. At least one entry must be
     * kept, because the last clip's end sets the layer's range.
     */
    public void setClips(ArrayList<ContentInfo> source) {
        clips.clear();
        transitions.clear();
        for (int i = 0; i < source.size(); i++) {
            ContentInfo clip = source.get(i);
            if(clip.selected) {
                continue;
            }
            clip.overlayLayer.setAudioEnabled(loop);
            if(loop) {
                clip.overlayLayer.setFaceDetector(overlay);
            }
            clips.add(clip.overlayLayer);
            int startFrame = clips.size() == 1 ? 0 : clips.get(clips.size() - 2).getEndTime() - clip.defaultElement.endTime;
            ContentInfo nextClip;
            // The incoming transition length of the next source entry, or 0 for the last entry; it
            // is taken from source whether or not that entry is skipped.
            int nextClipDuration =
                    (i < source.size() - 1 && (nextClip = source.get(i + 1)) != null ?
                            nextClip.defaultElement.endTime :
                            0);
            AbstractDrawable drawable = clip.overlayLayer.getPlayer();
            if(drawable instanceof FrameCacheDrawable) {
                ((FrameCacheDrawable) drawable).setStartTimeUs(clip.type);
            }
            // The end is the start plus the clip length without its outgoing transition plus the
            // next transition, e.g. 0 + 81 + 10 = 91, so the clip stays ready through the whole
            // overlap.
            clip.overlayLayer.setTimeRange(startFrame, (startFrame + clip.startIndex + nextClipDuration));
            ArrayList<ParamFilter> effects = clip.overlayLayer.getEffects();
            if(effects != null) {
                for (ParamFilter effect : effects) {
                    if(effect.isFinished()) {
                        // Effects marked finished in addClip are stretched to the clip's full
                        // length on the timeline.
                        effect.setRange(0, clip.startIndex + nextClipDuration);
                    }
                }
            }
            // Adds a transition entry, even a null one, for each clip after the first to keep
            // transitions aligned with clips. Each transition is active from this clip's start for
            // its own length.
            if(clips.size() != 1) {
                transitions.add(clip.effectLayer);
                BaseFilter effect = clip.effectLayer;
                if(effect != null) {
                    effect.setRange(startFrame, startFrame + clip.defaultElement.endTime);
                }
            }
        }
        setRange(0, clips.get(clips.size() - 1).getEndTime());
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    /**
     * Moves every player to the same frame; transitions and effects take no seek state, since they
     * are selected by frame range when drawing.
     */
    @Override
    public void seekTo(int currentFrame) {
        for (int i = 0; i < clips.size(); i++) {
            AbstractDrawable player = clips.get(i);
            player.seekTo(currentFrame);
        }
    }

    /**
     * Passes the flag to each clip's setReversed, without a null check, unlike setVolume.
     */
    public void setSilent(boolean silent) {
        for (FilterPlayerDrawable drawable : clips) {
            drawable.setReversed(silent);
        }
    }

    /**
     * Passes the volume to each non-null clip through setIntensity.
     */
    public void setVolume(float volume) {
        for (FilterPlayerDrawable drawable : clips) {
            if(drawable != null) {
                drawable.setIntensity(volume);
            }
        }
    }
}
