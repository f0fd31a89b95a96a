/*
 * Plays a PAG composition as a moment by putting user images and videos into its editable image
 * layers and rendering each frame into an OpenGL texture. loadContents loads the file, collects
 * the "ph_user_" layer spans (and, with face fusion, the "ph_effect_" spans) and sorts them by
 * start time. assignContents then maps each ContentInfo to an editable index, and buildItems makes
 * one renderer per mapped content. setConfig must run before drawFrame, because drawFrame reads
 * the output size from renderState and draws through the filter that setConfig creates. release3
 * frees the items, surface and player, while release frees the filter and texture.
 */
package com.tencent.gallerymanager.ui.main.moment.layer2;

import android.graphics.RectF;
import android.opengl.GLES20;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.smartbeauty.filter.ImageFilter;
import com.tencent.gallerymanager.smartbeauty.utils.BitmapTextures;
import com.tencent.gallerymanager.ui.main.moment.MomentRenderState;
import com.tencent.gallerymanager.ui.main.moment.drawable.MomentDrawable;
import com.tencent.gallerymanager.ui.main.moment.model.ContentInfo;
import com.tencent.gallerymanager.ui.main.moment.music.AudioPcmDecoder;
import com.tencent.gallerymanager.ui.main.moment.texture.TextureFrameBuffer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.libpag.PAGFile;
import org.libpag.PAGImage;
import org.libpag.PAGLayer;
import org.libpag.PAGPlayer;
import org.libpag.PAGScaleMode;
import org.libpag.PAGSurface;

public class PagMomentPlayer implements MomentDrawable {
    /**
     * Null until loadContents runs; drawFrame replaces its images in place, so the player, which
     * holds this composition, shows them.
     */
    protected PAGFile pagFile;
    private PAGPlayer player;
    private PAGSurface surface;

    private ImageFilter beautyRenderer = null;
    private MomentRenderState renderState;

    /**
     * Maps each content to the editable image index it fills; assignContents rebuilds it on every
     * loadContents or setContents call.
     */
    private HashMap<ContentInfo, Integer> contentIndexes = new HashMap<>();

    /**
     * -1 means no texture yet; ensureSurface creates one when the value is 0 or less, and release
     * deletes it and resets it to -1.
     */
    private int textureId = -1;

    /**
     * Spans from the last loadContents, sorted by start time; setContents reuses them so new
     * contents map onto the same slots.
     */
    private ArrayList<LayerSpan> userLayers = new ArrayList<>();

    /**
     * One renderer per entry of contentIndexes, indexed in map iteration order and not by time.
     */
    private ArrayList<BaseLayer> items = new ArrayList<>();
    /**
     * Effect spans keyed by the number after the last underscore of their name; set only when face
     * fusion is enabled, and read by assignContents.
     */
    private HashMap<Integer, LayerSpan> editableLayers;
    private boolean faceFusionEnabled=false;

