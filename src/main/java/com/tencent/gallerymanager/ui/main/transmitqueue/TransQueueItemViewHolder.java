/*
 * Fills one row of the transfer queue list: a thumbnail, a file name, a status line and a progress
 * button. bind reads the item's status code and hands the item to one of five binders. Four of
 * them read the upload record and one reads the download record. Each binder maps the record's
 * state number to the status text, its colour, and the button's visibility, progress and running
 * flag. Because the same holder is reused for other rows, every known state sets all of these
 * again. Clicks on the row and on the button, and long presses on the row, are all sent to the
 * holder itself, and the callbacks are passed on to the base class.
 */
package com.tencent.gallerymanager.ui.main.transmitqueue;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.transmitcore.TransmitServiceManager;
import com.tencent.gallerymanager.transmitcore.object.DownloadPhotoInfo;
import com.tencent.gallerymanager.transmitcore.object.UploadPhotoInfo;
import com.tencent.gallerymanager.ui.adapter.OptionType;
import com.tencent.gallerymanager.ui.adapter.counter.SelectionMatcher;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.callback.ViewLongClickCallback;
import com.tencent.gallerymanager.ui.holder.BaseViewHolder;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.util.FileSizeUtil;
import com.tencent.gallerymanager.util.FileUtils;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.TimelineDateUtil;

public class TransQueueItemViewHolder extends BaseViewHolder<TransQueueItem> {

    private ImageView iconView;
    /**
     * Custom button that shows the transfer percent and a running or stopped look. A finished row
     * hides it; every other known state shows it again and sets both its progress and its running
     * flag.
     */
    private TransQueueHandleButton handleButton;
    private TextView infoView;
    private TextView nameView;


    public TransQueueItemViewHolder(View itemView, ViewClickCallback viewClickCallback, ViewLongClickCallback viewLongClickCallback) {
        super(itemView, viewClickCallback, viewLongClickCallback);

        iconView = itemView.findViewById(R.id.iv_trans_queue_image);
        handleButton = itemView.findViewById(R.id.tqhb_button);
        nameView = itemView.findViewById(R.id.tv_trans_queue_name);
        infoView = itemView.findViewById(R.id.tv_trans_queue_info);

        // The button, the row and the row's long press all report to this one holder. The single
        // click listener therefore receives clicks from two different views.
        handleButton.setOnClickListener(this);
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
    }

    /**
     * A null item changes nothing. A status code outside 16 to 20 only clears the status line's
     * icon, so the name, text and thumbnail from the previous binding stay on screen. Code 17 goes
     * to the download binder; the other four codes go to binders that read uploadInfo.
     */
    public void bind(TransQueueItem data, GlideImageLoader<TransQueueItem> imageLoader, boolean isActivated, OptionType optionType, SelectionMatcher selection) {
        if (data != null) {
            // 16 上传, 18 隐私相册, 17 下载, 19 中转站, 20 共享相册
            int statusCode = data.getStatusCode();
            // The download binder can put a flash icon at the left of the status line. Clearing it
            // here stops a reused row from carrying that icon into an upload, privacy, transfer or
            // share row.
            infoView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            if (statusCode == 16) {
                bindUpload(data, imageLoader);
            } else if (statusCode == 18) {
                bindPrivacy(data, imageLoader);
            } else if (statusCode == 17) {
                bindDownload(data, imageLoader);
            } else if (statusCode == 19) {
                bindTransferStation(data, imageLoader);
            } else if (statusCode == 20) {
                bindShareAlbum(data, imageLoader);
            }
        }
    }

