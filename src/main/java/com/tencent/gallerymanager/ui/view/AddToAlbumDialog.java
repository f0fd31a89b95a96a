/*
 * Bottom dialog that lists cloud albums so a set of selected images can be added to one, or to a
 * newly created album. A Builder fills the fields before showing. initView, run from the base
 * dialog's onCreate, wires the views, caps the list at four rows and attaches the adapter; it then
 * cancels on an empty selection, or registers for events and reloads albums. Reload results are
 * filtered and posted to the main thread, and image events trigger reloads or single-album
 * updates. Picking an album notifies the select callback, hands the add to AddToAlbumHelper and
 * cancels. Cancelling unregisters from the bus and drops queued updates.
 */
package com.tencent.gallerymanager.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.clouddata.bean.CloudAlbum;
import com.tencent.gallerymanager.cloud.album.AlbumListLoader;
import com.tencent.gallerymanager.event2.ImageEvent;
import com.tencent.gallerymanager.feedsalbum.bean.ShareAlbum;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.privacy.sync.CloudImageManager;
import com.tencent.gallerymanager.ui.adapter.CloudAlbumAdapter;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.main.addtoalbum.AddToAlbumHelper;
import com.tencent.gallerymanager.ui.main.cloudspace.classify.CloudPhotoClassifyItem;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AddToAlbumDialog extends BaseBottomDialog implements View.OnClickListener {
    private static final String TAG = AddToAlbumDialog.class.getSimpleName();
    /**
     * The add type is passed on to AddToAlbumHelper and chooses which report items are sent.
     */
    public static final int ADD_TYPE_LOCAL = 0;
    public static final int ADD_TYPE_CLOUD = 1;
    /**
     * Number of rows the list may show before it must scroll; it feeds the height cap in
     * setMeasuredDimension.
     */
    private static final int MAX_SHOW_ITEM = 4;

    private Activity mActivity;
    private TextView mTextViewCancel;
    private TextView mTextViewNewAlbum;
    private ImageView mImageViewNewAlbum;
    private View mViewCreateAlbum;
    private View mDivider;
    private RecyclerView mRecyclerView;

    /**
     * Images to add; a null or empty list makes initView cancel the dialog at once.
     */
    private ArrayList<AbsImageInfo> mSelectList;
    private int mAddType = ADD_TYPE_LOCAL;
    /**
     * Adds extra report items only when the add type is ADD_TYPE_CLOUD.
     */
    private boolean fromCloudAlbum = false;

    private ShareAlbum shareAlbum = null;

    private AddCallback mAddCallback;
    private SelectCallback mSelectCallback;

    /**
     * Set by the cancel listener; checked by the reload callback, which can arrive after the
     * dialog is gone.
     */
    private boolean isCancel = false;
    /**
     * Bound to the main looper so list updates from the reload callback run on the UI thread;
     * cleared on cancel.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private CloudAlbumAdapter mAdapter;

    /**
     * Name of the album whose id matches the selection's common album id; that album is left out
     * of the list and its name goes to the create-album dialog.
     */
    private String mSelfAlbumName;

    private ViewClickCallback mRecyclerItemClickListener = new ViewClickCallback() {

        @Override
        public void onItemClick(View view, int pos) {
            if (mAdapter == null) {
                return;
            }
            // A position with no item or no album is ignored, without reports or callbacks.
            CloudPhotoClassifyItem classifyItem = mAdapter.getAlbumItem(pos);
            CloudAlbum cloudAlbum = classifyItem == null ? null : classifyItem.albumItem;
            if (cloudAlbum == null) {
                return;
            }
            if (mAddType == ADD_TYPE_LOCAL) {
                ReportFacade.addItem(84755);
            } else if (mAddType == ADD_TYPE_CLOUD) {
                ReportFacade.addItem(84762);
                if (fromCloudAlbum) {
                    ReportFacade.addItem(84769);
                }
            }
            if (mSelectCallback != null) {
                mSelectCallback.onAlbumSelected(cloudAlbum, mSelectList, mAddType);
            }
            // The dialog cancels right after handing off the add; its outcome arrives later
            // through mAddCallback.
            AddToAlbumHelper.addToCloudAlbum((FragmentActivity) mActivity, cloudAlbum, mSelectList, mAddType, shareAlbum, mAddCallback);
            cancel();
        }
    };

    @Override
    protected int getContentViewId() {
        return R.layout.dialog_add_to_album;
    }

    /**
     * Private, so instances come only from Builder.
     */
    private AddToAlbumDialog(Context context) {
        super(context);
    }

    /**
     * Writes straight into the dialog's fields; they must be set before show, because initView
     * reads them during onCreate.
     */
    public static class Builder {
        private AddToAlbumDialog dialog;

        public Builder(Activity context) {
            dialog = new AddToAlbumDialog(context);
            dialog.mActivity = context;
        }

        public Builder setSelectList(ArrayList<AbsImageInfo> list) {
            dialog.mSelectList = list;
            return this;
        }

        public Builder setSelectCallback(SelectCallback callback) {
            dialog.mSelectCallback = callback;
            return this;
        }

        public Builder setAddCallback(AddCallback callback) {
            dialog.mAddCallback = callback;
            return this;
        }

        public Builder setAddType(int addType) {
            dialog.mAddType = addType;
            return this;
        }

        public Builder setFromCloudAlbum(boolean fromCloudAlbum) {
            dialog.fromCloudAlbum = fromCloudAlbum;
            return this;
        }

        public Builder setShareAlbum(ShareAlbum shareAlbum) {
            dialog.shareAlbum = shareAlbum;
            return this;
        }

        public AddToAlbumDialog build() {
            return dialog;
        }
    }

    @Override
    protected void initView() {
        setOnCancelListener(onCancelListener);
        setOnShowListener(onShowListener);

        mTextViewCancel = findViewById(R.id.tv_add_to_canel);
        mTextViewCancel.setOnClickListener(this);
        mViewCreateAlbum = findViewById(R.id.layout_create_album);
        mViewCreateAlbum.setOnClickListener(this);
        mTextViewNewAlbum = findViewById(R.id.tv_album_name);
        mImageViewNewAlbum = findViewById(R.id.img_album);
        mTextViewNewAlbum.setText(R.string.add_photo_to_cloud_new_album);
        int padding = getContext().getResources().getDimensionPixelSize(R.dimen.add_to_img_padding);
        mImageViewNewAlbum.setPadding(padding, padding, padding, padding);
        mImageViewNewAlbum.setBackground(getContext().getDrawable(R.drawable.btn_add_corner_shape));
        mImageViewNewAlbum.setImageResource(R.mipmap.icon_add_album);
        mDivider = findViewById(R.id.add_divider);
        mRecyclerView = findViewById(R.id.recycleview_album);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false) {

            @Override
            public void onItemsChanged(@NonNull RecyclerView recyclerView) {
                super.onItemsChanged(recyclerView);
            }

            @Override
            public void onLayoutCompleted(RecyclerView.State state) {
                super.onLayoutCompleted(state);
                if (mDivider != null) {
                    if (getChildCount() > 0) {
                        mDivider.setVisibility(View.VISIBLE);
                    } else {
                        mDivider.setVisibility(View.INVISIBLE);
                    }
                }
            }

            @Override
            public void setMeasuredDimension(int widthSize, int heightSize) {
                // Cap is the item height times four; with a 50 px item height it is 200 px.
                int height = (int) (getContext().getResources().getDimension(R.dimen.add_to_item_height) * MAX_SHOW_ITEM);
                if (heightSize > height) {
                    heightSize = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST);
                }
                super.setMeasuredDimension(widthSize, heightSize);
            }
        };
        mRecyclerView.setLayoutManager(layoutManager);

        DividerItemDecoration itemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(new ColorDrawable(Color.parseColor("#E0E0E0")));
        mRecyclerView.addItemDecoration(itemDecoration);

        mAdapter = new CloudAlbumAdapter(getContext(), mRecyclerItemClickListener);
        mRecyclerView.setAdapter(mAdapter);
        // Cancels before registering or loading, so the cancel listener has nothing to unregister
        // and no reload is started.
        if (mSelectList == null || mSelectList.size() == 0) {
            cancel();
            return;
        }
        // Guards against a second registration, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        updateCloudAlbum();
    }

    private DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            // Marks the dialog dead before anything else, so reload callbacks that arrive
            // afterwards return early.
            isCancel = true;
            if (EventBus.getDefault().isRegistered(AddToAlbumDialog.this)) {
                EventBus.getDefault().unregister(AddToAlbumDialog.this);
            }
            // Drops list updates already posted but not yet run, so the adapter is not touched
            // after cancel.
            handler.removeCallbacksAndMessages(null);
        }
    };

    private DialogInterface.OnShowListener onShowListener = new DialogInterface.OnShowListener() {
        @Override
        public void onShow(DialogInterface dialog) {
            if (mAddType == ADD_TYPE_LOCAL) {
                ReportFacade.addItem(84754);
            } else if (mAddType == ADD_TYPE_CLOUD) {
                ReportFacade.addItem(84761);
                if (fromCloudAlbum) {
                    ReportFacade.addItem(84768);
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_create_album: {
                if (mAddType == ADD_TYPE_LOCAL) {
                    ReportFacade.addItem(84757);
                } else if (mAddType == ADD_TYPE_CLOUD) {
                    ReportFacade.addItem(84787);
                    if (fromCloudAlbum) {
                        ReportFacade.addItem(84791);
                    }
                }
                // A non-null album is reported, passed to mSelectCallback and added before the
                // dialog cancels; a null album or the runnable path only cancels.
                AddToAlbumHelper.showCreateAlbumDialog(mActivity, mSelectList, mAddType, mSelfAlbumName, mAdapter, new SelectCallback() {
                    @Override
                    public void onAlbumSelected(CloudAlbum selectCloudAlbum, ArrayList<AbsImageInfo> fileList, int addType) {
                        if (selectCloudAlbum != null) {
                            if (addType == ADD_TYPE_LOCAL) {
                                ReportFacade.addItem(84758);
                            } else if (addType == ADD_TYPE_CLOUD) {
                                ReportFacade.addItem(84788);
                                if (fromCloudAlbum) {
                                    ReportFacade.addItem(84792);
                                }
                            }
                            if (mSelectCallback != null) {
                                mSelectCallback.onAlbumSelected(selectCloudAlbum, fileList, addType);
                            }
                            AddToAlbumHelper.addToCloudAlbum((FragmentActivity) mActivity, selectCloudAlbum, mSelectList, mAddType, shareAlbum, mAddCallback);
                        }
                        cancel();
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        cancel();
                    }
                });
                break;
            }
            case R.id.tv_add_to_canel: {
                cancel();
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ImageEvent event) {
        // Event 25 with retCode 0 carries a CloudAlbum in data; 13, 14 and 23 always reload; 22
        // and 24 reload only when retCode is 0; other ids are ignored.
        switch (event.eventId) {
            case 25:
                if (event.retCode == 0) {
                    CloudAlbum cloudAlbum = (CloudAlbum) event.data;
                    if (cloudAlbum != null) {
                        updateCreateAlbumEvent(cloudAlbum);
                    }
                }
                break;
            case 13:
            case 14:
            case 23:
                updateCloudAlbum();
                break;
            case 22:
            case 24:
                if (event.retCode == 0) {
                    updateCloudAlbum();
                }
                break;
            default:
                break;
        }
    }

    private void updateCreateAlbumEvent(CloudAlbum cloudAlbum) {
        if (cloudAlbum == null) {
            return;
        }
        // An album the adapter already holds is updated in place and its row refreshed. A new one
        // is added at the top only if its type is 0, matching the reload filter.
        CloudAlbum localAlbumItem = mAdapter.findAlbum(cloudAlbum);
        if (localAlbumItem != null) {
            localAlbumItem.copyFromAlbum(cloudAlbum);
            int index = mAdapter.indexOfAlbum(cloudAlbum);
            if (index >= 0) {
                mAdapter.notifyItemChanged(index);
            }
        } else if (cloudAlbum.getAlbumType() == 0) {
            mAdapter.insertAlbum(new CloudPhotoClassifyItem(14, cloudAlbum), 0);
        }
    }


    public void updateCloudAlbum() {
        // The reload result can arrive on any thread, so filtering and adapter work are posted to
        // the main-looper handler.
        CloudImageManager.getInstance().reloadAlbums(new AlbumListLoader.AlbumListCallback() {
            @Override
            public void onResult(int result, final ArrayList<CloudAlbum> cloudAlbums) {
                // Checking isCancel here covers results after cancel; results posted before cancel
                // are removed by removeCallbacksAndMessages.
                if (isCancel || cloudAlbums == null) {
                    return;
                }
                // Computed before posting; -1 means no common album, and then nothing is hidden
                // for this reason.
                final int commonAlbumId = AddToAlbumHelper.getCommonAlbumId(mSelectList);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ArrayList<CloudPhotoClassifyItem> itemList = new ArrayList<>();
                        for (CloudAlbum cloudAlbum : cloudAlbums) {
                            //非 0 类型相册及占位相册不显示
                            if (cloudAlbum.getAlbumType() != 0 || AddToAlbumHelper.isPlaceholderAlbum(cloudAlbum)) {
                                continue;
                            }
                            //内容为空的相册仅在上传状态为 1 时显示
                            if (cloudAlbum.getPhotoCount() <= 0 && cloudAlbum.getUploadState() != 1) {
                                continue;
                            }
                            // Changes the name on the CloudAlbum object itself, so the localized
                            // default name is what the list and mSelfAlbumName get.
                            if ("photo".equals(cloudAlbum.getAlbumName())) {
                                cloudAlbum.setAlbumName(getContext().getResources().getString(R.string.add_photo_to_cloud_default_name));
                            }
                            // The album matching the common id is hidden and only its name is
                            // kept; if several match, the last one's name wins.
                            if (commonAlbumId != -1 && cloudAlbum.getAlbumId() == commonAlbumId) {
                                mSelfAlbumName = cloudAlbum.getAlbumName();
                                continue;
                            }
                            itemList.add(new CloudPhotoClassifyItem(14, cloudAlbum));
                        }
                        // Replaces the whole list and refreshes every row, rather than diffing
                        // against earlier results.
                        mAdapter.setAlbums(itemList);
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    public interface SelectCallback {
        /**
         * Called with the chosen album before the add begins.
         */
        void onAlbumSelected(CloudAlbum cloudAlbumID, ArrayList<AbsImageInfo> selectList, int addType);
    }

    public interface AddCallback {
        void onAlbumChosen(CloudAlbum cloudAlbum, ArrayList<AbsImageInfo> selectList, int addType);

        void onAddResult(CloudAlbum cloudAlbum, int imageSize, int successSize, int failSize);
    }

}