    public PagMomentPlayer(boolean faceFusionEnable) {
        this.faceFusionEnabled = faceFusionEnable;
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void releaseSurface() {
        if (surface != null) {
            surface.release();
            surface = null;
        }
    }

    /**
     * Returns before touching the old items when no contents are mapped, so in that case the
     * previous renderers stay in place. Static images get a BlurPagLayer and videos a
     * PagVideoRenderer; contents of any other type, or with no image, get no renderer.
     */
    private void buildItems() {
        if (contentIndexes == null || contentIndexes.isEmpty()) {
            return;
        }
        releaseItems();
        items.clear();
        Set<ContentInfo> keySet = contentIndexes.keySet();
        for (ContentInfo contentInfo : keySet) {
            if (contentInfo == null || contentInfo.imageInfo == null) {
                continue;
            }
            ImageInfo image = contentInfo.imageInfo;
            if (ImageInfoUtils.isStaticImage(image)) {
                BaseLayer renderer = new BlurPagLayer(contentInfo);
                // assignContents stores the start frame in endIndex and the frame count in
                // startIndex, so this passes the range from start to end. For example, a span
                // starting at 2 s and lasting 3 s gives endIndex 60 and startIndex 90, so the
                // range is 60 to 150.
                renderer.setTimeRange(contentInfo.endIndex, contentInfo.startIndex + contentInfo.endIndex);
                if (renderState != null) {
                    renderer.setConfig(renderState);
                }
                // The editable index set here is what drawFrame later passes to replaceImage
                // through getFrame.
                renderer.setFrame(contentIndexes.get(contentInfo).intValue());
                items.add(renderer);
            } else if (ImageInfoUtils.isVideo(image)) {
                PagVideoRenderer renderer = new PagVideoRenderer(contentInfo);
                renderer.initOverlay();
                renderer.setTimeRange(contentInfo.endIndex, contentInfo.startIndex + contentInfo.endIndex);
                renderer.setTimeOffset(contentInfo.type);
                if (renderState != null) {
                    renderer.setConfig(renderState);
                }
                renderer.setFrame(contentIndexes.get(contentInfo).intValue());
                items.add(renderer);
            }
        }
    }

    /**
     * Scans every editable image index from 0 to numImages-1 for image layers whose name starts
     * with "ph_effect_" and whose clipped span is longer than zero. The key is the number after
     * the last underscore, so "ph_effect_3" gives key 3. Names whose last part is not a
     * non-negative integer are dropped. When two layers share a number, the one scanned later
     * replaces the earlier one.
     */
    private static HashMap<Integer, LayerSpan> collectEditableLayers(PAGFile file) {
        HashMap<Integer, LayerSpan> ret = new HashMap<>();
        if (file == null) {
            return ret;
        }
        final int MAX_NUM_EDITABLE_INDEX = file.numImages();
        for (int editableIndex = 0; editableIndex < MAX_NUM_EDITABLE_INDEX; editableIndex++) {
            PAGLayer[] targetChild = file.getLayersByEditableIndex(editableIndex, PAGLayer.LayerTypeImage);
            if (targetChild == null) {
                continue;
            }
            for (int i = 0; i < targetChild.length; i++) {
                PAGLayer itemLayer = targetChild[i];
                String msgPrefix = "editable index:" + editableIndex;
                if (itemLayer != null) {
                    String layerName = itemLayer.layerName();
                    if (!TextUtils.isEmpty(layerName)) {
                        if (layerName.startsWith("ph_effect_")) {
                            LayerSpan layerSpan = toLayerSpan(itemLayer, true);
                            if (layerSpan != null && layerSpan.durationUs > 0) {
                                String[] split = layerName.split("_");
                                if (split != null && split.length > 0) {
                                    Integer userIndex = -1;
                                    try {
                                        userIndex = Integer.valueOf(split[split.length - 1]);
                                    } catch (NumberFormatException e) {
                                    }
                                    if (userIndex >= 0) {
                                        ret.put(userIndex, layerSpan);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Scans the same way as collectEditableLayers, but for the "ph_user_" prefix. It returns the
     * spans in scan order, unsorted, with isEffect false.
     */
    private static ArrayList<LayerSpan> collectUserLayers(PAGFile file) {
        ArrayList<LayerSpan> ret = new ArrayList<>();
        if (file == null) {
            return ret;
        }
        final int MAX_NUM_EDITABLE_INDEX = file.numImages();
        for (int editableIndex = 0; editableIndex < MAX_NUM_EDITABLE_INDEX; editableIndex++) {
            PAGLayer[] targetChild = file.getLayersByEditableIndex(editableIndex, PAGLayer.LayerTypeImage);
            if (targetChild == null) {
                continue;
            }
            for (int i = 0; i < targetChild.length; i++) {
                PAGLayer itemLayer = targetChild[i];
                String msgPrefix = "editable index:" + editableIndex;
                if (itemLayer != null) {
                    String layerName = itemLayer.layerName();
                    if (!TextUtils.isEmpty(layerName)) {
                        if (layerName.startsWith("ph_user_")) {
                            LayerSpan layerSpan = toLayerSpan(itemLayer, false);
                            if (layerSpan != null && layerSpan.durationUs > 0) {
                                ret.add(layerSpan);
                            }
                        }
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Creates the player once and binds it to the current pagFile; it is reused until release3
     * clears it.
     */
    private void ensurePlayer(){
        if(player != null){
            return;
        }
        player = new PAGPlayer();
        player.setComposition(pagFile);
    }

    /**
     * The player must already exist, since the new surface is attached to it. width and height
     * take effect only when the surface is first created; a later size change does nothing until
     * release3 drops the surface.
     */
    private void ensureSurface(int width, int height) {
        if (surface != null) {
            return;
        }
        if(textureId <= 0){
            textureId = BitmapTextures.createTexture(width, height);
        }
        surface = PAGSurface.FromTexture(textureId, width, height);
        if (surface != null) {
            player.setSurface(surface);
            player.flush();
        }
    }

    private void loadComposition(String path) {
        pagFile = PAGFile.Load(path);
    }

    /**
     * Returns the duration in milliseconds of each placeholder slot, sorted by start time, using a
     * throwaway PAGFile. Effect spans are merged in just as loadContents does when face fusion is
     * on, whatever that flag is. Durations are rounded, so 2,500,400 us becomes 2500 ms.
     */
    public static List<Integer> loadFrameTimes(String path) {
        PAGFile pagFile = PAGFile.Load(path);
        ArrayList<LayerSpan> userSpanList = collectUserLayers(pagFile);
        HashMap<Integer, LayerSpan> userSpanMap = collectEditableLayers(pagFile);
        if(userSpanMap != null && !userSpanMap.isEmpty()){
            Set<Integer> keySet = userSpanMap.keySet();
            for (Integer key : keySet) {
                // A user layer covers this key when the last underscore-separated part of its name
                // equals it, so "ph_user_2" covers effect key 2, and that effect span is not added
                // as an extra slot.
                boolean contains=false;
                for(LayerSpan span : userSpanList){
                    if (span!=null&&span.layer!=null&&!TextUtils.isEmpty(span.layer.layerName())){
                        String name=span.layer.layerName();
                        String[] split = name.split("_");
                        if (split!=null&&split.length>0){
                            Integer userIndex=-1;
                            try {
                                userIndex = Integer.valueOf(split[split.length - 1]);
                            } catch (NumberFormatException e) {
                            }
                            if (userIndex.equals(key)){
                                contains=true;
                            }
                        }
                    }
                }
                if (!contains) {
                    userSpanList.add(userSpanMap.get(key));
                }
            }
        }
        if (userSpanList.isEmpty()) {
            return new ArrayList<>();
        }
        // Compares by the sign of the long difference rather than casting it to int, so large
        // microsecond gaps cannot overflow the result.
        Collections.sort(userSpanList, new Comparator<LayerSpan>() {
            @Override
            public int compare(LayerSpan o1, LayerSpan o2) {
                long dif = o1.startTimeUs - o2.startTimeUs;
                return dif > 0 ? 1 : dif < 0 ? -1 : 0;
            }
        });
        List<Integer> ret = new ArrayList<>(userSpanList.size());
        for (LayerSpan span : userSpanList) {
            int ms = (int) Math.round(span.durationUs / 1000.0);
            ret.add(ms);
        }
        return ret;
    }

    /**
     * Loads the composition at path and binds contents to its slots. The caller's list is changed
     * in place by assignContents: it is trimmed, extended and sorted. The returned list is sorted
     * by start frame, which is stored in endIndex.
     */
    public ArrayList<ContentInfo> loadContents(String path, ArrayList<ContentInfo> contentInfos) {
        loadComposition(path);
        ArrayList<LayerSpan> userSpanList = collectUserLayers(pagFile);
        // Only with face fusion: effect layers whose number matches no user layer become extra
        // slots of their own.
        if (faceFusionEnabled){
            HashMap<Integer, LayerSpan> userSpanMap = collectEditableLayers(pagFile);
            if(userSpanMap != null && !userSpanMap.isEmpty()){
                Set<Integer> keySet = userSpanMap.keySet();
                for (Integer key : keySet) {
                    boolean contains=false;
                    for(LayerSpan span : userSpanList){
                        if (span!=null&&span.layer!=null&&!TextUtils.isEmpty(span.layer.layerName())){
                            String name=span.layer.layerName();
                            String[] split = name.split("_");
                            if (split!=null&&split.length>0){
                                Integer userIndex=-1;
                                try {
                                    userIndex = Integer.valueOf(split[split.length - 1]);
                                } catch (NumberFormatException e) {
                                }
                                if (userIndex.equals(key)){
                                    contains=true;
                                }
                            }
                        }
                    }
                    if (!contains) {
                        userSpanList.add(userSpanMap.get(key));
                    }
                }
            }
            // Set before assignContents runs, because it reads this map to find the effect layer
            // that pairs with each user layer.
            editableLayers=userSpanMap;
        }

        // Sorting by start time makes assignContents pair the i-th content with the i-th slot on
        // the timeline.
        Collections.sort(userSpanList, new Comparator<LayerSpan>() {
            @Override
            public int compare(LayerSpan o1, LayerSpan o2) {
                long dif = o1.startTimeUs - o2.startTimeUs;
                return dif > 0 ? 1 : dif < 0 ? -1 : 0;
            }
        });
        userLayers = userSpanList;
        contentIndexes = assignContents(contentInfos, userLayers);
        buildItems();

        // Built from the map keys, so it includes the fused-face contents that assignContents
        // adds, and it leaves out contents whose span had no layer.
        ArrayList<ContentInfo> ret = new ArrayList<ContentInfo>(contentIndexes.keySet());
        Collections.sort(ret, new Comparator<ContentInfo>() {
            @Override
            public int compare(ContentInfo o1, ContentInfo o2) {
                return o1.endIndex - o2.endIndex;
            }
        });
        return ret;
    }

    /**
     * Pairs contents with the sorted spans by position. Contents beyond the number of layers are
     * removed from the end of the caller's list. When there are fewer contents than layers, new
     * ContentInfos are appended that reuse the original images in turn; with 2 images and 5
     * layers, layers 2, 3 and 4 get images 0, 1 and 0. Returns an empty map when either list is
     * empty.
     */
    private HashMap<ContentInfo, Integer> assignContents(List<ContentInfo> contentInfos,
                                                         ArrayList<LayerSpan> layerSpans) {
        int numLayers = layerSpans.size();
        int numImages = contentInfos.size();

        if (numLayers <= 0 || numImages <= 0) {
            return new HashMap<>();
        }

        if (numImages > numLayers) {
            for (int i = numImages; i > numLayers; i--) {
                contentInfos.remove(i - 1);
            }
        }
        HashMap<ContentInfo, Integer> ret = new HashMap<>(contentInfos.size());
        for (int i = 0; i < numLayers; i++) {
            LayerSpan layerSpan = layerSpans.get(i);
            if (layerSpan == null || layerSpan.layer == null) {
                continue;
            }
            PAGLayer layer = layerSpan.layer;
            ContentInfo itemContent = null;
            if (i < numImages) {
                itemContent = contentInfos.get(i);
            } else {
                itemContent = new ContentInfo();
                int j = i % numImages;
                itemContent.imageInfo = contentInfos.get(j).imageInfo;
                contentInfos.add(itemContent);
            }
            if (!layerSpan.isEffect) {
                // Integer division truncates; for example, a start of 1,000,000 us gives endIndex
                // 30 and a duration of 1,500,000 us gives startIndex 45.
                long startTimeUs = layerSpan.startTimeUs;
                long durationUs = layerSpan.durationUs;
                // microseconds to frame indexes at 30 fps
                itemContent.endIndex = (int) (startTimeUs * 30L / 1000L / 1000L);
                itemContent.startIndex = (int) (durationUs * 30L / 1000L / 1000L);
                ret.put(itemContent, layer.editableIndex());

                // When a fused image file exists, it also fills the effect layer whose number
                // matches this user layer's name suffix. It uses that effect span's timing and a
                // crop covering the whole image.
                if (faceFusionEnabled) {
                    //有融合换脸图片
                    if (itemContent.faceFusionInfo != null && !TextUtils.isEmpty(itemContent.faceFusionInfo.localPath) && new File(itemContent.faceFusionInfo.localPath).exists()) {
                        if (editableLayers!=null&&!editableLayers.isEmpty()){
                            String name = layerSpan.layer.layerName();
                            if (!TextUtils.isEmpty(name)){
                                String[] split = name.split("_");
                                if (split!=null&&split.length>0){
                                    Integer userIndex=-1;
                                    try {
                                        userIndex = Integer.valueOf(split[split.length - 1]);
                                    } catch (NumberFormatException e) {
                                    }
                                    if (userIndex>=0){
                                        LayerSpan layerSpan1 = editableLayers.get(userIndex);
                                        if (layerSpan1!=null){
                                            ContentInfo itemContent2 = new ContentInfo();
                                            itemContent2.imageInfo=new ImageInfo();
                                            itemContent2.imageInfo.path=itemContent.faceFusionInfo.localPath;
                                            ImageInfoUtils.loadMetadata(itemContent2.imageInfo, true);
                                            long startTimeUs2 = layerSpan1.startTimeUs;
                                            long durationUs2 = layerSpan1.durationUs;
                                            itemContent2.endIndex = (int) (startTimeUs2 * 30L / 1000L / 1000L);
                                            itemContent2.startIndex = (int) (durationUs2 * 30L / 1000L / 1000L);
                                            itemContent2.cropRect=new RectF(0,0,1,1);
                                            ret.put(itemContent2, layerSpan1.layer.editableIndex());
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                //本来就是特效，天然支持换脸
                if (itemContent.faceFusionInfo != null && !TextUtils.isEmpty(itemContent.faceFusionInfo.localPath)) {
                    ContentInfo itemContent2 = new ContentInfo();
                    itemContent2.imageInfo=new ImageInfo();
                    itemContent2.imageInfo.path=itemContent.faceFusionInfo.localPath;
                    ImageInfoUtils.loadMetadata(itemContent2.imageInfo, true);
                    long startTimeUs = layerSpan.startTimeUs;
                    long durationUs = layerSpan.durationUs;
                    itemContent2.endIndex = (int) (startTimeUs * 30L / 1000L / 1000L);
                    itemContent2.startIndex = (int) (durationUs * 30L / 1000L / 1000L);
                    ret.put(itemContent2, layerSpan.layer.editableIndex());
                }
            }
        }
        // Sorting by start frame puts the appended repeat contents back into timeline order in the
        // caller's list.
        Collections.sort(contentInfos, new Comparator<ContentInfo>() {
            @Override
            public int compare(ContentInfo o1, ContentInfo o2) {
                return o1.endIndex - o2.endIndex;
            }
        });

        return ret;
    }

    /**
     * Frees each renderer's resources but leaves them in the list; buildItems clears it right
     * after.
     */
    private void releaseItems() {
        for (BaseLayer item : items) {
            if (item == null) {
                continue;
            }
            item.releaseResources();
        }
    }

    /**
     * Frees the items first, then detaches the surface, then drops the player; the texture and
     * filter stay until release.
     */
    public void release3() {
        releaseItems();
        releaseSurface();
        releasePlayer();
    }

    /**
     * Remaps onto the spans from the last loadContents. If nothing maps, buildItems returns early
     * and the old renderers stay.
     */
    public void setContents(List<ContentInfo> contentInfos) {
        contentIndexes = assignContents(contentInfos, userLayers);
        buildItems();
    }

    /**
     * A layer's visible time window in microseconds, clipped to all its parents; isEffect marks
     * spans taken from "ph_effect_" layers.
     */
    public static class LayerSpan {
        public PAGLayer layer;
        public long startTimeUs;
        public long durationUs;
        public boolean isEffect = false;


        public LayerSpan(PAGLayer layer, long startTimeUs, long durationUs, boolean isEffect) {
            this.layer = layer;
            this.startTimeUs = startTimeUs;
            this.durationUs = durationUs;
            this.isEffect = isEffect;
        }

        @NonNull
        @Override
        public String toString() {

            StringBuilder builder = new StringBuilder();
            builder.append("[");
            if (layer != null) {
                builder.append("name:").append(layer.layerName()).append(" | editableIndex:").append(layer.editableIndex()).append(" | type:").append(layer.layerType());
            }
            builder.append(" | startTimeUs:").append(startTimeUs).append(" | durationUs:").append(durationUs).append(" | endTimeUs:").append(startTimeUs + durationUs);

            return builder.toString();
        }
    }

    /**
     * Intersects the layer's window with each ancestor's, so a layer from 0 to 5 s inside a parent
     * from 1 to 4 s gives a start of 1 s and a duration of 3 s. Windows that do not overlap give a
     * duration of zero or less, which both collectors drop.
     */
    private static LayerSpan toLayerSpan(PAGLayer layer, boolean isEffect) {
        if (layer == null) {
            return null;
        }
        long startTimeUs = layer.startTime();
        long endTimeUs = layer.duration() + startTimeUs;
        PAGLayer parent = layer.parent();
        while (parent != null) {
            startTimeUs = Math.max(parent.startTime(), startTimeUs);
            endTimeUs = Math.min(parent.startTime() + parent.duration(), endTimeUs);
            parent = parent.parent();
        }
        return new LayerSpan(layer, startTimeUs, endTimeUs - startTimeUs, isEffect);
    }

    /**
     * progress is a fraction of the whole composition; this does nothing until ensurePlayer has
     * run.
     */
    public void setProgress(double progress) {
        if (player != null) {
            player.setProgress(progress);
        }
    }

    /** drawFrame sets the player's progress from the frame it draws, so a seek needs no work here. */
    @Override
    public void seekTo(int time) {
    }

    /**
     * Does not release the surface or the player; release3 frees those.
     */
    @Override
    public void release() {
        if (beautyRenderer != null) {
            beautyRenderer.destroy();
        }

        BitmapTextures.deleteTexture(textureId);
        textureId = -1;
    }

    /**
     * Calls init on the filter on every call, ensures the player exists and passes the state to
     * the current items; items built later get it in buildItems.
     */
    @Override
    public void setConfig(MomentRenderState cfg) {
        this.renderState = cfg;
        ensureBeautyRenderer();
        ensurePlayer();
        Iterator<BaseLayer> iterator = items.iterator();
        for (; iterator.hasNext(); ) {
            BaseLayer baseLayer = iterator.next();
            if (baseLayer == null) {
                continue;
            }
            baseLayer.setConfig(cfg);
        }
    }

    public boolean flushPlayer() {
        if (player != null) {
            return player.flush();
        }
        return false;
    }

    /**
     * Requires setConfig to have run. For each item whose image changed at this frame, the image
     * is swapped into its layer. The player then seeks to this frame's share of the duration and
     * flushes into the texture, and the filter draws that texture into frameBuffer.
     */
    @Override
    public void drawFrame(int frames, TextureFrameBuffer frameBuffer,boolean offScreen) {
        ensurePlayer();
        ensureSurface(renderState.outputWidth, renderState.outputHeight);

        GLES20.glViewport(0, 0, frameBuffer.spec.width, frameBuffer.spec.height);

        for (int i = 0; i < items.size(); i++) {
            BaseLayer baseLayer = items.get(i);
            if (baseLayer == null) {
                continue;
            }

            // prepareAt reports whether the layer's image changed for this frame, so unchanged
            // layers are not replaced on every frame.
            boolean isChange = baseLayer.prepareAt(frames);
            if (isChange) {
                long begin = SystemClock.uptimeMillis();
                PAGImage pagImage = baseLayer.getPagImage();
                if (pagImage != null) {
                    String scaleModeMsg = "pag image scaleMode:" + pagImage.scaleMode();
                    pagImage.setScaleMode(PAGScaleMode.Zoom);
                    pagFile.replaceImage(baseLayer.getFrame(), pagImage);
                    String replaceTimeMsg = "replaceImageTime:" + (SystemClock.uptimeMillis() - begin);
                }
            }
        }
        // Progress is the frame divided by the frame count; a 10 s composition has 303 frames, so
        // frame 150 seeks to about 0.495.
        int totalTime = getFrameCount();
        double targetProgress = (double) frames / totalTime;
        setProgress(targetProgress);

        long begin = SystemClock.uptimeMillis();
        // flush renders the current progress into the texture-backed surface; its result is only
        // used for the unused timing message.
        boolean isChange = flushPlayer();
        String frameMsg = "frame: " + frames + " | flushTime:" + (SystemClock.uptimeMillis() - begin) + " | changed:" + isChange;

        beautyRenderer.draw(textureId, frameBuffer);
    }

    /**
     * Only video renderers supply audio; each non-null decoder is returned, in the same order as
     * items.
     */
    public ArrayList<AudioPcmDecoder> getMusicTracks() {
        ArrayList<AudioPcmDecoder> ret = new ArrayList<>();
        Iterator<BaseLayer> iterator = items.iterator();
        for (; iterator.hasNext(); ) {
            BaseLayer baseLayer = iterator.next();
            if (baseLayer instanceof PagVideoRenderer) {
                AudioPcmDecoder musicPlayer = ((PagVideoRenderer) baseLayer).getMusicPlayer();
                if (musicPlayer != null) {
                    ret.add(musicPlayer);
                }
            }
        }
        return ret;
    }

    /**
     * 0 before any composition is loaded.
     */
    public long getDurationUs() {
        if (pagFile == null) {
            return 0;
        }
        return pagFile.duration();
    }

    // number of 33 ms frames in the composition
    public int getFrameCount() {
        // For example, 10,000,000 us / 33 / 1000 gives 303 after integer truncation.
        return (int) (getDurationUs() / 33L / 1000L);
    }

    /**
     * Creates the filter once but calls init on every call.
     */
    protected void ensureBeautyRenderer() {
        if (beautyRenderer == null) {
            beautyRenderer = new ImageFilter();
        }
        beautyRenderer.init();
    }
}