    /**
     * Upload rows read their state from uploadState and their error code from errorCode. States 0
     * to 4 each set the text, the colour and the button. Any other state leaves those three as
     * they were. isBackedUp picks the automatic-backup wording in every state except the
     * login-expired error.
     */
    void bindUpload(TransQueueItem data, GlideImageLoader<TransQueueItem> imageLoader) {
        // With no upload record, nothing in the row is rebound, including the thumbnail.
        UploadPhotoInfo info = data.uploadInfo;
        if (info != null) {
            int state = info.uploadState;
            int errorCode = info.errorCode;
            // The name is replaced only when a path exists. An empty path leaves whatever name the
            // reused row showed before.
            if (!TextUtils.isEmpty(info.path)) {
                String photoName = FileUtils.getFileName(info.path);
                nameView.setText(photoName);
            }
            // Read once and passed to the button in every state except finished, where the button
            // is hidden instead.
            int percent = data.getUploadPercent();
            if (state == 2) {
                //已完成
                if (info.isBackedUp) {
                    // For a finished upload, the date from finishTime is placed before the label.
                    infoView.setText(TimelineDateUtil.formatDateDash(((UploadPhotoInfo) info).finishTime)
                            + infoView.getContext().getString(R.string.transmit_uploaded_auto));
                } else {
                    infoView.setText(TimelineDateUtil.formatDateDash(((UploadPhotoInfo) info).finishTime)
                            + infoView.getContext().getString(R.string.transmit_uploaded));
                }
                infoView.setTextColor(GalleryActionUtils.getColorCompat(R.color.standard_font_sub_color));
                // INVISIBLE keeps the button's space in the layout, so a finished row lines up
                // with the active rows around it.
                handleButton.setVisibility(View.INVISIBLE);
            } else if (state == 1) {
                //正在上传中
                int displayId = info.isBackedUp ? R.string.transmit_auto_uploading :
                        R.string.transmit_uploading;
                // Both format arguments are formatted as sizes: uploadedSize first, then size.
                infoView.setText(infoView.getContext().getString(displayId,
                        FileSizeUtil.formatSize(info.uploadedSize),
                        FileSizeUtil.formatSize(info.size)));

                infoView.setTextColor(GalleryActionUtils.getColorCompat(R.color.light_blue));
                // Must be set again here because a reused row may come from a finished item whose
                // button was hidden.
                handleButton.setVisibility(View.VISIBLE);
                handleButton.setProgress(percent);
                // Running is true both while uploading and while waiting (state 0). It is false
                // for the pause and the error states.
                handleButton.setIsRunning(true);

            } else if (state == 4) {
                //用户操作暂停
                if (info.isBackedUp) {
                    infoView.setText(infoView.getContext().getString(R.string.transmit_upload_pause_auto));
                } else {
                    infoView.setText(infoView.getContext().getString(R.string.transmit_upload_pause));
                }
                infoView.setTextColor(GalleryActionUtils.getColorCompat(R.color.standard_font_sub_color));
                handleButton.setVisibility(View.VISIBLE);
                handleButton.setProgress(percent);
                handleButton.setIsRunning(false);

            } else if (state == 0) {
                //等待中
                if (info.isBackedUp) {
                    infoView.setText(infoView.getContext().getString(R.string.transmit_waiting_upload_auto));
                } else {
                    infoView.setText(infoView.getContext().getString(R.string.transmit_waiting_upload));
                }
                infoView.setTextColor(GalleryActionUtils.getColorCompat(R.color.standard_font_sub_color));
                handleButton.setVisibility(View.VISIBLE);
                handleButton.setProgress(percent);
                // Waiting is shown as running with the current percent, just like an active
                // upload.
                handleButton.setIsRunning(true);
            } else if (state == 3) {
                //错误结束, 998 无可用 wifi, 1002 登录过期
                String displayText = "";
                // The error text is chosen from the code. For example, errorCode 998 with
                // isBackedUp true gives the automatic-backup no-wifi message. 1002 gives the
                // login-expired message. Any other value, say 500, goes to the generic failure
                // text with 500 filled in.
                if (errorCode ==
                        998) {
                    if (info.isBackedUp) {
                        displayText = infoView.getContext().getString(R.string.cloud_album_main_tips_upload_dead_wifi_auto);
                    } else {
                        displayText = infoView.getContext().getString(R.string.cloud_album_main_tips_upload_dead_wifi);
                    }
                } else if (errorCode == 1002) {
                    displayText = infoView.getContext().getString(R.string.transimit_login_expire);
                } else {
                    int res = info.isBackedUp ? R.string.transmit_upload_fail_auto : R.string.transmit_upload_fail;
                    // The generic failure message gets info.errorCode, the same value as errorCode, as
                    // its argument, so the numeric code is shown to the user.
                    displayText = infoView.getContext().getString(res, info.errorCode);
                }
                infoView.setText(displayText);
                infoView.setTextColor(GalleryActionUtils.getColorCompat(R.color.standard_yellow_color));
                handleButton.setVisibility(View.VISIBLE);
                handleButton.setProgress(percent);
                handleButton.setIsRunning(false);
            }
            // The thumbnail is always loaded from the local path, whatever the state, even when
            // the state number matches no branch.
            imageLoader.displayUrl(iconView, info.path);
        }
    }

