/*
 * Screen that turns a cached face mask into an animated GIF by letting the user pick one of eight
 * motion effects. onCreate first calls initViews, which binds the views and posts a layout pass;
 * it then calls initEffectList, which builds the horizontal effect list. The posted runnable runs
 * only after onCreate returns, so the adapter already exists when it sizes the square preview and
 * calls selectEffect(0). Tapping a list item goes through selectEffect, which builds the matching
 * effect path, gives it the cached mask and makes it the preview's current path. The next button
 * renders that path's frames into BitmapCache and opens the GIF editor, while save-and-share asks
 * for storage permission and then has the preview build the GIF before opening the share screen.
 */
package com.tencent.gallerymanager.ui.main.gifcamera;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.event2.ProgressEvent;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.DrawItemWrapper;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.permission.ui.CommonPermissionActivity;
import com.tencent.gallerymanager.ui.adapter.ExcitingEffectAdapter;
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.components.twowayview.NCLinearLayoutManager;
import com.tencent.gallerymanager.ui.main.drawman.ExcitingDogeView;
import com.tencent.gallerymanager.ui.main.drawman.ExcitingGifMakeView;
import com.tencent.gallerymanager.ui.main.drawman.anim.DogeShakeEffect;
import com.tencent.gallerymanager.ui.main.drawman.anim.GridTileEffect;
import com.tencent.gallerymanager.ui.main.drawman.anim.MirrorFlipEffect;
import com.tencent.gallerymanager.ui.main.drawman.anim.SlideTileEffect;
import com.tencent.gallerymanager.ui.main.drawman.anim.SpinEffect;
import com.tencent.gallerymanager.ui.main.drawman.anim.ZoomEffect;
import com.tencent.gallerymanager.ui.main.drawman.base.DogeDrawPath;
import com.tencent.gallerymanager.ui.main.drawman.base.DrawCallback;
import com.tencent.gallerymanager.ui.main.drawman.base.DrawPath;
import com.tencent.gallerymanager.ui.main.drawman.base.ShapeType;
import com.tencent.gallerymanager.ui.main.drawman.face.FaceProcessor;
import com.tencent.gallerymanager.ui.main.drawman.mask.MaskProcessor;
import com.tencent.gallerymanager.ui.main.gifcamera.capture.BitmapCache;
import com.tencent.gallerymanager.ui.view.gifview.GifFrame;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.ToastUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DogGifMakerActivity extends BaseFragmentTintBarActivity implements View.OnClickListener, ViewClickCallback, DrawCallback {

    /**
     * Backing list for the effect adapter, one wrapper per entry of styleIds, built in
     * initEffectList.
     */
    private ArrayList<DrawItemWrapper> effectItems;
    private ExcitingEffectAdapter effectAdapter;
    private View rootLayout;
    private View topBarLayout;
    private View backButton;
    private View saveShareButton;
    private TextView titleView;
    private ExcitingDogeView dogeView;
    private RecyclerView effectRecycler;
    private NCLinearLayoutManager effectLayoutManager;
    private View dividerView;
    private Button nextButton;
    private RelativeLayout effectContainer;

    /**
     * Order here is the order shown in the effect list, so position 0 is DOGE_STYLE_SHAKE_ROUND,
     * the effect preselected by adjustDogeViewSize; adding a style here also needs a case in
     * selectEffect and, for reporting, a branch in onNextClick.
     */
    private int[] styleIds = new int[]{DogeDrawPath.DogeStyle.DOGE_STYLE_SHAKE_ROUND.toInt(),
            DogeDrawPath.DogeStyle.DOGE_STYLE_MID_FLIP.toInt(), DogeDrawPath.DogeStyle.DOGE_STYLE_SHADOW_AVATAR.toInt(),
            DogeDrawPath.DogeStyle.DOGE_STYLE_ZOOM.toInt(), DogeDrawPath.DogeStyle.DOGE_STYLE_SPIN.toInt(),
            DogeDrawPath.DogeStyle.DOGE_STYLE_DASH.toInt(),
            DogeDrawPath.DogeStyle.DOGE_STYLE_SHAKE_LEFT_RIGHT.toInt(), DogeDrawPath.DogeStyle.DOGE_STYLE_SHAKE_UP_DOWN.toInt()};

    /**
     * Position of the checked item in effectItems; starts at 0 so the first updateSelection call
     * clears item 0 before checking the new one.
     */
    private int selectedIndex = 0;
    /**
     * Created in initEffectList only after the mask check passes, and used by onNextClick and
     * makeGif to render the current path into frames.
     */
    private FaceProcessor faceProcessor;

    private void adjustDogeViewSize() {
        // Posted so the runnable runs after the first layout pass, when dividerView.getTop(),
        // topBarLayout.getBottom() and effectRecycler.getHeight() hold measured values rather than
        // zero.
        rootLayout.post(new Runnable() {
            @Override
            public void run() {
                // Square preview as wide as the screen; the effect list takes the remaining height
                ViewGroup.LayoutParams params = dogeView.getLayoutParams();
                params.width = getResources().getDisplayMetrics().widthPixels;
                params.height = params.width;

                dogeView.setLayoutParams(params);

                // The image rect matches the view size, and onNextClick and makeGif read their
                // render width and height from it, so frames come out as screen-width squares.
                dogeView.getImageRect().set(0, 0, params.width, params.height);

                dogeView.setSrcBitmap(MaskProcessor.getCachedMask());
                // Safe to select here because initEffectList has run by now; if it bailed out on a
                // missing mask, effectAdapter is null and selectEffect returns at once.
                selectEffect(0);

                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) effectContainer.getLayoutParams();
                // Space left between the top bar and the divider once the square preview is taken
                // out; e.g. divider top 1800, top bar bottom 150 and screen width 1080 give 570.
                int topMarginByDivider = dividerView.getTop() - topBarLayout.getBottom()
                        - getResources().getDisplayMetrics().widthPixels;

                // The container is never made shorter than the recycler itself: with 570 and a 300
                // px recycler it gets 570, but a computed 200 would be raised to 300.
                layoutParams.height = topMarginByDivider < effectRecycler.getHeight() ? effectRecycler.getHeight() : topMarginByDivider;
                effectContainer.setLayoutParams(layoutParams);
            }
        });
    }

    /**
     * Moves the checked flag from selectedIndex to index and refreshes just those two rows; an
     * index outside the adapter's items leaves the selection unchanged.
     */
    private void updateSelection(int index) {
        if (effectAdapter != null) {
            if (!GalleryActionUtils.isValidIndex(index, effectAdapter.getItems())) {
                return;
            }
            ((DrawItemWrapper) effectAdapter.getItems().get(selectedIndex)).checked = false;

            if (selectedIndex >= 0 && selectedIndex < effectAdapter.getItemCount()) {
                effectAdapter.notifyItemChanged(selectedIndex);
            } else {
                effectAdapter.notifyDataSetChanged();
            }

            selectedIndex = index;
            ((DrawItemWrapper) effectAdapter.getItems().get(selectedIndex)).checked = true;

            // Item animations are turned off in initEffectList, so these per-row notifications
            // redraw the check marks without a change animation.
            effectAdapter.notifyItemChanged(index);
        }
    }

    private void initEffectList() {
        titleView.setText(getResources().getString(R.string.gif_choose_effect));
        // Every effect draws from the cached mask, so without a usable bitmap the screen shows a
        // tip and closes before any adapter or processor is created.
        if (MaskProcessor.getCachedMask() == null || MaskProcessor.getCachedMask().isRecycled()) {
            ToastUtils.showTopTipByRes(R.string.doge_anime_face_decode_fail, ToastUtils.TipType.TYPE_ORANGE);
            finish();
            return;
        }
        faceProcessor = new FaceProcessor();

        effectAdapter = new ExcitingEffectAdapter();
        effectAdapter.setListener(this);
        effectLayoutManager = new NCLinearLayoutManager(this);
        effectLayoutManager.setModuleName("dog_gif_maker");
        effectLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        effectRecycler.setAdapter(effectAdapter);
        effectRecycler.setItemAnimator(null);
        effectRecycler.setLayoutManager(effectLayoutManager);

        effectItems = new ArrayList<>();
        // Each item carries the doge shape type and one style id; selectEffect later maps the
        // item's index through DogeStyle.fromInt to decide which effect class to build.
        for (int i = 0; i < styleIds.length; i++) {
            DrawItemWrapper item = new DrawItemWrapper<>(ShapeType.ch_doge.toInt(), styleIds[i], null);
            effectItems.add(item);
        }
        effectAdapter.setItems(effectItems);
        effectAdapter.notifyDataSetChanged();
        // Reports a fixed analytics id once the list has been filled.
        ReportFacade.addItem(81476);
    }

    private void initViews() {
        rootLayout = findViewById(R.id.root_layout);
        topBarLayout = findViewById(R.id.rl_top_bar_layout);
        backButton = findViewById(R.id.btn_exciting_back);
        saveShareButton = findViewById(R.id.tv_save_and_share);
        titleView = (TextView) findViewById(R.id.tv_title);
        dogeView = (ExcitingDogeView) findViewById(R.id.doge_view);
        effectRecycler = (RecyclerView) findViewById(R.id.rv_effects);
        effectContainer = (RelativeLayout) findViewById(R.id.rl_effect_container);
        dividerView = findViewById(R.id.view_divider);
        nextButton = (Button) findViewById(R.id.btn_next);

        dogeView.setDrawViewStatusListener(this);

        backButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        saveShareButton.setOnClickListener(this);

        adjustDogeViewSize();
    }

    /**
     * Renders the current path at the preview's image-rect size and hands the frames to the GIF
     * editor; a missing path or an empty render shows the decode-failure tip and closes the
     * screen.
     */
    private void onNextClick() {
        int width = dogeView.getImageRect().width();
        int height = dogeView.getImageRect().height();
        if (dogeView.getCurrentPath() != null) {
            // The preview animation is stopped before the frames are rendered.
            dogeView.stopRefresh();
            ArrayList<GifFrame> frames = faceProcessor.renderFrames(dogeView.getCurrentPath(), width, height);
            if (frames == null || frames.size() <= 0) {
                ToastUtils.showTopTipByRes(R.string.doge_anime_face_decode_fail, ToastUtils.TipType.TYPE_ORANGE);
                finish();
                return;
            }
            // The shared cache is released before this path's frames are added.
            BitmapCache.release();
            BitmapCache.getInstance().addFrames(frames);
            // The path's duration is passed along with the cached frames.
            ExcitingGifMakerActivity.startWithParams(this, false, true, dogeView.getCurrentPath().getDuration(), 35);

            // Each style maps to its own analytics id; a style with no branch here is simply not
            // reported.
            int style = dogeView.getCurrentPath().getStyle();
            if (style == DogeDrawPath.DogeStyle.DOGE_STYLE_SHAKE_ROUND.toInt()) {
                ReportFacade.addItem(81484);
            } else if (style == DogeDrawPath.DogeStyle.DOGE_STYLE_SHAKE_UP_DOWN.toInt()) {
                ReportFacade.addItem(81483);
            } else if (style == DogeDrawPath.DogeStyle.DOGE_STYLE_SHAKE_LEFT_RIGHT.toInt()) {
                ReportFacade.addItem(81482);
            } else if (style == DogeDrawPath.DogeStyle.DOGE_STYLE_SPIN.toInt()) {
                ReportFacade.addItem(81480);
            } else if (style == DogeDrawPath.DogeStyle.DOGE_STYLE_SHADOW_AVATAR.toInt()) {
                ReportFacade.addItem(81477);
            } else if (style == DogeDrawPath.DogeStyle.DOGE_STYLE_ZOOM.toInt()) {
                ReportFacade.addItem(81479);
            } else if (style == DogeDrawPath.DogeStyle.DOGE_STYLE_MID_FLIP.toInt()) {
                ReportFacade.addItem(81478);
            } else if (style == DogeDrawPath.DogeStyle.DOGE_STYLE_DASH.toInt()) {
                ReportFacade.addItem(81481);
            }
        } else {
            ToastUtils.showTopTipByRes(R.string.doge_anime_face_decode_fail, ToastUtils.TipType.TYPE_ORANGE);
            finish();
        }
    }

    /**
     * Reached only after storage permission is granted; frames are rendered the same way as in
     * onNextClick, but the preview builds and saves the GIF itself instead of going through
     * BitmapCache.
     */
    private void makeGif() {
        int width = dogeView.getImageRect().width();
        int height = dogeView.getImageRect().height();
        dogeView.setMakeupRect(new Rect(0, 0, width, height));
        dogeView.setFrameList(faceProcessor.renderFrames(dogeView.getCurrentPath(), width, height));
        // The frame delay is taken from the current path's start time.
        dogeView.setFrameDelayTime(dogeView.getCurrentPath().getStartTime());
        dogeView.makeGif(new ExcitingGifMakeView.GifMakeListener() {
            @Override
            public void onStart() {
                // Each listener callback switches to the UI thread before touching the dialog, so
                // it works whichever thread the preview invokes it on.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showCancelableLoading(getString(R.string.load_gif), false);
                    }
                });
            }

            @Override
            public void onSuccess(final String path) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoadingDialog();
                        AbsImageInfo printImageInfo = new ImageInfo();
                        printImageInfo.path = path;
                        ArrayList<AbsImageInfo> temp = new ArrayList<>();
                        temp.add(printImageInfo);
                        // Opens the share screen with the file path the preview reported as saved.
                        GifSaveShareActivity.start(DogGifMakerActivity.this, path, 35, false);
                    }
                });
            }

            // Cancelling needs no cleanup here; the loading dialog is shown as not cancelable.
            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Starts this screen with no extras; onCreate takes no data from the intent.
     */
    public static void start(Context c) {
        Intent intent = new Intent(c, DogGifMakerActivity.class);
        c.startActivity(intent);
    }

    /**
     * Builds a fresh effect path for the style stored at index and installs it as the preview's
     * current path; an invalid index, an unknown style or a missing mask leaves the preview as it
     * was.
     */
    private void selectEffect(int index) {
        DogeDrawPath path = null;
        if (effectAdapter == null || !GalleryActionUtils.isValidIndex(index, effectAdapter.getItems())) {
            return;
        }
        DrawItemWrapper item = effectAdapter.getItem(index);
        // The list check mark moves before the style is resolved, so it follows the tap even if no
        // path can be built.
        updateSelection(index);
        DogeDrawPath.DogeStyle style = DogeDrawPath.DogeStyle.fromInt(item.index);
        if (style != null) {
            switch (style) {
                // The three shake styles share DogeShakeEffect and differ only in the style passed
                // in.
                case DOGE_STYLE_SHAKE_ROUND:
                    path = new DogeShakeEffect(this, dogeView, DogeDrawPath.DogeStyle.DOGE_STYLE_SHAKE_ROUND, dogeView);
                    break;
                case DOGE_STYLE_SHAKE_UP_DOWN:
                    path = new DogeShakeEffect(this, dogeView, DogeDrawPath.DogeStyle.DOGE_STYLE_SHAKE_UP_DOWN, dogeView);
                    break;
                case DOGE_STYLE_SHAKE_LEFT_RIGHT:
                    path = new DogeShakeEffect(this, dogeView, DogeDrawPath.DogeStyle.DOGE_STYLE_SHAKE_LEFT_RIGHT, dogeView);
                    break;
                case DOGE_STYLE_SPIN:
                    path = new SpinEffect(this, dogeView, DogeDrawPath.DogeStyle.DOGE_STYLE_SPIN, dogeView);
                    break;
                case DOGE_STYLE_ZOOM:
                    path = new ZoomEffect(this, dogeView, DogeDrawPath.DogeStyle.DOGE_STYLE_ZOOM, dogeView);
                    break;
                case DOGE_STYLE_MID_FLIP:
                    path = new MirrorFlipEffect(this, dogeView, DogeDrawPath.DogeStyle.DOGE_STYLE_MID_FLIP, dogeView);
                    break;
                case DOGE_STYLE_SHADOW_AVATAR:
                    path = new GridTileEffect(this, dogeView, DogeDrawPath.DogeStyle.DOGE_STYLE_SHADOW_AVATAR, dogeView);
                    break;
                case DOGE_STYLE_DASH:
                    path = new SlideTileEffect(this, dogeView, DogeDrawPath.DogeStyle.DOGE_STYLE_DASH, dogeView);
                    break;
                default:
                    break;
            }
            if (path != null) {
                // The mask is checked again here because this also runs on every tap, long after
                // initEffectList's check.
                if (MaskProcessor.getCachedMask() == null || MaskProcessor.getCachedMask().isRecycled()) {
                    return;
                }
                path.setBitmap(MaskProcessor.getCachedMask());
                dogeView.markAllDirty();
                // If the preview already holds a doge path of this style, that one is unlocked
                // instead of adding the new path a second time; only a style not seen before goes
                // through onPathAdded.
                DrawPath originalItem = dogeView.findPathByStyleAndType(path.getStyle(), ShapeType.ch_doge);
                if (originalItem == null) {
                    path.locked = false;
                    dogeView.onPathAdded(path);
                } else {
                    originalItem.locked = false;
                }
                // The new path becomes the current path in both cases; this is the path
                // onNextClick and makeGif render.
                dogeView.setPath(path);
            }
        }
    }

    /**
     * List taps from the adapter go straight to selectEffect with the adapter position.
     */
    @Override
    public void onItemClick(View itemView, int position) {
        selectEffect(position);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_exciting_back:
                finish();
                break;
            case R.id.btn_next:
                onNextClick();
                break;
            // Saving needs storage permission first; a denied request does nothing and
            // shouldFinish returning false keeps this screen open.
            case R.id.tv_save_and_share:
                CommonPermissionActivity.requestPermission(DogGifMakerActivity.this, 2, "请授予照片存储权限", "授予后方可保存",
                        new CommonPermissionActivity.PermissionCallback() {
                            @Override
                            public boolean shouldFinish() {
                                return false;
                            }

                            @Override
                            public void onPermissionResult(int requestCode, boolean granted) {
                                if (granted) {
                                    makeGif();
                                }
                            }
                        });
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks its views up.
        setContentView(R.layout.activity_dog_gif_maker);
        try {
            if (getIntent() != null) {
                getIntent().getIntExtra("key_from", 0);
            }
        } catch (Throwable ignored) {
        }
        // initViews must come before initEffectList, which writes to titleView and effectRecycler
        // that initViews binds.
        initViews();
        initEffectList();
        // The isRegistered check avoids registering this activity with EventBus twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        // Calls onBeforeDraw on the preview, when it was bound, before unregistering from
        // EventBus.
        if (dogeView != null) {
            dogeView.onBeforeDraw();
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * Runs on the main thread because of ThreadMode.MAIN, so finish() can be called directly; any
     * progress value other than 3 is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ProgressEvent event) {
        if (event.progress == 3) {
            finish();
        }
    }


    /**
     * Stops the preview animation while the screen is in the background; onResume starts it again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (dogeView != null) {
            dogeView.stopRefresh();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (dogeView != null) {
            dogeView.startRefresh();
        }
    }

    /**
     * Preview callbacks are received but unused; this screen reacts only to effect-list taps and
     * its buttons.
     */
    @Override
    public void onPathCreated(DrawPath path) {

    }

    @Override
    public void onClear() {

    }

    @Override
    public void onPathSelected(DrawPath path) {

    }

    @Override
    public void setSelectable(boolean selectable) {

    }

    @Override
    public void onPathRemoved(DrawPath path) {

    }

    /**
     * Left empty like the surrounding callbacks; cancel, finish, save and update notifications
     * from the preview change nothing here.
     */
    @Override
    public void onCancel() {

    }

    @Override
    public void onFinish() {

    }

    @Override
    public void onSave() {

    }

    @Override
    public void onUpdate() {

    }
}
