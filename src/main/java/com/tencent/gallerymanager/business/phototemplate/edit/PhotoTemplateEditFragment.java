/*
 * Lets the user fill a photo template with one source image and save the result. onCreate shows a
 * loading tip, and onViewCreated wires the views and hands the template and image path from the
 * arguments to the TemplatePanelView. The panel's onReset callback marks the template ready and
 * hides the tip; save is refused until then. Saving renders the panel bitmap on a pool thread,
 * writes it as a JPEG with the source's taken time in EXIF, and registers it with ImageManager. It
 * then opens the share screen and finishes the activity on the UI thread.
 */
package com.tencent.gallerymanager.business.phototemplate.edit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.exifinterface.media.ExifInterface;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.beauty.adapter.BeautyTabAdapter;
import com.tencent.gallerymanager.business.phototemplate.base.DrawItem;
import com.tencent.gallerymanager.business.phototemplate.base.PanelListener;
import com.tencent.gallerymanager.business.phototemplate.cache.StickerCache;
import com.tencent.gallerymanager.business.phototemplate.cache.StickerParseResult;
import com.tencent.gallerymanager.business.phototemplate.cache.TemplateCache;
import com.tencent.gallerymanager.business.phototemplate.model.TemplateInfo;
import com.tencent.gallerymanager.business.phototemplate.view.TemplatePanelView;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.cloudconfig.configfile.parser.ConfigFileAccessor;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.portrait.BuilderCache;
import com.tencent.gallerymanager.prefs.StoragePaths;
import com.tencent.gallerymanager.smartbeauty.PhotoShareAndProcessActivity;
import com.tencent.gallerymanager.ui.base.BaseFragment2;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.components.twowayview.NCLinearLayoutManager;
import com.tencent.gallerymanager.util.TimelineDateUtil;
import com.tencent.gallerymanager.util.ToastUtils;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;
import com.tencent.gallerymanager.viewid.ViewIdPair;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class PhotoTemplateEditFragment extends BaseFragment2
        implements View.OnClickListener, PanelListener {

    private static final String TAG = PhotoTemplateEditFragment.class.getSimpleName();
    // ui
    private TemplatePanelView templatePanelView;
    private RecyclerView editToolRecycler;
    private BeautyTabAdapter toolAdapter;
    // data
    private long templateId;
    private String sourceImagePath;
    /**
     * Latest mode reported by the panel through onIndexChanged or onItemUpdated; saveTemplate
     * sends an extra report only while it is 0.
     */
    private int editMode = 0;
    /**
     * Set only by onReset; it gates the save button so that an unfinished template cannot be
     * saved.
     */
    private boolean templateLoaded = false;

    @NonNull
    private String buildSaveFileName(String filePath) {
        // Takes the text after the last dot. "a.png" gives "png", and "a." gives an empty string
        // that falls back to "jpg". A name with no dot gives the whole name, because lastIndexOf
        // returns -1.
        String ext = filePath.substring(filePath.lastIndexOf('.') + 1);
        if (TextUtils.isEmpty(ext)) {
            ext = "jpg";
        }
        String extStr = "IMG";
        if (TextUtils.isEmpty(extStr)) {
            extStr = "IMG";
        }
        // Gives names like "IMG_<yyyyMMdd_HHmmss>.png" with one-second resolution, so two saves in
        // the same second map to the same file name.
        return extStr + "_" + TimelineDateUtil.formatWithPattern(System.currentTimeMillis(), "yyyyMMdd_HHmmss") + "." + ext;
    }

    private void loadArguments() {
        // Requires the arguments bundle to be set. An empty image path ends the activity before
        // anything is loaded, so templateLoaded stays false.
        Bundle args = getArguments();
        templateId = args.getLong("key_templateid");
        sourceImagePath = args.getString("key_source_image_path");
        if (TextUtils.isEmpty(sourceImagePath)) {
            ToastUtils.showBottomTip("照片路径为空，路径不存在", ToastUtils.TipType.TYPE_ORANGE);
            getActivity().finish();
            return;
        }
        // Stored in BuilderCache before the panel receives the template, and released again in
        // onDestroy.
        BuilderCache.getInstance().setImagePath(sourceImagePath);
        TemplateInfo templateInfo = TemplateCache.getInstance().getTemplateById(templateId);
        templatePanelView.setTemplate(templateInfo);
        templatePanelView.setVisibility(View.VISIBLE);
    }

    private ViewClickCallback toolListener = new ViewClickCallback() {
        @Override
        public void onItemClick(View v, int position) {
            // Returns early when the adapter is not yet built or the position has no tab.
            if (toolAdapter == null) {
                return;
            }
            final ViewIdPair operator = toolAdapter.getTab(position);
            if (operator == null) {
                return;
            }
            operator.getFirstId();
        }
    };

    private void initViews(View view) {
        ImageView imageView = view.findViewById(R.id.title_bar_back);
        TextView saveButton = view.findViewById(R.id.edit_save);
        templatePanelView = view.findViewById(R.id.temp_panel_view);
        templatePanelView.setOnDrawPanelStatusListener(this);
        saveButton.setOnClickListener(this);
        imageView.setOnClickListener(this);

        RelativeLayout rlEditTool = view.findViewById(R.id.edit_tool_layout);
        editToolRecycler = view.findViewById(R.id.recycle_edit_tool_tab);
        NCLinearLayoutManager linearLayoutManager = new NCLinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        editToolRecycler.setLayoutManager(linearLayoutManager);
        toolAdapter = new BeautyTabAdapter(toolListener);
        editToolRecycler.setAdapter(toolAdapter);

        TextView tvStickerTitle = view.findViewById(R.id.edit_sticker_title);
        // A long press shows a count as "(cached/parsed)": the sticker cache size against the
        // count from the last parse. Any error is swallowed, and returning false from finally
        // leaves the press unconsumed even when an exception was thrown.
        tvStickerTitle.setOnLongClickListener(view1 -> {
            try {
                int stickerTotalSize = StickerCache.getInstance().getStickers().size();
                StickerParseResult stickerParseResult = (StickerParseResult) ConfigFileAccessor.getStickerConfig();
                ToastUtils.showBottomTip("当前贴纸数量："
                        + "(" + stickerTotalSize + "/" + (stickerParseResult != null ? stickerParseResult.getCount() : 0) + ")", ToastUtils.TipType.TYPE_GREEN);
            } catch (Throwable e) {
                // ignore
            } finally {
                return false;
            }
        });

        // Runs last because it uses templatePanelView, which is assigned above.
        loadArguments();
    }

    private void saveTemplate() {
        // The worker dismisses the tip on the UI thread whichever way the save ends, provided the
        // activity is still alive.
        showLoading("正在保存...");
        ReportFacade.addParamValues(84217, String.valueOf(templateId));
        if (editMode == 0) {
            ReportFacade.addItem(84211);
        }
        ThreadPoolManager.getInstance().submitCommon(new Runnable() {
            @Override
            public void run() {
                // Blocks on file I/O, so it runs here on the pool thread rather than on the UI
                // thread.
                ImageInfo imageInfo = saveEditedImage();
                if (imageInfo == null) {
                    Activity failActivity = getActivity();
                    // Checked both before posting and inside the posted block, because the
                    // activity can finish between the two.
                    if (isActivityAlive()) {
                        failActivity.runOnUiThread(() -> {
                            if (!isActivityAlive()) {
                                return;
                            }
                            dismissLoading();
                            ToastUtils.showBottomTip("保存失败", ToastUtils.TipType.TYPE_ORANGE);
                        });
                    }
                    return;
                }
                ArrayList<AbsImageInfo> shareImages = new ArrayList<>(1);
                shareImages.add(imageInfo);
                Activity activity = getActivity();
                if (isActivityAlive()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!isActivityAlive()) {
                                return;
                            }
                            dismissLoading();
                            // shareImages holds only the new file; the editor activity finishes
                            // right after starting the share screen.
                            PhotoShareAndProcessActivity.startShareWithParams(getActivity(), shareImages, false, 112, 114, templateId);
                            getActivity().finish();
                        }
                    });
                }
            }
        }, "savetempbitmap");
    }

    /**
     * Returns null when there is no bitmap or no source path, or when writing the JPEG or its EXIF
     * throws an IOException. imageInfo is built only after both writes succeed, so a failure in
     * those steps returns null.
     */
    private ImageInfo saveEditedImage() {
        Bitmap bmp = templatePanelView.getSaveBitmap();
        if (bmp == null || TextUtils.isEmpty(sourceImagePath)) {
            return null;
        }
        ImageInfo imageInfo = null;
        File file = new File(sourceImagePath);
        // 拍照时间
        long takenTimeMills = 0;
        ImageInfo sourceImageInfo = ImageManager.getInstance().getImageByPath(sourceImagePath);
        if (sourceImageInfo != null) {
            // Uses the source image's taken date when ImageManager knows the path, otherwise the
            // current time; the value becomes both the EXIF date and the basis of createTime.
            takenTimeMills = ImageInfoUtils.getTakenDate(sourceImageInfo);
        } else {
            takenTimeMills = System.currentTimeMillis();
        }
        File dirFile = new File(StoragePaths.getVideoDir());
        String saveFileName = buildSaveFileName(file.getName());
        if (!dirFile.exists()) {
            // mkdir creates only the last directory level; if the directory still cannot be
            // written, opening the stream throws and the method returns null.
            dirFile.mkdir();
        }
        File destImgFile = new File(dirFile, saveFileName);
        FileOutputStream imageOutStream = null;
        try {
            imageOutStream = new FileOutputStream(destImgFile);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, imageOutStream); // 100-best quality
            imageOutStream.flush();
            // The bitmap is recycled right after compressing, so it must not be used again.
            bmp.recycle();

            // 更新图片拍照时间到exif
            ExifInterface exifInterface = new ExifInterface(destImgFile.getAbsolutePath());
            // EXIF is edited only after the JPEG is complete, since ExifInterface rewrites an
            // existing file.
            exifInterface.setAttribute(ExifInterface.TAG_DATETIME, TimelineDateUtil.formatDateTimeColon(takenTimeMills));
            exifInterface.saveAttributes();
            imageInfo = new ImageInfo();
            imageInfo.path = destImgFile.getAbsolutePath();
            imageInfo.createTime = takenTimeMills - 1L;
            ImageInfoUtils.loadMetadata(imageInfo, true);
            ImageManager.getInstance().addOrUpdateImage(imageInfo);

        } catch (FileNotFoundException e) {
        } catch (IOException e) {

        } finally {
            // Closes the stream on every path, including when compressing or writing EXIF threw.
            try {
                if (imageOutStream != null) {
                    imageOutStream.close();
                }
            } catch (IOException e) {
            }
        }
        return imageInfo;
    }

    @Override
    public void onStart2() {

    }

    @Override
    public void onFinish() {

    }

    @Override
    public void onIndexChanged(int mode) {
        // Mode changes arrive from the panel; only the last value matters at save time.
        this.editMode = mode;
    }

    @Override
    public void onReset() {
        // The panel's reset callback signals that the template is ready: it enables saving and
        // hides the tip shown in onCreate.
        templateLoaded = true;
        dismissLoading();
    }

    @Override
    public void onItemUpdated(DrawItem item, int mode) {
        this.editMode = mode;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_back:
                if (isActivityAlive()) {
                    getActivity().finish();
                }
                break;
            case R.id.edit_save:
                // Until onReset has run, save only shows a tip.
                if (!templateLoaded) {
                    ToastUtils.showBottomTip("模板未下载完成!", ToastUtils.TipType.TYPE_ORANGE);
                    return;
                }
                saveTemplate();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shown before the view exists; it is dismissed by onReset or after a save attempt.
        showLoading("正在加载模板...");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_photo_template_edit, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the panel's resources and clears the image path set in loadArguments;
        // templatePanelView must have been assigned by initViews.
        templatePanelView.recycle();
        BuilderCache.getInstance().release();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back finishes the activity and is reported as handled, so the default back handling
            // does not run.
            case KeyEvent.KEYCODE_BACK:
                if (isActivityAlive()) {
                    getActivity().finish();
                }
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }
}