    /**
     * Same state layout as bindUpload, but each message is the transfer-station wording and none
     * depend on isBackedUp. Two more error codes are mapped to their own message.
     */
    void bindTransferStation(TransQueueItem data, GlideImageLoader<TransQueueItem> imageLoader) {
        UploadPhotoInfo info = data.uploadInfo;
        if (info != null) {
            int state = info.uploadState;
            int errorCode = info.errorCode;
            if (!TextUtils.isEmpty(info.path)) {
                String photoName = FileUtils.getFileName(info.path);
                nameView.setText(photoName);
            }
            int percent = data.getUploadPercent();
            if (state == 2) {
                //已完成
                infoView.setText(TimelineDateUtil.formatDateDash(((UploadPhotoInfo) info).finishTime)
                        + infoView.getContext().getString(R.string.transmit_uploaded_transfer_station));
                infoView.setTextColor(GalleryActionUtils.getColorCompat(R.color.standard_font_sub_color));
                handleButton.setVisibility(View.INVISIBLE);
            } else if (state == 1) {
                //正在上传中
                int displayId = R.string.transmit_uploading_transfer_station;
                // As in uploads, the two size arguments are uploadedSize and then size.
                infoView.setText(infoView.getContext().getString(displayId,
                        FileSizeUtil.formatSize(info.uploadedSize),
                        FileSizeUtil.formatSize(info.size)));

                infoView.setTextColor(GalleryActionUtils.getColorCompat(R.color.light_blue));
                handleButton.setVisibility(View.VISIBLE);
                handleButton.setProgress(percent);
                handleButton.setIsRunning(true);

            } else if (state == 4) {
                //用户操作暂停
                infoView.setText(infoView.getContext().getString(R.string.transmit_upload_pause_transfer_station));
                infoView.setTextColor(GalleryActionUtils.getColorCompat(R.color.standard_font_sub_color));
                handleButton.setVisibility(View.VISIBLE);
                handleButton.setProgress(percent);
                handleButton.setIsRunning(false);

            } else if (state == 0) {
                //等待中
                infoView.setText(infoView.getContext().getString(R.string.transmit_waiting_upload_transfer_station));
                infoView.setTextColor(GalleryActionUtils.getColorCompat(R.color.standard_font_sub_color));
                handleButton.setVisibility(View.VISIBLE);
                handleButton.setProgress(percent);
                handleButton.setIsRunning(true);
            } else if (state == 3) {
                //错误结束, 998 无可用 wifi, 1002 登录过期
                String displayText = "";
                if (errorCode ==
                        998) {

                    // Unlike the upload binder, the no-wifi text has a single variant.
                    displayText = infoView.getContext().getString(R.string.cloud_album_main_tips_upload_dead_wifi_transfer_station);

                } else if (errorCode == 1002) {
                    displayText = infoView.getContext().getString(R.string.transimit_login_expire);
                } else if (errorCode == 1015
                        || errorCode == 1027) {//源文件不存在
                    // Codes 1015 and 1027 share the source-missing message, and the code itself is
                    // its argument. So errorCode 1027 produces that message with 1027 filled in,
                    // not the generic transfer failure.
                    displayText = infoView.getContext().getString(R.string.transimit_upload_source_no_exist,
                            info.errorCode);
                } else {
                    int res = R.string.transmit_upload_fail_transfer_station;
                    // Every code other than 998, 1002, 1015 and 1027 ends here with its number as
                    // the format argument.
                    displayText = infoView.getContext().getString(res, info.errorCode);
                }
                infoView.setText(displayText);
                infoView.setTextColor(GalleryActionUtils.getColorCompat(R.color.standard_yellow_color));
                handleButton.setVisibility(View.VISIBLE);
                handleButton.setProgress(percent);
                handleButton.setIsRunning(false);
            }
            // As in the upload binder, the icon comes from the local path in every state.
            imageLoader.displayUrl(iconView, info.path);
        }
    }

