/*
 * Keeps a set of editable overlay items, each a DrawableData bound to a MomentDrawable2, and draws
 * them over the video every frame. It hit-tests touches to select one item, then applies drag,
 * scale and click gestures and edit messages to that selected item. Player messages with what 1
 * move to a thread pool and reach handleEditEvent, which dispatches on the MomentStateHolder first
 * code. New items go through editCallback.onDrawableChanged, which builds the drawable and adds it
 * on the GL thread, with a limit of 10 counted items. setConfig must run before gestures or
 * additions, because those paths read playerContext.
 */
package com.tencent.gallerymanager.ui.main.moment.layer;

import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Message;
import android.view.MotionEvent;

import androidx.annotation.RequiresApi;

import com.tencent.gallerymanager.AppManager;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.ui.main.moment.MomentRenderState;
import com.tencent.gallerymanager.ui.main.moment.MomentVideoPlayer;
import com.tencent.gallerymanager.ui.main.moment.PlayerCallback;
import com.tencent.gallerymanager.ui.main.moment.VideoSizes;
import com.tencent.gallerymanager.ui.main.moment.data.MomentStateHolder;
import com.tencent.gallerymanager.ui.main.moment.decoration.RectMapUtils;
import com.tencent.gallerymanager.ui.main.moment.drawable.DrawableFactory;
import com.tencent.gallerymanager.ui.main.moment.drawable.EffectGroupDrawable;
import com.tencent.gallerymanager.ui.main.moment.drawable.LocationViewDrawable;
import com.tencent.gallerymanager.ui.main.moment.drawable.MomentDrawable;
import com.tencent.gallerymanager.ui.main.moment.drawable.MomentDrawable2;
import com.tencent.gallerymanager.ui.main.moment.drawable.SubtitleViewDrawable;
import com.tencent.gallerymanager.ui.main.moment.editable.DrawableData;
import com.tencent.gallerymanager.ui.main.moment.editable.DrawableData.TextConfig;
import com.tencent.gallerymanager.ui.main.moment.editable.OnDrawableEditListener;
import com.tencent.gallerymanager.ui.main.moment.editable.OnHandleViewEventListener;
import com.tencent.gallerymanager.ui.main.moment.editable.ResultCodeUtils;
import com.tencent.gallerymanager.ui.main.moment.model.MomentResource;
import com.tencent.gallerymanager.ui.main.moment.template.EffectFactory;
import com.tencent.gallerymanager.ui.main.moment.texture.TextureFrameBuffer;
import com.tencent.gallerymanager.ui.view.gifview.GifDecoder;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.ToastUtils;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

/**
 * Implements MomentDrawable so the renderer can treat the whole layer as one drawable; release,
 * setConfig, drawFrame and seekTo each loop over the items in editItems.
 */
@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
public class DrawableEditLayer implements MomentDrawable {
    /**
     * New items use this as their length in frames, with width holding the start frame. At the 30
     * frames per second used by case 402, 90 frames is three seconds.
     */
    private final int defaultSize = Math.round(90f);
    /**
     * This same array object is given to every new item as both xPoints and yPoints. The gesture
     * handlers replace those fields with fresh arrays instead of writing into this one, so moving
     * one item does not move the others.
     */
    private final float[] lastTouchPoint = {0, 0};
    /**
     * Stays null until setConfig; the touch, gesture and add paths read outputWidth, offsetX,
     * stage and player from it.
     */
    protected MomentRenderState playerContext;
    protected OnHandleViewEventListener gestureListener;
    protected OnDrawableEditListener editCallback;
    // 所有挂件数据
    private HashMap<DrawableData, Integer> editItems;
    // 被选中挂件的数据
    protected DrawableData selectedItem = null;
    // 当前显示的时间帧数
    private int currentTime;
    // 已有挂件的数量，用于限制数目
    private int embeddedCount = 0;
    /**
     * A value of 1 makes the gestures write xPoints and xOffsets; any other value uses yPoints and
     * yOffsets. It is also passed to both factories, and setItems overwrites it.
     */
    protected int layerType;
    /**
     * Registered with the player in setConfig and removed in release.
     */
    private PlayerCallback playerListener = new PlayerCallback() {

        @Override
        public void onMessage(final MomentVideoPlayer player, final Message message) {
            // Any message other than what 1 is ignored.
            switch (message.what) {
                case 1:
                    // handleEditEvent then runs on a pool thread, so selectedItem and the items
                    // can change off the render and UI threads.
                    ThreadPoolManager.getInstance().submitLegacyCommon(() -> dispatchMessage(message));
                    break;
            }
        }

        private void dispatchMessage(Message message) {
            handleEditEvent((MomentStateHolder) message.obj);
        }
    };

