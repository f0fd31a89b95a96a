/*
 * Screen for composing a community post from text and images and publishing it. launch packs
 * topic, topic text, content and paths into the intent and keeps the caller's callback in a static
 * field. onCreate runs parseIntent, initViews and observeAdapterData in that order: the views read
 * editData, the span lookup calls the view model, and the observer needs the adapter. Each list
 * the view model emits fills a three-column grid and is copied back into editData. Saving drops
 * missing files and hands editData to CommunityPublisher, and the callback gets at most one result
 * per launch.
 */
package com.tencent.gallerymanager.drabelor.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import common.feed.list.FeedAdapter;
import common.feed.list.FeedListItem;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.business.babyalbum.ui.babyface.ItemClickListener;
import com.tencent.gallerymanager.community.edit.CommunityEditViewModel;
import com.tencent.gallerymanager.community.edit.CommunityPublisher;
import com.tencent.gallerymanager.community.model.PublishData;
import com.tencent.gallerymanager.drag.DragDeleteHelper;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity;
import com.tencent.gallerymanager.ui.dialog.Base.DialogParams;
import com.tencent.gallerymanager.ui.dialog.ButtonDialog.TwoBtnBottomDialog;
import com.tencent.gallerymanager.ui.main.cloudalbum.share.addnew.AddItem;
import com.tencent.gallerymanager.ui.main.cloudalbum.share.addnew.AddPhotoAdapter;
import com.tencent.gallerymanager.ui.main.cloudalbum.share.addnew.AddNewImageBinder;
import com.tencent.gallerymanager.ui.main.cloudalbum.share.addnew.FeedImageBean;
import com.tencent.gallerymanager.ui.main.cloudalbum.share.addnew.FeedTextAdapter;
import com.tencent.gallerymanager.ui.main.cloudalbum.share.addnew.FeedTextBean;
import com.tencent.gallerymanager.ui.main.selectphoto.SelectPhotoManager;
import com.tencent.gallerymanager.ui.main.selectphoto.listener.SelectListener;
import com.tencent.gallerymanager.util.LinkText;
import com.tencent.gallerymanager.util.ResourceUtils;
import com.tencent.gallerymanager.util.TextLinkUtil;
import com.tencent.gallerymanager.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kotlin.Unit;

public class CommunitEditActivity extends BaseFragmentTintBarActivity implements View.OnClickListener {
    /**
     * Static so it survives from launch into the new activity. A second launch replaces it, and it
     * is cleared after firing so onDestroy does not report again.
     */
    private static PublishCallback publishCallback;
    private FeedAdapter adapter;
    private PublishData editData;
    private CommunityEditViewModel presenter;
    private CommunityPublisher router;
    private TextView saveView;
    /**
     * Set in onCreate and used in onDestroy to report how long the screen was open, in
     * milliseconds.
     */
    private long startTime;
    private String topic;
    private TextView topicDescView;
    private String content;
    private List<String> paths;

    public interface PublishCallback {
        void onResult(int result, String json);
    }

    public CommunitEditActivity() {
        this.startTime = 0L;
    }

    private void setupAgreementText(TextView agreementTextView) {
        String string = this.getString(R.string.community_publish_order);
        String string2 = this.getString(R.string.community_convention);
        // The first text has no target; the second carries a target and two numeric ids passed
        // straight through to TextLinkUtil.
        TextLinkUtil.setLinkTexts(agreementTextView, new LinkText(string), new LinkText(string2, "https://docs.example/v/community-convention", 85263, 85248));
    }

    /**
     * An empty topic, topic text or content, or a null or empty path list, is left out of the
     * intent. parseIntent's hasExtra checks then skip it, and editData keeps its defaults.
     */
    public static void launch(Context context, String topic, String topicStr, String content, ArrayList<String> paths, PublishCallback callback) {
        Intent intent;
        intent = new Intent(context, CommunitEditActivity.class);
        if (!TextUtils.isEmpty(topic)) {
            intent.putExtra("topic", topic);
        }
        if (!TextUtils.isEmpty(topicStr)) {
            intent.putExtra("topic_str", topicStr);
        }
        if (!TextUtils.isEmpty(content)) {
            intent.putExtra("content", content);
        }
        if (paths != null && !paths.isEmpty()) {
            intent.putExtra("paths", paths);
        }
        // Stored before the activity starts, so the new instance can reach it from publish and
        // onDestroy.
        publishCallback = callback;
        context.startActivity(intent);
    }