    /**
     * Download rows read the state from downloadState and the error from errorCode, as the download
     * engine writes them (state is its has-reported flag). The numbering differs from the upload
     * methods: here 3 is the user pause and 4 the error end, which is the reverse of the upload
     * side.
     */
    private void bindDownload(TransQueueItem data, GlideImageLoader<TransQueueItem> imageLoader) {
        // With no download record, nothing in the row is rebound, including the thumbnail.
        DownloadPhotoInfo info = data.downloadInfo;
        if (info != null) {
            int errorCode = info.errorCode;
            int state = info.downloadState;
            // Download rows take their name from photoId, not from a local path. An empty photoId
            // keeps the previous name.
            if (!TextUtils.isEmpty(info.photoId)) {
                String photoName = FileUtils.getFileName(info.photoId);
                nameView.setText(photoName);
            }
            // Progress comes from getPercent, unlike the upload binders, which call
            // getUploadPercent.
            int percent = data.getPercent();
            if (state == 2) {
                //已完成
                infoView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                // The date shown before the finished label comes from modifyTime, not from a
                // finish time.
                infoView.setText(TimelineDateUtil.formatDateDash(((DownloadPhotoInfo) info).modifyTime)
                        + infoView.getContext().getString(R.string.transmit_downloaded));
                infoView.setTextColor(GalleryActionUtils.getColorCompat(R.color.standard_font_sub_color));
                handleButton.setVisibility(View.INVISIBLE);
            } else if (state == 1) {
                //正在下载中
                if (TransmitServiceManager.getInstance().hasHelperTasks() ||
                        AccountInfoManager.getInstance().hasPrivilege(1)) {

                    // The accelerated wording, the red-pink colour and the flash icon are chosen
                    // when the transmit service has helper tasks or the account holds privilege 1.
                    // Either condition on its own is enough.
                    infoView.setText(infoView.getContext()
                            .getString(R.string.transmit_downloading_accelerate, FileSizeUtil.formatSize(info.downloadedSize),
                                    FileSizeUtil.formatSize(info.totalSize)));
                    infoView.setTextColor(GalleryActionUtils.getColorCompat(R.color.font_color_fen_red));
                    // The flash icon goes at the left (start) position. Every other download state
                    // clears it, as bind already does before dispatch.
                    infoView.setCompoundDrawablesWithIntrinsicBounds(
                            GalleryActionUtils.getDrawableRes(R.mipmap.s_icon_flash),
                            null,
                            null,
                            null);
                    String logTest = "ACCTEST: bind view:" + ((DownloadPhotoInfo) info).localPath;

                } else {
                    infoView.setText(infoView.getContext()
                            .getString(R.string.transmit_downloading, FileSizeUtil.formatSize(info.downloadedSize),
                                    FileSizeUtil.formatSize(info.totalSize)));
                    infoView.setTextColor(GalleryActionUtils.getColorCompat(R.color.light_blue));
                    // The plain in-progress line must drop any flash icon that an earlier
                    // accelerated binding of this row left behind.
                    infoView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                }
                handleButton.setVisibility(View.VISIBLE);
                handleButton.setProgress(percent);
                handleButton.setIsRunning(true);

            } else if (state == 3) {
                //用户操作暂停
                infoView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                // State 3 is the pause here, so the button is shown with the current percent in
                // the stopped look.
                infoView.setText(infoView.getContext().getString(R.string.transmit_download_pause));
                infoView.setTextColor(GalleryActionUtils.getColorCompat(R.color.standard_font_sub_color));
                handleButton.setVisibility(View.VISIBLE);
                handleButton.setProgress(percent);
                handleButton.setIsRunning(false);

            } else if (state == 0) {
                //等待中
                infoView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                infoView.setText(infoView.getContext().getString(R.string.transmit_waiting_download));
                infoView.setTextColor(GalleryActionUtils.getColorCompat(R.color.standard_font_sub_color));
                // Waiting uses the same running look as an active download. Here the progress is
                // set before the visibility, which has no visible effect.
                handleButton.setProgress(percent);
                handleButton.setVisibility(View.VISIBLE);
                handleButton.setIsRunning(true);
            } else if (state == 4) {
                //错误结束, 1002 登录过期
                int res = R.string.transmit_download_pause_error;
                infoView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                // 1002 shows the shared login-expired text. Any other code, for example 77, is
                // passed as the argument of the download error message.
                if (errorCode == 1002) {
                    infoView.setText(infoView.getContext().getString(R.string.transimit_login_expire));
                } else {
                    infoView.setText(infoView.getContext().getString(res, errorCode));
                }
                infoView.setTextColor(GalleryActionUtils.getColorCompat(R.color.standard_yellow_color));
                handleButton.setVisibility(View.VISIBLE);
                handleButton.setProgress(percent);
                handleButton.setIsRunning(false);
            }

            // The thumbnail depends on the state field itself, not on the local variable. A
            // finished download is shown from its full cloud image info.
            if (((DownloadPhotoInfo) info).downloadState == 2) {
                imageLoader.displayThumbnail(iconView, ((DownloadPhotoInfo) info).toCloudImageInfo());
            } else {
                AbsImageInfo item = ((DownloadPhotoInfo) info).toCloudImageInfo();
                // An unfinished download gets the image info returned by toCloudImageInfo with its
                // path set to empty before display. This means the loader receives no local path
                // for a file that is not complete.
                item.path = "";
                imageLoader.displayThumbnail(iconView, item);
            }
        }
    }