    /**
     * initCallbacks creates editItems, so the map exists before setItems or any addition.
     */
    public DrawableEditLayer(int layerType) {
        this.layerType = layerType;
        initCallbacks();
    }

    // 尺寸转换
    private void scaleRect(RectF toRect, RectF fromRect) {
        // 视频宽度和显示画布宽度比
        float scale = (float) playerContext.outputWidth / playerContext.offsetX;
        // All four products are computed before set writes, so toRect and fromRect may be the same
        // object, as both gesture handlers pass them.
        toRect.set(fromRect.left * scale, fromRect.top * scale, fromRect.right * scale, fromRect.bottom * scale);
    }

    // 尺寸转回
    private void unscaleRect(RectF fromRect, RectF toRect) {
        // 视频宽度和显示画布宽度比
        float scale = (float) playerContext.outputWidth / playerContext.offsetX;
        // Inverse of scaleRect. With scale 2, a left of 25 maps back to 12.5.
        toRect.set(fromRect.left / scale, fromRect.top / scale, fromRect.right / scale, fromRect.bottom / scale);
    }

    /**
     * 添加挂件
     *
     * @param drawableData      动效层数据，用于数据绑定
     * @param momentEditDrawable 实际处理渲染的层
     * @param layerType         层类型
     * @return 是否添加成功
     */
    private boolean addItem(DrawableData drawableData, MomentDrawable2 momentEditDrawable, int layerType) {
        // The lock covers binding, the map write and the count together, and drawFrame iterates
        // under the same lock.
        synchronized (editItems) {
            drawableData.drawable = momentEditDrawable;
            editItems.put(drawableData, layerType);
            // Only items whose layerType passes isSuccessCode are counted, and onDrawableChanged
            // compares this count with 10.
            if (ResultCodeUtils.isSuccessCode(drawableData.layerType)) {
                embeddedCount++;
            }
            // Always reports success; onDrawableChanged still checks the result before selecting
            // the new item.
            return true;
        }
    }

    /**
     * 删除一个挂件
     */
    private boolean removeItem(DrawableData item) {
        synchronized (editItems) {
            // When the item is absent, the method returns false and leaves the count, the reports
            // and the drawable untouched.
            if (editItems.keySet().contains(item)) {
                if (item.drawable != null) {
                    // The drawable is released before the entry leaves the map.
                    item.drawable.release();
                }
                editItems.remove(item);
                switch (ResultCodeUtils.getCodeCategory(item.layerType)) {
                    case 1:
                        ReportFacade.addItem(82848);
                        break;
                    case 2:
                        ReportFacade.addItem(82857);
                        break;
                }
                // Mirrors the increment in addItem, so a counted item frees one slot toward the
                // limit of 10.
                if (ResultCodeUtils.isSuccessCode(item.layerType)) {
                    embeddedCount--;
                }
                return true;
            }
            return false;
        }
    }