    private void publish() {
        // If any attached file has vanished, the list is pruned and a toast shown instead of
        // publishing; pressing save again then publishes the remaining images.
        ArrayList<AbsImageInfo> editDataList = this.presenter.getImages();
        if (this.removeMissingImages(editDataList)) {
            ToastUtil.show("\u6709\u56fe\u7247\u88ab\u5220\u9664\u6216\u8005\u4e0d\u5b58\u5728\uff01", ToastUtil.TipType.TYPE_ORANGE);
            return;
        }
        PublishData editData = this.editData;
        editData.images = editDataList;
        this.router.publish(editData, new CommunityPublisher.PublishListener() {
            @Override
            public void onCancelled() {
                ToastUtil.show("\u53d6\u6d88\u53d1\u5e03\u6210\u529f", ToastUtil.TipType.TYPE_GREEN);
            }

            @Override
            public void onFinished(int code, String json) {
                // Only a zero code with a body other than null or "{}" counts as success. "{}" is
                // the same body onDestroy sends when nothing was delivered, and on any other
                // outcome the screen stays open.
                if (code == 0 && json != null && !json.equals("{}")) {
                    if (publishCallback != null) {
                        publishCallback.onResult(code, json);
                        publishCallback = null;
                    }
                    finish();
                }
            }

            // Failure and progress are ignored, so a failed publish leaves the screen as it was.
            @Override
            public void onFailed(int code) {
            }

            @Override
            public void onProgress(int current, int total) {
            }
        });
    }

    private void showExitDialog() {
        DialogParams params = new DialogParams(this);
        // Not cancelable, so the dialog closes only through its confirm or cancel buttons.
        params.cancelable = false;
        params.title = ResourceUtils.getString(R.string.community_exit_title);
        params.message = ResourceUtils.getString(R.string.community_exit_msg);
        params.positiveText = ResourceUtils.getString(R.string.confirm);
        params.positiveListener = (dialogInterface, which) -> this.onExitConfirmed(dialogInterface, which);
        params.negativeText = ResourceUtils.getString(R.string.cancel);
        params.negativeListener = (dialogInterface, which) -> dialogInterface.dismiss();
        new TwoBtnBottomDialog(this, params).show();
    }

    /**
     * Keeps entries that are non-null and whose non-empty path points at an existing file. For
     * three images with one deleted file, two survive and the sizes differ. editData and the view
     * model then get the two, and true is returned. A null or empty list, or one with nothing
     * removed, returns false and changes nothing.
     */
    private boolean removeMissingImages(ArrayList<AbsImageInfo> editDataList) {
        if (editDataList != null && !editDataList.isEmpty()) {
            ArrayList<AbsImageInfo> validImages = new ArrayList<>();
            for (AbsImageInfo info : editDataList) {
                if (info != null) {
                    if (!TextUtils.isEmpty(info.path) && new File(info.path).exists()) {
                        validImages.add(info);
                    }
                }
            }
            if (editDataList.size() != validImages.size()) {
                this.editData.images = new ArrayList<>(validImages);
                this.presenter.setImages(this.editData.images);
                this.presenter.loadItems();
                return true;
            }
        }
        return false;
    }

    private void updateSaveButton() {
        // Save is enabled when the text is non-empty or at least one image is attached;
        // onBackPressed also reads this state to decide whether to ask before leaving.
        boolean flag = false;
        if (this.saveView != null) {
            PublishData checkEditData = this.editData;
            if (checkEditData != null) {
                if (!TextUtils.isEmpty(checkEditData.content)) {
                    flag = true;
                } else if (checkEditData.images != null && !this.editData.images.isEmpty()) {
                    flag = true;
                }
            }
        }
        this.saveView.setEnabled(flag);
    }

    private void openPhotoPicker() {
        // The loading dialog is dismissed on cancel and on confirm, not when the limit is reached.
        this.showLoading("\u6570\u636e\u51c6\u5907\u4e2d\u2026");
        int maxCount = this.presenter.getMaxImageCount();
        SelectPhotoManager selectPhoto = SelectPhotoManager.create().setShowVideo(false).setShowImages(true).setMultiSelect(true).setShowPreview(true).setShowCloud(false).setOriginalUpload(true).setShowEdit(false).setShowCamera(false).setConfirmText("\u786e\u8ba4\u9009\u62e9").setMaxCount(maxCount);
        // The picker's static selectedImages set is seeded with the images already attached.
        Set<AbsImageInfo> selectSet = SelectPhotoManager.selectedImages;
        if (selectSet != null) {
            selectSet.addAll(this.presenter.getImages());
        }
        selectPhoto.start(this, new SelectListener() {
            @Override
            public void onLimitReached(Activity context) {
                super.onLimitReached(context);
                ToastUtil.show("\u6700\u591a\u53ea\u80fd\u9009\u62e9" + maxCount + "\u9879\u54e6", ToastUtil.TipType.TYPE_ORANGE);
            }

            @Override
            public void onCancel() {
                super.onCancel();
                CommunitEditActivity.this.dismissLoadingDialog();
            }

            // The confirmed list replaces the attached images rather than adding to them, then the
            // view model reloads. A null list leaves the images unchanged, though the loading
            // dialog is still dismissed.
            @Override
            public void onConfirm(FragmentActivity activity, List<AbsImageInfo> photoInfos) {
                String path;
                ReportFacade.report(85264);
                CommunitEditActivity.this.dismissLoadingDialog();
                if (photoInfos != null) {
                    for (Object photoInfo : photoInfos) {
                        AbsImageInfo absImageInfo = (AbsImageInfo) photoInfo;
                        path = "selectList path=" + absImageInfo.path;
                    }
                    CommunitEditActivity.this.editData.images = new ArrayList<>(photoInfos);
                    CommunitEditActivity.this.presenter.setImages(CommunitEditActivity.this.editData.images);
                    CommunitEditActivity.this.presenter.loadItems();
                }
            }
        });
        ReportFacade.report(85247);
    }