    /**
     * 隐私相册
     */
    private void bindPrivacy(TransQueueItem data, GlideImageLoader<TransQueueItem> imageLoader) {
        // Same state layout as bindUpload, with privacy-album wording and no variants for
        // isBackedUp.
        UploadPhotoInfo info = data.uploadInfo;
        if (info != null) {
            int state = info.uploadState;
            int errorCode = info.errorCode;
            if (!TextUtils.isEmpty(info.path)) {
                String photoName = FileUtils.getFileName(info.path);
                nameView.setText(photoName);
            }
            int percent = data.getUploadPercent();
            if (state == 2) {
                //已完成
                infoView.setText(TimelineDateUtil.formatDateDash(((UploadPhotoInfo) info).finishTime)
                        + infoView.getContext().getString(R.string.transmit_privacyed));
                infoView.setTextColor(GalleryActionUtils.getColorCompat(R.color.standard_font_sub_color));
                // INVISIBLE keeps the row layout the same as rows whose button is shown.
                handleButton.setVisibility(View.INVISIBLE);
            } else if (state == 1) {
                // The in-progress sizes come from uploadedSize and then size, as in the upload
                // methods.
                infoView.setText(infoView.getContext()
                        .getString(R.string.transmit_privacying, FileSizeUtil.formatSize(info.uploadedSize),
                                FileSizeUtil.formatSize(info.size)));

                infoView.setTextColor(GalleryActionUtils.getColorCompat(R.color.light_blue));
                handleButton.setVisibility(View.VISIBLE);
                handleButton.setProgress(percent);
                handleButton.setIsRunning(true);

            } else if (state == 4) {
                //用户操作暂停
                infoView.setText(infoView.getContext().getString(R.string.transmit_privacy_pause));
                infoView.setTextColor(GalleryActionUtils.getColorCompat(R.color.standard_font_sub_color));
                handleButton.setVisibility(View.VISIBLE);
                handleButton.setProgress(percent);
                handleButton.setIsRunning(false);

            } else if (state == 0) {
                //等待中

                infoView.setText(infoView.getContext().getString(R.string.transmit_waiting_privacy));
                infoView.setTextColor(GalleryActionUtils.getColorCompat(R.color.standard_font_sub_color));
                handleButton.setVisibility(View.VISIBLE);
                handleButton.setProgress(percent);
                handleButton.setIsRunning(true);
            } else if (state == 3) {
                //错误结束, 998 无可用 wifi, 1002 登录过期
                String displayText = "";
                if (errorCode ==
                        998) {
                    // The privacy binder reuses the ordinary upload no-wifi message rather than a
                    // privacy-specific one.
                    displayText = infoView.getContext().getString(R.string.cloud_album_main_tips_upload_dead_wifi);
                } else if (errorCode == 1002) {
                    displayText = infoView.getContext().getString(R.string.transimit_login_expire);
                } else {
                    int res = R.string.transmit_privacy_pause_error;
                    // The fallback error message receives errorCode, which is the error code, as
                    // its argument.
                    displayText = infoView.getContext().getString(res, info.errorCode);
                }
                infoView.setText(displayText);
                infoView.setTextColor(GalleryActionUtils.getColorCompat(R.color.standard_yellow_color));
                handleButton.setVisibility(View.VISIBLE);
                handleButton.setProgress(percent);
                handleButton.setIsRunning(false);
            }
            // Thumbnail from the local path in every state, as in the other upload-side binders.
            imageLoader.displayUrl(iconView, info.path);
        }
    }