    // 获取指定座标上的挂件
    private DrawableData findItemAt(float x, float y, int layer) {
        DrawableData result = null;
        // The first editable item in map iteration order whose drawable reports a hit is returned.
        // HashMap order is not insertion order.
        for (DrawableData t : editItems.keySet()) {
            if (t == null || t.drawable == null)
                continue;
            if (!t.drawable.getIsEditable())
                continue;
            // A non-null result counts as a hit. The caller passes coordinates already divided by
            // the output scale and the current frame as the third argument.
            MomentDrawable2 td = t.drawable.withOffset(x, y, layer);
            if (td != null) {

                result = t;
                break;
            }
        }
        return result;
    }

    // 处理挂件编辑消息
    private void handleEditEvent(MomentStateHolder msg) {
        // Codes 200 and 201 edit the selected text or location item, 202 and 203 replace it, 300
        // to 303 create new items at the current frame, 400 and 401 set or clear the selection,
        // and 402 sets the selected item's time range.
        switch (msg.first) {
            case 200:
                // Does nothing unless a TextConfig payload arrives while an item with a drawable
                // is selected.
                if (msg.payload != null && msg.payload instanceof TextConfig && selectedItem != null && selectedItem.drawable != null) {
                    TextConfig tg = null;
                    SubtitleViewDrawable stv = null;
                    // 只有已选中的挂件才能处理
                    if (selectedItem.drawable instanceof SubtitleViewDrawable) {
                        stv = (SubtitleViewDrawable) selectedItem.drawable;
                    } else if (selectedItem.drawable instanceof EffectGroupDrawable) {
                        EffectGroupDrawable egd = (EffectGroupDrawable) selectedItem.drawable;
                        MomentDrawable2 inner = egd.getInnerDrawable();
                        if (inner instanceof SubtitleViewDrawable) {
                            stv = (SubtitleViewDrawable) inner;
                        }
                    }
                    if (stv != null) {
                        tg = (TextConfig) msg.payload;
                        // The new text goes to the drawable for rendering.
                        stv.bindInfo(tg);
                        DrawableData temp = selectedItem;
                        // The same fields are also copied into the stored tag, so the item's data
                        // matches what is drawn.
                        if (temp.tag instanceof TextConfig) {
                            final TextConfig target = (TextConfig) temp.tag;
                            target.extraInfo = tg.extraInfo;
                            target.content = tg.content;
                            target.subContent = tg.subContent;
                        }
                        // Sends the updated item back as code 400, the same code used when an item
                        // is selected.
                        MomentStateHolder upMsg = new MomentStateHolder();
                        upMsg.first = 400;
                        upMsg.payload = temp;
                        if (playerContext != null && playerContext.player != null) {
                            playerContext.player.onDrawableEditEvent(upMsg);
                        }
                        ReportFacade.addItem(82853);
                    }
                }
                break;
            case 201:
                // Same flow as case 200, for location drawables, with a different report id.
                if (msg.payload != null && msg.payload instanceof TextConfig && selectedItem != null && selectedItem.drawable != null) {
                    TextConfig tg = null;
                    LocationViewDrawable ltv = null;
                    // 只有已选中的挂件才能处理
                    if (selectedItem.drawable instanceof LocationViewDrawable) {
                        ltv = (LocationViewDrawable) selectedItem.drawable;
                    } else if (selectedItem.drawable instanceof EffectGroupDrawable) {
                        EffectGroupDrawable egd = (EffectGroupDrawable) selectedItem.drawable;
                        MomentDrawable2 inner = egd.getInnerDrawable();
                        if (inner instanceof LocationViewDrawable) {
                            ltv = (LocationViewDrawable) inner;
                        }
                    }
                    if (ltv != null) {
                        tg = (TextConfig) msg.payload;
                        ltv.bindInfo(tg);
                        DrawableData temp = selectedItem;
                        if (temp.tag instanceof TextConfig) {
                            final TextConfig target = (TextConfig) temp.tag;
                            target.extraInfo = tg.extraInfo;
                            target.content = tg.content;
                            target.subContent = tg.subContent;
                        }
                        MomentStateHolder upMsg = new MomentStateHolder();
                        upMsg.first = 400;
                        upMsg.payload = temp;
                        if (playerContext != null && playerContext.player != null) {
                            playerContext.player.onDrawableEditEvent(upMsg);
                        }
                        ReportFacade.addItem(82854);
                    }
                }
                break;
            case 202:
                if (msg.payload != null && msg.payload instanceof GifDecoder) {
                    if (selectedItem != null) {
                        // The replacement keeps the selected item's start frame, length and centre
                        // points, and gets fresh 1080p reference offsets.
                        DrawableData data = new DrawableData();
                        data.layerType = 205;
                        data.width = selectedItem.width;
                        data.height = selectedItem.height;
                        data.xOffsets = new int[]{(int) VideoSizes.landscape1080pRectHd.width(), (int) VideoSizes.landscape1080pRectHd.height()};
                        data.yOffsets = new int[]{(int) VideoSizes.portrait1080pRectHd.width(), (int) VideoSizes.portrait1080pRectHd.height()};
                        data.xPoints = selectedItem.xPoints;
                        data.yPoints = selectedItem.yPoints;
                        data.tag = msg.payload;
                        // The old item is deleted before the replacement is added. The replacement
                        // data was already built, so it does not depend on selectedItem after the
                        // delete clears it.
                        editCallback.onDelete();
                        editCallback.onDrawableChanged(data);
                    }
                }
                break;
            case 203:
                if (msg.payload != null && msg.payload instanceof MomentResource) {
                    if (selectedItem != null) {
                        MomentResource res = (MomentResource) msg.payload;
                        // The factory chooses the new layerType. Unlike case 202, no offsets are
                        // set here.
                        DrawableData data = EffectFactory.createByType(res, layerType);
                        data.width = selectedItem.width;
                        data.height = selectedItem.height;
                        data.xPoints = selectedItem.xPoints;
                        data.yPoints = selectedItem.yPoints;
                        editCallback.onDelete();
                        editCallback.onDrawableChanged(data);
                    }
                }
                break;
            case 300:
                // The new text item starts at the current frame and lasts defaultSize frames, so
                // at frame 120 it covers frames 120 to 209.
                DrawableData ttc = new DrawableData();
                ttc.width = currentTime;
                ttc.height = defaultSize;
                ttc.xPoints = lastTouchPoint;
                ttc.yPoints = lastTouchPoint;
                // Landscape reference size goes into xOffsets and portrait into yOffsets, matching
                // layerType 1 using the x fields. onScale later multiplies these values.
                ttc.xOffsets = new int[]{(int) VideoSizes.landscape1080pRectHd.width(), (int) VideoSizes.landscape1080pRectHd.height()};
                ttc.yOffsets = new int[]{(int) VideoSizes.portrait1080pRectHd.width(), (int) VideoSizes.portrait1080pRectHd.height()};
                ttc.layerType = 100;
                TextConfig textConfig = new TextConfig();
                textConfig.fontName = "TENCENT";
                textConfig.textColor = GalleryActionUtils.getColorCompat(R.color.standard_white);
                textConfig.textSize = 60;
                JSONArray pa = new JSONArray();
                pa.put(2);
                pa.put(2);
                pa.put(3);
                textConfig.shadowParams = pa;
                textConfig.shadowColor = GalleryActionUtils.getColorCompat(R.color.shadow_color_without_transparent);
                // The payload is optional. It supplies only the three text fields; font, colour,
                // size and shadow always come from the defaults above.
                if (msg.payload != null && msg.payload instanceof TextConfig) {
                    TextConfig mt = (TextConfig) msg.payload;
                    textConfig.content = mt.content;
                    textConfig.extraInfo = mt.extraInfo;
                    textConfig.subContent = mt.subContent;
                }
                ttc.tag = textConfig;
                editCallback.onDrawableChanged(ttc);
                ReportFacade.addItem(82853);
                break;
            case 301:
                // Same as case 300 for a location item, with layerType 101 and no shadow settings.
                DrawableData ltc = new DrawableData();
                ltc.width = currentTime;
                ltc.height = defaultSize;
                ltc.xPoints = lastTouchPoint;
                ltc.yPoints = lastTouchPoint;
                ltc.xOffsets = new int[]{(int) VideoSizes.landscape1080pRectHd.width(), (int) VideoSizes.landscape1080pRectHd.height()};
                ltc.yOffsets = new int[]{(int) VideoSizes.portrait1080pRectHd.width(), (int) VideoSizes.portrait1080pRectHd.height()};
                ltc.layerType = 101;
                TextConfig locationConfig = new TextConfig();
                locationConfig.fontName = "TENCENT";
                locationConfig.textColor = GalleryActionUtils.getColorCompat(R.color.standard_white);
                locationConfig.textSize = 60;
                if (msg.payload != null && msg.payload instanceof TextConfig) {
                    TextConfig mt = (TextConfig) msg.payload;
                    locationConfig.content = mt.content;
                    locationConfig.extraInfo = mt.extraInfo;
                    locationConfig.subContent = mt.subContent;
                }
                ltc.tag = locationConfig;
                editCallback.onDrawableChanged(ltc);
                ReportFacade.addItem(82854);
                break;
            case 302:
                // Without a GifDecoder payload, nothing is created or reported.
                if (msg.payload != null && msg.payload instanceof GifDecoder) {
                    DrawableData tc = new DrawableData();
                    tc.layerType = 205;
                    tc.width = currentTime;
                    tc.height = defaultSize;
                    tc.xPoints = lastTouchPoint;
                    tc.yPoints = lastTouchPoint;
                    tc.xOffsets = new int[]{(int) VideoSizes.landscape1080pRectHd.width(), (int) VideoSizes.landscape1080pRectHd.height()};
                    tc.yOffsets = new int[]{(int) VideoSizes.portrait1080pRectHd.width(), (int) VideoSizes.portrait1080pRectHd.height()};
                    tc.tag = msg.payload;
                    editCallback.onDrawableChanged(tc);
                    ReportFacade.addItem(82862);
                }
                break;
            case 303:
                if (msg.payload != null && msg.payload instanceof MomentResource) {
                    MomentResource res = (MomentResource) msg.payload;
                    DrawableData data = EffectFactory.createByType(res, layerType);
                    data.width = currentTime;
                    // Only a factory result of layerType 200 gets the default length; every other
                    // type stores -1.
                    if (data.layerType == 200) {
                        data.height = defaultSize;
                    } else {
                        data.height = -1;
                    }
                    editCallback.onDrawableChanged(data);
                    ReportFacade.addItem(82863);
                }
                break;
            case 400:
                // Selection changes silently here; no message is echoed back to the player.
                if (msg.payload instanceof DrawableData) {
                    selectedItem = (DrawableData) msg.payload;
                }
                break;
            case 401:
                selectedItem = null;
                break;
            case 402:
                if (selectedItem != null && selectedItem.drawable != null) {
                    // 毫秒转换为帧数（30帧每秒）
                    int start = msg.second * 30 / 1000;
                    int end = msg.third * 30 / 1000;
                    selectedItem.drawable.setTimeRange(start, end);
                    selectedItem.width = start;
                    selectedItem.height = end - start;
                    // Categories are reported under different ids than in removeItem and onScale.
                    switch (ResultCodeUtils.getCodeCategory(selectedItem.layerType)) {
                        case 2:
                            ReportFacade.addItem(82934);
                            break;
                        case 1:
                            ReportFacade.addItem(82935);
                            break;
                    }
                }
                break;
        }
    }