    private void observeAdapterData() {
        CommunityEditViewModel presenter = this.presenter;
        if (presenter != null) {
            // Each emission replaces the adapter contents with a full refresh, copies the view
            // model's images into editData and recomputes the save button.
            presenter.loadItems().observe(this, new Observer<List<FeedListItem>>() {
                @Override
                public void onChanged(List<FeedListItem> integrityBeanList) {
                    if (CommunitEditActivity.this.adapter != null) {
                        CommunitEditActivity.this.adapter.setItems(integrityBeanList);
                        CommunitEditActivity.this.adapter.notifyDataSetChanged();
                        CommunitEditActivity.this.editData.images = CommunitEditActivity.this.presenter.getImages();
                        CommunitEditActivity.this.updateSaveButton();
                    }
                }
            });
        }
    }

    private void parseIntent() {
        // The post data, view model and publisher are created even without an intent, so later
        // code uses them without null checks.
        this.editData = new PublishData();
        this.presenter = new CommunityEditViewModel(this.getApplication());
        this.router = new CommunityPublisher(this);
        Intent intent = this.getIntent();
        if (intent != null) {
            String topicStr;
            if (intent.hasExtra("topic")) {
                this.topic = intent.getStringExtra("topic");
                this.editData.topic = this.topic;
            }
            if (intent.hasExtra("topic_str")) {
                topicStr = intent.getStringExtra("topic_str");
                if (!TextUtils.isEmpty(topicStr)) {
                    this.editData.topicText = topicStr;
                }
            }
            if (intent.hasExtra("content")) {
                this.content = intent.getStringExtra("content");
                this.editData.content = this.content;
                this.presenter.setContent(this.content);
            }
            if (intent.hasExtra("paths")) {
                // Images are read back from editData after setPaths and handed to the view model
                // only when there is at least one.
                this.paths = intent.getStringArrayListExtra("paths");
                this.editData.setPaths(this.paths);
                ArrayList<AbsImageInfo> integrityList = this.editData.images;
                if (integrityList != null && !integrityList.isEmpty()) {
                    this.presenter.setImages(this.editData.images);
                }
            }
        }
    }