    /**
     * 分享到相册
     */
    private void bindShareAlbum(TransQueueItem data, GlideImageLoader<TransQueueItem> imageLoader) {
        // Same state layout as bindUpload, with share-album wording and no variants for
        // isBackedUp.
        UploadPhotoInfo info = data.uploadInfo;
        if (info != null) {
            int state = info.uploadState;
            int errorCode = info.errorCode;
            if (!TextUtils.isEmpty(info.path)) {
                String photoName = FileUtils.getFileName(info.path);
                nameView.setText(photoName);
            }
            int percent = data.getUploadPercent();
            if (state == 2) {
                //已完成
                infoView.setText(TimelineDateUtil.formatDateDash(((UploadPhotoInfo) info).finishTime)
                        + infoView.getContext().getString(R.string.transmit_share_album_ed));
                infoView.setTextColor(GalleryActionUtils.getColorCompat(R.color.standard_font_sub_color));
                handleButton.setVisibility(View.INVISIBLE);
            } else if (state == 1) {
                // In progress (state 1): the two formatted sizes are uploadedSize and then size,
                // shown in the active blue colour.
                infoView.setText(infoView.getContext()
                        .getString(R.string.transmit_share_album_ing, FileSizeUtil.formatSize(info.uploadedSize),
                                FileSizeUtil.formatSize(info.size)));
                infoView.setTextColor(GalleryActionUtils.getColorCompat(R.color.light_blue));
                handleButton.setVisibility(View.VISIBLE);
                handleButton.setProgress(percent);
                handleButton.setIsRunning(true);

            } else if (state == 4) {
                //用户操作暂停
                infoView.setText(infoView.getContext().getString(R.string.transmit_share_album_pause));
                infoView.setTextColor(GalleryActionUtils.getColorCompat(R.color.standard_font_sub_color));
                handleButton.setVisibility(View.VISIBLE);
                handleButton.setProgress(percent);
                handleButton.setIsRunning(false);

            } else if (state == 0) {
                //等待中

                infoView.setText(infoView.getContext().getString(R.string.transmit_share_album_waiting));
                infoView.setTextColor(GalleryActionUtils.getColorCompat(R.color.standard_font_sub_color));
                handleButton.setVisibility(View.VISIBLE);
                handleButton.setProgress(percent);
                handleButton.setIsRunning(true);
            } else if (state == 3) {
                //错误结束, 998 无可用 wifi, 1002 登录过期
                String displayText = "";
                if (errorCode ==
                        998) {
                    // The share binder has its own no-wifi text, while 1002 falls back to the
                    // shared login-expired text.
                    displayText = infoView.getContext().getString(R.string.transmit_share_album_dead_wifi);
                } else if (errorCode == 1002) {
                    displayText = infoView.getContext().getString(R.string.transimit_login_expire);
                } else {
                    int res = R.string.transmit_share_album_pause_error;
                    // The fallback error message receives errorCode, which is the error code, as
                    // its argument.
                    displayText = infoView.getContext().getString(res, ((UploadPhotoInfo) info).errorCode);
                }
                infoView.setText(displayText);
                infoView.setTextColor(GalleryActionUtils.getColorCompat(R.color.standard_yellow_color));
                handleButton.setVisibility(View.VISIBLE);
                handleButton.setProgress(percent);
                handleButton.setIsRunning(false);
            }
            // As in the other upload-side binders, the thumbnail comes from the local path
            // whatever the state.
            imageLoader.displayUrl(iconView, info.path);
        }
    }

}
