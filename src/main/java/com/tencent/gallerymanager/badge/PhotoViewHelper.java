package com.tencent.gallerymanager.badge;

import android.os.Message;
import android.view.View;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity;
import com.tencent.gallerymanager.ui.main.moment.model.TemplateConfigItem;
import com.tencent.gallerymanager.ui.main.moment.template.TemplateSquareCache;
import com.tencent.gallerymanager.ui.main.story.moment.MomentResourceManager;
import com.tencent.gallerymanager.ui.main.story.moment.bean.MomentMessageListener;
import com.tencent.gallerymanager.util.ToastUtils;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Gets a moment template ready before a story opens from the photo screens (MoreMenuHandler). A
 * template that still has to be downloaded is fetched behind the loading dialog first. The
 * callback gets a result code (getSuccessCode() once the template is ready) and the template id,
 * on the UI thread of the anchor view.
 */
public class PhotoViewHelper {

    private static final int CODE_SUCCESS = 0;
    private static final int CODE_FAILED = -1;

    private final View anchorView;

    public PhotoViewHelper(View anchorView) {
        this.anchorView = anchorView;
    }

    public static int getSuccessCode() {
        return CODE_SUCCESS;
    }

    /**
     * isTransferring: the template is not on the device yet. A failed download shows the
     * network tip and answers CODE_FAILED.
     */
    public void prepareTemplate(final BaseFragmentTintBarActivity activity, ArrayList<Integer> tagIds, final int templateId,
                                boolean isTransferring, final Function2<Integer, Integer, Unit> callback) {
        if (!isTransferring) {
            callback.invoke(CODE_SUCCESS, templateId);
            return;
        }
        TemplateConfigItem item = TemplateSquareCache.getInstance().getTemplateById(templateId);
        if (item == null) {
            callback.invoke(CODE_FAILED, templateId);
            return;
        }
        // Posted like the answers below, so the dialog shows before they dismiss it.
        anchorView.post(() -> activity.showLoading(activity.getString(R.string.loading)));
        MomentResourceManager.getInstance().downloadTemplateAsync(item, new MomentMessageListener() {
            @Override
            public void onFailed(Message msg) {
                // onFailed is the download's failure callback.
                anchorView.post(() -> {
                    activity.dismissLoadingDialog();
                    ToastUtils.showBottomTip(activity.getString(R.string.moment_download_error_check_net),
                            ToastUtils.TipType.TYPE_ORANGE);
                    callback.invoke(CODE_FAILED, templateId);
                });
            }

            @Override
            public void onSucceeded(Message msg) {
                anchorView.post(() -> {
                    activity.dismissLoadingDialog();
                    callback.invoke(CODE_SUCCESS, templateId);
                });
            }
        });
    }
}