    private void initViews() {
        View backIcon = this.findViewById(R.id.ivBack);
        backIcon.setOnClickListener(this);
        this.saveView = this.findViewById(R.id.tvSave);
        this.topicDescView = this.findViewById(R.id.topic_desc);
        PublishData checkEditData = this.editData;
        if (checkEditData != null && !TextUtils.isEmpty(checkEditData.topicText)) {
            this.topicDescView.setVisibility(View.VISIBLE);
            this.topicDescView.setText(this.editData.topicText);
        } else {
            this.topicDescView.setVisibility(View.GONE);
        }
        this.saveView.setOnClickListener(this);
        RecyclerView recyclerView = this.findViewById(R.id.rvContent);
        TextView textview3 = this.findViewById(R.id.textView3);
        this.setupAgreementText(textview3);

        // Three columns; the view model decides per position how many columns an item spans.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return CommunitEditActivity.this.presenter.getSpanSize(position);
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        this.adapter = new FeedAdapter();
        recyclerView.setAdapter(this.adapter);
        DragDeleteHelper.DragDeleteHost dragCallback = new DragDeleteHelper.DragDeleteHost() {
            @Override
            public void onItemDeleted(int position) {
                CommunitEditActivity.this.presenter.removeItem(position);
            }

            @NonNull
            @Override
            public List<Integer> getFixedPositions() {
                // Position 0 is always fixed, and so is the last position when it holds an
                // AddItem; fixed positions are reported to the drag-delete helper.
                List<Integer> skipPositions = new ArrayList<>();
                skipPositions.add(0);
                if (CommunitEditActivity.this.adapter.getItems().get(CommunitEditActivity.this.adapter.getItems().size() - 1) instanceof AddItem) {
                    skipPositions.add(CommunitEditActivity.this.adapter.getItems().size() - 1);
                }
                return skipPositions;
            }

            @Override
            public void setDragging(boolean status) {
                CommunitEditActivity.this.presenter.setDragging(status);
            }

            @Override
            public void onItemMoved(int position1, int position2) {
                CommunitEditActivity.this.presenter.moveItem(position1, position2);
            }

            @NonNull
            @Override
            public List<FeedListItem> getItems() {
                return CommunitEditActivity.this.adapter.getItems();
            }
        };
        DragDeleteHelper.attachDragDelete(this, recyclerView, dragCallback);
        FeedTextAdapter headerBinder = new FeedTextAdapter();
        // View type ids 0, 1 and 2 map text, image and add items to their binders.
        this.adapter.register(FeedTextBean.class, headerBinder, 0);
        AddNewImageBinder addNewItemBinder = new AddNewImageBinder();
        this.adapter.register(FeedImageBean.class, addNewItemBinder, 1);
        AddPhotoAdapter addNewFooterBinder = new AddPhotoAdapter();
        this.adapter.register(AddItem.class, addNewFooterBinder, 2);
        // Text input is capped at 1000 characters, and each change goes through onContentChanged;
        // the add item opens the picker through onPickPhotosRequested.
        headerBinder.setMaxLength(1000);
        headerBinder.setTextChangedListener(chars -> this.onContentChanged(chars));
        addNewFooterBinder.setClickAction(() -> this.onPickPhotosRequested());
        addNewItemBinder.setOnItemClickListener(new ItemClickListener<FeedImageBean>() {
            @Override
            public void onItemClick(View view, int position, FeedImageBean addItem) {
                // Clicks are ignored while a drag is in progress, here and in the delete handler
                // below.
                if (CommunitEditActivity.this.presenter.isDragging()) {
                    return;
                }
                CommunitEditActivity.this.presenter.previewImage(CommunitEditActivity.this, addItem);
            }
        });
        addNewItemBinder.setOnDeleteClickListener(new ItemClickListener<FeedImageBean>() {
            @Override
            public void onItemClick(View view, int position, FeedImageBean addItem) {
                if (CommunitEditActivity.this.presenter.isDragging()) {
                    return;
                }
                ReportFacade.report(85262);
                // Unlike the drag-delete path in onItemDeleted, the delete button also calls
                // loadItems after removing the item.
                CommunitEditActivity.this.presenter.removeItem(position);
                CommunitEditActivity.this.presenter.loadItems();
            }
        });
    }

    /**
     * Dismisses the dialog before finishing the activity.
     */
    private void onExitConfirmed(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
        this.finish();
    }

    /**
     * Keeps editData and the view model in step with the text field, then refreshes the save
     * button; the null return is the lambda's Unit result.
     */
    private Unit onContentChanged(CharSequence chars) {
        if (this.editData != null) {
            this.editData.content = chars.toString();
        }
        this.presenter.setContent(chars);
        this.updateSaveButton();
        return null;
    }

    private Unit onPickPhotosRequested() {
        ReportFacade.report(85261);
        this.openPhotoPicker();
        return null;
    }

    @Override
    public void onBackPressed() {
        // An enabled save button means there is text or an image, so the user is asked to confirm
        // before the screen closes.
        if (this.saveView != null && this.saveView.isEnabled()) {
            this.showExitDialog();
        } else {
            super.onBackPressed();
        }
        String tag = CommunityPublisher.TAG;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        int id = view.getId();
        // The back icon goes through onBackPressed, so the same exit check applies.
        if (id == R.id.ivBack) {
            this.onBackPressed();
        } else if (id == R.id.tvSave) {
            ReportFacade.report(85259);
            this.publish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Timing starts here, so the figure reported in onDestroy covers the whole visible
        // lifetime of this instance.
        this.startTime = System.currentTimeMillis();
        ReportFacade.report(85246);
        this.setContentView(R.layout.activity_community_edit);
        this.parseIntent();
        this.initViews();
        this.observeAdapterData();
        this.updateSaveButton();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Reports the time open in milliseconds as a string and releases the publisher. If no
        // success was delivered, the waiting callback gets -1 with "{}".
        ReportFacade.reportValue(85255, "" + (System.currentTimeMillis() - this.startTime));
        this.router.release();
        if (publishCallback != null) {
            publishCallback.onResult(-1, "{}");
            publishCallback = null;
        }
    }
}