    private void initCallbacks() {
        // Must come first, because setItems and the callbacks below all use the map.
        editItems = new HashMap<>();
        gestureListener = new OnHandleViewEventListener() {
            @Override
            public boolean onDrag(float rate_width, float rate_height) {
                if (selectedItem != null && selectedItem.drawable != null) {
                    // Works on a copy, so the drawable's rect changes only through setPosition.
                    RectF position = new RectF(selectedItem.drawable.getPosition());
                    scaleRect(position, position);
                    // The drag deltas are added in output pixels, after scaling. For example,
                    // (10,10,60,60) at scale 2 becomes (20,20,120,120), moves by 5 to
                    // (25,20,125,120), and maps back to (12.5,10,62.5,60).
                    position.offset(rate_width, rate_height);
                    // The centre is normalized against the output size and stored on whichever
                    // axis field layerType selects.
                    float centerPoints[] = RectMapUtils.toNormalizedCenter(position, playerContext.outputWidth, playerContext.outputHeight);
                    if (layerType == 1) {
                        selectedItem.xPoints = centerPoints;
                    } else {
                        selectedItem.yPoints = centerPoints;
                    }
                    unscaleRect(position, position);
                    selectedItem.drawable.setPosition(position);
                    return true;
                }
                return false;
            }

            @Override
            public boolean onScale(float scale) {
                if (selectedItem != null && selectedItem.drawable != null) {
                    RectF position = new RectF(selectedItem.drawable.getPosition());
                    scaleRect(position, position);
                    // The top-left corner stays fixed and only the size grows. A 100 by 40 rect
                    // scaled by 1.5 becomes 150 by 60.
                    float r = position.left, t = position.top;
                    float w = position.width(), h = position.height();
                    RectF newPosition = new RectF(r, t, r + w * scale, t + h * scale);
                    float centerPoints[] = RectMapUtils.toNormalizedCenter(newPosition, playerContext.outputWidth, playerContext.outputHeight);

                    DrawableData temp = selectedItem;
                    if (layerType == 1) {
                        temp.xPoints = centerPoints;
                        if (temp.xOffsets != null) {
                            if (temp.xOffsets.length > 0) {
                                // The offsets are changed in place and truncated to int on each
                                // gesture, so repeated scales compound. For example, 1920 at 1.5
                                // becomes 2880.
                                temp.xOffsets[0] = (int) (temp.xOffsets[0] * scale);
                            }
                            if (temp.xOffsets.length > 1) {
                                temp.xOffsets[1] = (int) (temp.xOffsets[1] * scale);
                            }
                        }
                    } else {
                        temp.yPoints = centerPoints;
                        if (temp.yOffsets != null) {
                            if (temp.yOffsets.length > 0) {
                                temp.yOffsets[0] = (int) (temp.yOffsets[0] * scale);
                            }
                            if (temp.yOffsets.length > 1) {
                                temp.yOffsets[1] = (int) (temp.yOffsets[1] * scale);
                            }
                        }
                    }
                    unscaleRect(newPosition, newPosition);
                    selectedItem.drawable.setPosition(newPosition);
                    // Reports by category only after the new position is applied.
                    switch (ResultCodeUtils.getCodeCategory(temp.layerType)) {
                        case 1:
                            ReportFacade.addItem(82849);
                            break;
                        case 2:
                            ReportFacade.addItem(82858);
                            break;
                    }
                    return true;
                }
                return false;
            }

            @Override
            public boolean onClick() {
                if (selectedItem != null && selectedItem.drawable != null) {
                    MomentStateHolder hMsg = new MomentStateHolder();
                    // Only text (100) and location (101) items fill in the message. For other
                    // types, the holder is sent with first and payload unset.
                    switch (selectedItem.layerType) {
                        case 100:
                            hMsg.first = 100;
                            hMsg.payload = selectedItem.tag;
                            break;
                        case 101:
                            hMsg.first = 101;
                            hMsg.payload = selectedItem.tag;
                            break;
                    }
                    if (playerContext != null && playerContext.player != null) {

                        playerContext.player.onDrawableEditEvent(hMsg);

                    }
                    // Returns true whenever an item with a drawable is selected, even if no player
                    // is attached.
                    return true;
                }
                return false;
            }
        };
        editCallback = new OnDrawableEditListener() {
            @Override
            public void onDrawableChanged(DrawableData drawableData) {
                if (drawableData == null) {
                    return;
                }
                // First limit check on the caller's thread. At 10 counted items, a tip is posted
                // to the main handler and nothing is built.
                if (ResultCodeUtils.isSuccessCode(drawableData.layerType)) {
                    if (embeddedCount >= 10) {
                        AppManager.getInstance().getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showBottomTip("添加的挂件数过多", ToastUtils.TipType.TYPE_ORANGE);
                            }
                        });
                        return;
                    }
                }
                // A type the factory cannot build is dropped without any message.
                MomentDrawable2 drawable = DrawableFactory.createDrawable(drawableData, layerType);
                if (drawable == null) {
                    return;
                }
                drawable.setIsEditable(true);
                // Adding and configuring happen on the GL thread, so the drawable is set up in the
                // render context.
                playerContext.stage.runOnGlThread(new Runnable() {
                    @Override
                    public void run() {
                        // The count is checked again, because other queued additions may have
                        // raised it between posting and running.
                        if (ResultCodeUtils.isSuccessCode(drawableData.layerType) && embeddedCount >= 10) {
                            AppManager.getInstance().getHandler().post(() -> ToastUtils.showBottomTip("添加的挂件数过多", ToastUtils.TipType.TYPE_ORANGE));
                            return;
                        }
                        // Each new drawable gets the render context before it is stored.
                        drawable.setConfig(playerContext);
                        // 建立挂件和数据的关联
                        if (addItem(drawableData, drawable, drawableData.layerType)) {
                            // A newly added item becomes the selection, and the editor is told
                            // with code 400.
                            selectedItem = drawableData;
                            // 将挂件传给编辑控件
                            MomentStateHolder msg = new MomentStateHolder();
                            msg.first = 400;
                            msg.payload = selectedItem;
                            if (playerContext != null && playerContext.player != null) {
                                playerContext.player.onDrawableEditEvent(msg);
                            }
                        }
                    }
                });
            }

            @Override
            public void onDelete() {
                if (selectedItem == null)
                    return;
                // The selection is cleared and 401 is sent only if the item was actually in the
                // map.
                if (removeItem(selectedItem)) {
                    selectedItem = null;
                    // 如果删除了挂件，提示编辑动效控件消失
                    MomentStateHolder msg = new MomentStateHolder();
                    msg.first = 401;
                    if (playerContext != null && playerContext.player != null) {
                        playerContext.player.onDrawableEditEvent(msg);
                    }
                }
            }
        };
    }

    @Override
    public void release() {

        // Releases every drawable; the player listener is then detached so no further edit
        // messages arrive.
        for (DrawableData temp : editItems.keySet()) {
            if (temp == null || temp.drawable == null)

                continue;
            temp.drawable.release();
        }
        if (playerContext != null && playerContext.player != null) {
            playerContext.player.removeListener(playerListener);
        }

    }

    @Override
    public void setConfig(MomentRenderState momentRenderState) {
        this.playerContext = momentRenderState;
        // Requires momentRenderState and its player to be non-null. Items already in the map, such
        // as those from setItems, receive the context in the loop below.
        playerContext.player.addListener(playerListener);
        for (DrawableData temp : editItems.keySet()) {
            if (temp == null || temp.drawable == null)
                continue;
            temp.drawable.setConfig(momentRenderState);
        }
    }

    @Override
    public void drawFrame(final int currentTime, TextureFrameBuffer offscreenBuffer, boolean streaming) {
        // Stored so that items created by later edit messages start at this frame.
        this.currentTime = currentTime;
        synchronized (editItems) {
            for (DrawableData temp : editItems.keySet()) {
                if (temp == null)
                    continue;
                // While the player reports state 5, the selected item is skipped if its layerType
                // is a processing code; all other items still draw.
                if (playerContext != null && playerContext.player != null && playerContext.player.getState() == 5) {
                    if (temp == selectedItem && ResultCodeUtils.isProcessingCode(selectedItem.layerType)) {
                        continue;
                    }
                }
                // Passes false for streaming whatever the caller passed.
                temp.drawable.drawFrame2(currentTime, offscreenBuffer, false);
            }
        }
    }

    public void setItems(List<DrawableData> items, int type) {
        // The layer type is replaced even when the list is null or empty.
        layerType = type;
        if (items == null || items.size() <= 0)
            return;
        for (DrawableData temp : items) {
            if (temp == null)
                continue;
            // Null entries and types the factory cannot build are skipped. There is no limit check
            // here, but counted items still raise embeddedCount through addItem, which affects
            // later additions.
            MomentDrawable2 drawable = DrawableFactory.createDrawable(temp, layerType);
            if (drawable == null) {
                continue;
            }
            drawable.setIsEditable(true);
            addItem(temp, drawable, temp.layerType);
        }
    }

    @Override
    public void seekTo(int currentTime) {
        this.currentTime = currentTime;
        for (DrawableData temp : editItems.keySet()) {
            // Forwards the seek frame to every item's drawable.
            temp.drawable.seekTo(currentTime);
        }
    }

    public OnDrawableEditListener getEditCallback() {
        return editCallback;
    }

    public OnHandleViewEventListener getGestureListener() {
        return gestureListener;
    }

    public boolean onTouchEvent(MotionEvent e, int currentTime, Rect boundRect) {
        if (e == null || boundRect == null)
            return false;
        // getAction is not masked, so multi-touch actions fall through to the default false
        // return.
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (playerContext == null)
                    return false;
                // Makes the touch relative to the video's bounds, then divides by the output
                // scale, the same ratio that unscaleRect uses, into drawable position units.
                float x = e.getX() - boundRect.left;
                float y = e.getY() - boundRect.top;
                // 触摸到挂件，开启编辑控件
                DrawableData temp;
                float scale = (float) playerContext.outputWidth / playerContext.offsetX;
                temp = (findItemAt(x / scale, y / scale, currentTime));
                if (temp != null) {
                    selectedItem = temp;
                    // A hit selects the item and consumes the gesture; the editor is notified on
                    // ACTION_UP.
                    return true;
                }
                // 点击到空白处，将选中的挂件释放，并关闭编辑控件
                if (temp == null && selectedItem != null) {
                    selectedItem = null;
                    // Tapping empty space while something is selected clears the selection and
                    // still consumes the gesture. With nothing selected and nothing hit, the
                    // method returns false.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                // The selection made on ACTION_DOWN decides whether the editor is shown with 400
                // or hidden with 401; ACTION_UP always returns true.
                if (selectedItem == null || selectedItem.drawable == null) {
                    // 如果没有挂件被选中，提示编辑动效控件消失
                    MomentStateHolder hey = new MomentStateHolder();
                    hey.first = 401;
                    if (playerContext != null && playerContext.player != null) {
                        playerContext.player.onDrawableEditEvent(hey);
                    }
                } else {
                    // 如果挂件被选中，提示编辑动效控件显示
                    MomentStateHolder hey = new MomentStateHolder();
                    hey.first = 400;
                    hey.payload = selectedItem;
                    if (playerContext != null && playerContext.player != null) {
                        playerContext.player.onDrawableEditEvent(hey);
                    }
                    ReportFacade.addItem( 82847);
                }
                return true;
        }
        return false;
    }
}
