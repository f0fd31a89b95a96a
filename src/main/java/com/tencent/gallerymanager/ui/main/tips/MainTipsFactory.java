/*
 * Builds the tip objects shown on the main screen: TipsPopItem popups and TipInfo tips, made from
 * transfer status codes, events, config content or fixed text. All methods are static and keep no
 * state, so they can be called in any order and from any caller. The status-driven builders
 * (createPopupStatusTip, createBackupAlertTip, createDownloadTip) first pick a style: flags, icon,
 * type or priority. They then pick a string resource by operation type, status and, in one case,
 * three pending counts. They return null when no text results. Every text is looked up through
 * GalleryActionUtils.getStringRes and, where the resource takes counts, filled with String.format.
 */
package com.tencent.gallerymanager.ui.main.tips;

import android.text.TextUtils;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.util.FileSizeUtil;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.accountsecurity.MobileBindEvent;
import com.tencent.gallerymanager.ui.main.cleanup.core.CleanupTipsHelper;
import com.tencent.gallerymanager.event2.ImageItemEvent;
import com.tencent.gallerymanager.event2.ImageOperation;
import com.tencent.gallerymanager.event2.TimedEvent;
import com.tencent.gallerymanager.event2.EventMessage;

/**
 * Declares no fields. Each call creates its own TipInfo or TipsPopItem. Image, operation and
 * string references passed in are stored by plain assignment, so the returned object shares them
 * with the caller.
 */
public class MainTipsFactory {
    /**
     * Builds a popup for a running transfer from its operation type and status code. Types 2,
     * 536870912 and 1024 go through one switch, and types 4 and 1073741824 through another. Each
     * switch sets priority, flags, icon, background, color and text per status. Any other
     * operation type runs neither branch, so text keeps whatever TipsPopItem starts with. In that
     * case the final empty check decides between returning the item and returning null.
     */
    public static TipsPopItem createPopupStatusTip(int doneCount, int totalCount, long operationType, int status) {
        TipsPopItem tipsPopItem = new TipsPopItem();
        // showTime receives the operation type before any branch runs, so every item built here
        // carries it, including one that ends up discarded for empty text.
        tipsPopItem.showTime = operationType;
        // In this group popType comes from the operation type: 536870912 gives 4, 1024 gives 11,
        // and 2 gives 2. The share type 1024 draws from the pop_tips_share_* strings, and the
        // other two types draw from pop_tips_backup_*.
        if (operationType == 2L || operationType == 536870912L || operationType == 1024L) {
            // Every case of the switch below assigns this variable, and it is copied into text
            // once after the switch. A case therefore only has to produce the string.
            String backupTip = "";
            switch (status) {
                case 1010:
                case 1012:
                case 1018:
                case 1002:
                case 1011:
                case -1025: // 失败
                    // These six status codes share one red error style: priority 2, flags 12,
                    // main_tips_error icon and privacy_lock_wrong color. The default branch sets
                    // exactly the same style values, so an unlisted status looks the same as a
                    // listed error.
                    tipsPopItem.priority = 2;
                    tipsPopItem.setFlags(12);
                    tipsPopItem.iconRes = R.drawable.main_tips_error;
                    tipsPopItem.backgroundRes = R.drawable.main_tips_bg_red_tint;
                    tipsPopItem.colorRes = R.color.privacy_lock_wrong;
                    if (operationType == 536870912L) {
                        tipsPopItem.popType = 4;
                        // String.format ignores surplus arguments, so passing doneCount and
                        // totalCount works even for a resource that shows fewer of them. With
                        // doneCount 3 and totalCount 10, those two values fill the resource's
                        // placeholders in that order.
                        backupTip = String.format(GalleryActionUtils.getStringRes(R.string.pop_tips_backup_error),
                                doneCount, totalCount);
                    } else if (operationType == 1024L) {
                        tipsPopItem.popType = 11;
                        backupTip = String.format(GalleryActionUtils.getStringRes(R.string.pop_tips_share_error),
                                doneCount, totalCount);
                    } else {
                        tipsPopItem.popType = 2;
                        backupTip = String.format(GalleryActionUtils.getStringRes(R.string.pop_tips_backup_error),
                                doneCount, totalCount);
                    }

                    break;
                case -1026: // 部分成功
                    // Status -1026 here and -1024 in the next case build identical items: blue
                    // loading style, priority 1, flags 10, and the same good_but_error string for
                    // each operation type. Changing one case without the other makes the two
                    // statuses look different.
                    tipsPopItem.iconRes = R.drawable.main_tips_loading;
                    tipsPopItem.backgroundRes = R.drawable.main_tips_bg_blue_tint;
                    tipsPopItem.colorRes = R.color.standard_blue;
                    tipsPopItem.priority = 1;
                    // Flags 10 (binary 1010) differs from the 12 (binary 1100) used for errors and
                    // completion only in the 0x2 and 0x4 bits. The same running-versus-finished
                    // split recurs in the TipInfo builders below as 522/524 and 138/140.
                    tipsPopItem.setFlags(10);
                    if (operationType == 536870912L) {
                        tipsPopItem.popType = 4;
                        backupTip = String.format(GalleryActionUtils
                                        .getStringRes(R.string
                                                .pop_tips_backup_good_but_error),
                                doneCount, totalCount);
                    } else if (operationType == 1024L) {
                        tipsPopItem.popType = 11;
                        backupTip = String.format(GalleryActionUtils
                                        .getStringRes(R.string
                                                .pop_tips_share_good_but_error),
                                doneCount, totalCount);
                    } else {
                        tipsPopItem.popType = 2;
                        backupTip = String.format(GalleryActionUtils
                                        .getStringRes(R.string
                                                .pop_tips_backup_good_but_error),
                                doneCount, totalCount);
                    }
                    break;
                case -1024: // 正常（进行中）
                    tipsPopItem.iconRes = R.drawable.main_tips_loading;
                    tipsPopItem.backgroundRes = R.drawable.main_tips_bg_blue_tint;
                    tipsPopItem.colorRes = R.color.standard_blue;
                    tipsPopItem.priority = 1;
                    tipsPopItem.setFlags(10);
                    // The string chosen per operation type matches the -1026 case above: 536870912
                    // and 2 both format pop_tips_backup_good_but_error, and 1024 formats
                    // pop_tips_share_good_but_error.
                    if (operationType == 536870912L) {
                        tipsPopItem.popType = 4;
                        backupTip = String.format(GalleryActionUtils
                                .getStringRes(R.string.pop_tips_backup_good_but_error),
                                doneCount, totalCount);
                    } else if (operationType == 1024L) {
                        tipsPopItem.popType = 11;
                        backupTip = String.format(GalleryActionUtils
                                        .getStringRes(R.string
                                                .pop_tips_share_good_but_error),
                                doneCount, totalCount);
                    } else {
                        tipsPopItem.popType = 2;
                        backupTip = String.format(GalleryActionUtils
                                .getStringRes(R.string
                                        .pop_tips_backup_good_but_error), doneCount, totalCount);
                    }
                    break;
                case -1000: // 完成
                    // Completion gets this group's highest priority, 3, plus the green style.
                    // createTime is set to 2999 here, while download completion further down uses
                    // 3000.
                    tipsPopItem.priority = 3;
                    tipsPopItem.setFlags(12);
                    tipsPopItem.iconRes = R.drawable.main_tips_complete_blue;
                    tipsPopItem.backgroundRes = R.drawable.main_tips_bg_green_tint;
                    tipsPopItem.colorRes = R.color.main_tips_green;
                    tipsPopItem.createTime = 2999L;
                    if (operationType == 536870912L) {
                        tipsPopItem.popType = 4;
                        // The completion strings for types 536870912 and 2 are read without
                        // String.format, so no counts appear in them. Only the share completion
                        // text is formatted with doneCount and totalCount.
                        backupTip = GalleryActionUtils
                                .getStringRes(R.string.pop_tips_backup_all_complete);
                    } else if (operationType == 1024L) {

                        tipsPopItem.popType = 11;
                        backupTip = String.format(GalleryActionUtils
                                        .getStringRes(R.string
                                                .pop_tips_share_all_complete), doneCount,
                                totalCount);
                    } else {
                        tipsPopItem.popType = 2;
                        backupTip = GalleryActionUtils
                                .getStringRes(R.string.pop_tips_backup_all_complete);
                    }

                    break;
                default:
                    // An unlisted status always gets the red style and pop_tips_backup_error text,
                    // whatever the operation type. Only popType still follows the type: 4, 11 or
                    // 2.
                    tipsPopItem.priority = 2;
                    tipsPopItem.setFlags(12);
                    tipsPopItem.iconRes = R.drawable.main_tips_error;
                    tipsPopItem.backgroundRes = R.drawable.main_tips_bg_red_tint;
                    tipsPopItem.colorRes = R.color.privacy_lock_wrong;
                    backupTip = String.format(GalleryActionUtils.getStringRes(R.string.pop_tips_backup_error),
                            doneCount, totalCount);
                    if (operationType == 536870912L) {
                        tipsPopItem.popType = 4;
                    } else if (operationType == 1024L) {
                        tipsPopItem.popType = 11;
                    } else {
                        tipsPopItem.popType = 2;
                    }
                    break;
            }
            // text is assigned once, after the switch, from whichever string the matching case
            // produced.
            tipsPopItem.text = backupTip;

        } else if (operationType == 4L || operationType == 1073741824L) {
            String downloadTip = "";
            // Unlike the first group, no case here sets popType. It is chosen once after the
            // switch from the operation type alone.
            switch (status) {
                // Codes 1010, 20001, 20002 and 20003 set the same fields as the -1025 case below:
                // red style, flags 12, priority 5 and pop_tips_download_error formatted with both
                // counts.
                case 1010:
                case 20002:
                case 20003:
                case 20001:
                    tipsPopItem.setFlags(12);
                    tipsPopItem.iconRes = R.drawable.main_tips_error;
                    tipsPopItem.backgroundRes = R.drawable.main_tips_bg_red_tint;
                    tipsPopItem.colorRes = R.color.privacy_lock_wrong;
                    tipsPopItem.priority = 5;
                    downloadTip = String.format(GalleryActionUtils
                            .getStringRes(R.string.pop_tips_download_error), doneCount, totalCount);

                    break;
                // -1026 falls through to -1024, so both statuses produce the same blue running
                // item with priority 4 and flags 10.
                case -1026:
                case -1024:
                    tipsPopItem.setFlags(10);
                    tipsPopItem.iconRes = R.drawable.main_tips_loading;
                    tipsPopItem.backgroundRes = R.drawable.main_tips_bg_blue_tint;
                    tipsPopItem.colorRes = R.color.standard_blue;
                    tipsPopItem.priority = 4;
                    downloadTip = String.format(GalleryActionUtils
                            .getStringRes(R.string
                                    .pop_tips_download_good_but_error), doneCount, totalCount);
                    break;

                case -1025:
                    tipsPopItem.setFlags(12);
                    tipsPopItem.iconRes = R.drawable.main_tips_error;
                    tipsPopItem.backgroundRes = R.drawable.main_tips_bg_red_tint;
                    tipsPopItem.colorRes = R.color.privacy_lock_wrong;
                    tipsPopItem.priority = 5;
                    downloadTip = String.format(GalleryActionUtils
                            .getStringRes(R.string.pop_tips_download_error), doneCount, totalCount);

                    break;
                case -1000:

                    // Download completion mirrors backup completion, with flags 12 and green
                    // style, but uses priority 6 and createTime 3000. The completion string is
                    // read without formatting.
                    tipsPopItem.setFlags(12);
                    tipsPopItem.iconRes = R.drawable.main_tips_complete_blue;
                    tipsPopItem.backgroundRes = R.drawable.main_tips_bg_green_tint;
                    tipsPopItem.colorRes = R.color.main_tips_green;
                    tipsPopItem.priority = 6;
                    tipsPopItem.createTime = 3000;
                    downloadTip = GalleryActionUtils
                            .getStringRes(R.string.pop_tips_download_all_complete);
                    break;
                default:
                    // Unlike the listed error codes, the default case uses
                    // pop_tips_download_error_no_f and passes no counts, so an unknown status
                    // shows a text without doneCount or totalCount.
                    tipsPopItem.setFlags(12);
                    tipsPopItem.iconRes = R.drawable.main_tips_error;
                    tipsPopItem.backgroundRes = R.drawable.main_tips_bg_red_tint;
                    tipsPopItem.colorRes = R.color.privacy_lock_wrong;
                    tipsPopItem.priority = 5;
                    downloadTip = GalleryActionUtils
                            .getStringRes(R.string.pop_tips_download_error_no_f);
                    break;
            }
            tipsPopItem.text = downloadTip;
            // Only type 1073741824 gets popType 5. Type 4 is the only other value that reaches
            // this branch, and it gets 3.
            if (operationType == 1073741824L) {
                tipsPopItem.popType = 5;
            } else {
                tipsPopItem.popType = 3;
            }

        }

        // TextUtils.isEmpty treats null and "" alike, so an item whose text was never assigned, or
        // came out empty, is dropped. Callers must therefore check this method's result for null.
        if (TextUtils.isEmpty(tipsPopItem.text)) {
            return null;
        }

        return tipsPopItem;
    }

    /**
     * Wraps an ImageOperation in a TipInfo with imageId 32 and uploadedCount 0, and returns null
     * for a null operation. No setFlags call replaces the flags, so they start from TipInfo's
     * initial value plus at most the image bit.
     */
    public static TipInfo createOperationTip(ImageOperation operation) {
        if (operation == null) {
            return null;
        }

        TipInfo info = new TipInfo();
        info.imageId = 32L;
        info.uploadedCount = 0;
        // cloudInfo holds the operation object itself, so later changes made to that operation are
        // visible through this tip.
        info.cloudInfo = operation;
        if (operation.image != null) {
            info.imageInfo = operation.image;
            // ORs 0x1000 into the current flags instead of replacing them. It runs only when the
            // operation carries an image, so the bit is added only together with imageInfo.
            info.setFlags(info.flags | 0x1000);
        }
        return info;
    }

    // 自动备份
    public static TipInfo createAutoBackupNotifyTip(String path) {
        AbsImageInfo imageInfo = new ImageInfo();
        imageInfo.path = path;
        TipInfo tipInfo = new TipInfo();
        // 4360 equals 264 | 0x1000. The bit that other builders OR in when they attach imageInfo
        // is set here from the start, which fits the fact that an image is always attached in this
        // method.
        tipInfo.setFlags(4360);
        tipInfo.imageId = 33554432L;
        tipInfo.type = 20;
        tipInfo.uploadedCount = 4;
        tipInfo.imageInfo = imageInfo;
        tipInfo.title = GalleryActionUtils
                .getStringRes(R.string.auto_backup_notify_dialog_wording_5);
        return tipInfo;

    }

    // 图片类型 Tips
    public static TipInfo createImageTip(String path, String title, int sourceType) {
        AbsImageInfo imageInfo = new ImageInfo();
        imageInfo.path = path;
        TipInfo tipInfo = new TipInfo();
        tipInfo.setFlags(4360);
        tipInfo.imageId = 16777216L;
        tipInfo.type = 20;
        tipInfo.uploadedCount = 4;
        tipInfo.title = title;
        tipInfo.imageInfo = imageInfo;
        return tipInfo;

    }

    // 跳转登录的提示
    public static TipInfo createLoginOrScoreTip(EventMessage eventMessage) {
        if (eventMessage == null) {
            return null;
        }
        if (eventMessage.getCode() == 503) {
            // Both parameters must be non-null to continue. Empty strings are still accepted here
            // and are handled by the title choice below.
            if (eventMessage.getFirstParam() == null || eventMessage.getSecondParam() == null) {
                return null;
            }
            TipInfo tipInfo = new TipInfo();
            tipInfo.setFlags(28);
            tipInfo.imageId = 16384L;
            tipInfo.type = 10;
            tipInfo.uploadedCount = -1;
            // status holds a mipmap resource id (icon_pic_phone) rather than a state value, and
            // actionUrl holds the resolved text of R.string.ignore.
            tipInfo.status = R.mipmap.icon_pic_phone;

            tipInfo.actionUrl = GalleryActionUtils.getStringRes(R.string.ignore);

            // The title depends on which parameters are non-empty. First "A" and second "B" uses
            // new_tips_need_to_see_operation with both. "A" and "" uses operation_3 with "A". ""
            // and "B" uses operation_2 with "B". Both empty uses operation_4 with no arguments.
            if (!TextUtils.isEmpty(eventMessage.getFirstParam()) && !TextUtils
                    .isEmpty(eventMessage.getSecondParam())) {
                tipInfo.title = String.format(GalleryActionUtils
                                .getStringRes(R.string.new_tips_need_to_see_operation),
                        eventMessage.getFirstParam(), eventMessage.getSecondParam());
            } else if (!TextUtils.isEmpty(eventMessage.getFirstParam())) {
                tipInfo.title = String.format(GalleryActionUtils
                                .getStringRes(R.string.new_tips_need_to_see_operation_3),
                        eventMessage.getFirstParam());
            } else if (!TextUtils.isEmpty(eventMessage.getSecondParam())) {
                tipInfo.title = String.format(GalleryActionUtils
                                .getStringRes(R.string.new_tips_need_to_see_operation_2),
                        eventMessage.getSecondParam());
            } else {
                tipInfo.title = GalleryActionUtils
                        .getStringRes(R.string.new_tips_need_to_see_operation_4);
            }

            return tipInfo;

        } else {
            // Every code other than 503 produces this same tip, whatever the parameters hold:
            // imageId 64, type 7, the cloud icon, uploadedCount 4, and a jifen_right_go_to_obtain
            // action with the click_2_login title.
            TipInfo tipInfo = new TipInfo();
            tipInfo.setFlags(28);
            tipInfo.imageId = 64L;
            tipInfo.type = 7;
            tipInfo.status = R.mipmap.icon_pic_cloud;
            tipInfo.uploadedCount = 4;
            tipInfo.actionUrl = GalleryActionUtils
                    .getStringRes(R.string.jifen_right_go_to_obtain);
            tipInfo.title = GalleryActionUtils.getStringRes(R.string.click_2_login);
            return tipInfo;
        }
    }

    // 跳转去购买会员的提示
    public static TipInfo createBuyPlatinumTip() {
        // Takes no input and builds a fixed tip with imageId 32768 and flags 264. status and
        // actionUrl are never set, so they keep their TipInfo defaults.
        TipInfo tipInfo = new TipInfo();
        tipInfo.setFlags(264);
        tipInfo.imageId = 32768L;
        tipInfo.type = 11;
        tipInfo.uploadedCount = 4;
        tipInfo.title = GalleryActionUtils
                .getStringRes(R.string.new_tips_go_to_buy_platinum);
        return tipInfo;
    }

    // 跳转去备份的提示
    public static TipInfo createGoToBackupTip(ImageItemEvent event) {
        // Returns null for a null event. Otherwise the event's imageInfo reference is stored
        // without a null check, while flags 4360 carry the 0x1000 bit whatever that reference
        // holds.
        if (event == null) {
            return null;
        }
        TipInfo tipInfo = new TipInfo();
        tipInfo.setFlags(4360);
        tipInfo.imageInfo = event.imageInfo;
        tipInfo.imageId = 256L;
        tipInfo.type = 9;
        // event.position is the only argument formatted into new_tips_go_to_backup.
        tipInfo.title = String.format(GalleryActionUtils.getStringRes(R.string.new_tips_go_to_backup), event.position);
        tipInfo.uploadedCount = 4;
        return tipInfo;
    }

    // 跳转去解决显示瘦身状况的提示
    public static TipInfo createSlimTip(TimedEvent event) {
        // Returns null for a null event. The switch on eventId builds a tip for 0, 2 or 1, and any
        // other id falls out of the switch and returns null.
        if (event == null) {
            return null;
        }
        switch (event.eventId) {
            case 0:
                TipInfo tipInfo = new TipInfo();
                // The size for eventId 0 is read from CleanupTipsHelper at call time rather than
                // from the event, so two calls can show different numbers. The formatted size gets
                // " M" appended before it fills x_M_can_release.
                String size = GalleryActionUtils
                        .formatSize(CleanupTipsHelper.getCleanableSize());
                size += " M";
                String title = String
                        .format(GalleryActionUtils.getStringRes(R.string.x_M_can_release), size);
                // eventId 0 uses flags 268 and imageId 128. Ids 1 and 2 share flags 140 and differ
                // only in imageId (512 versus 1024) and in their string resource.
                tipInfo.setFlags(268);
                tipInfo.imageId = 128L;
                tipInfo.type = 8;
                tipInfo.status = R.mipmap.icon_tips_error;
                tipInfo.title = title;
                tipInfo.uploadedCount = 5;
                return tipInfo;
            case 2:
                TipInfo tipInfomm = new TipInfo();
                tipInfomm.setFlags(140);
                tipInfomm.imageId = 1024L;
                tipInfomm.type = 8;
                tipInfomm.status = R.mipmap.icon_tips_error;
                // event.timestamp is passed to FileSizeUtil.formatSize as the size to show. Ids 1
                // and 2 read it this way, and id 0 ignores it.
                tipInfomm.title = String.format(GalleryActionUtils
                                .getStringRes(R.string.album_slim_tips_text),
                        FileSizeUtil.formatSize(event.timestamp));
                tipInfomm.uploadedCount = 5;
                return tipInfomm;
            case 1:
                TipInfo tipInfoss = new TipInfo();
                tipInfoss.setFlags(140);
                tipInfoss.imageId = 512L;
                tipInfoss.type = 8;
                tipInfoss.status = R.mipmap.icon_tips_error;
                tipInfoss.title = String.format(GalleryActionUtils
                        .getStringRes(R.string.album_slim_tips_screen), FileSizeUtil
                        .formatSize(event.timestamp));
                tipInfoss.uploadedCount = 5;
                return tipInfoss;
        }
        return null;
    }

    public static TipInfo createBindPhoneTip(MobileBindEvent event) {
        // Returns null for a null event and for any state other than 2 or 3. The two states share
        // type 10, the error icon and uploadedCount 4, but differ in flags (140 versus 268),
        // imageId (8192 versus 65536) and string.
        if (event == null) {
            return null;
        }
        switch (event.state) {
            case 2:
                TipInfo tipInfo = new TipInfo();
                tipInfo.setFlags(140);
                tipInfo.imageId = 8192L;
                tipInfo.type = 10;
                tipInfo.status = R.mipmap.icon_tips_error;
                tipInfo.uploadedCount = 4;
                tipInfo.title = GalleryActionUtils
                        .getStringRes(R.string.new_tips_need_to_bind_phone);
                return tipInfo;

            case 3:
                TipInfo tipInfoBind = new TipInfo();
                tipInfoBind.setFlags(268);
                tipInfoBind.imageId = 65536L;
                tipInfoBind.type = 10;
                tipInfoBind.status = R.mipmap.icon_tips_error;
                tipInfoBind.uploadedCount = 4;
                tipInfoBind.title = GalleryActionUtils
                        .getStringRes(R.string.new_tips_need_to_bind_phone_for_forget);
                return tipInfoBind;
        }

        return null;
    }

    public static TipsPopItem createAccountFreezeTip() {
        // Builds a fixed red popup with popType 10 and flags 28. Unlike createPopupStatusTip, it
        // sets neither priority nor showTime, and it returns the item without an empty-text check.
        TipsPopItem tipsPopItem = new TipsPopItem();
        tipsPopItem.popType = 10;
        tipsPopItem.setFlags(28);
        tipsPopItem.iconRes = R.drawable.main_tips_error;
        tipsPopItem.backgroundRes = R.drawable.main_tips_bg_red_tint;
        tipsPopItem.colorRes = R.color.privacy_lock_wrong;
        tipsPopItem.text = GalleryActionUtils.getStringRes(R.string.pop_tips_account_freeze);

        return tipsPopItem;
    }

    public static TipInfo createCustomTip(long type, int drawableRes, int flags, int leftTime, String text) {
        // Stores each argument as given, with no validation. type goes to imageId, drawableRes to
        // type, leftTime to uploadedCount and text to title. The fixed builders in this class put
        // 4, 5 or -1 in the same uploadedCount field.
        TipInfo tipInfo = new TipInfo();
        tipInfo.setFlags(flags);
        tipInfo.imageId = type;
        tipInfo.type = drawableRes;
        tipInfo.uploadedCount = leftTime;
        tipInfo.title = text;
        return tipInfo;
    }

    public static TipInfo createConfigTip(TipsContent content) {
        // Returns null for null content. Otherwise it maps the content's fields onto TipInfo:
        // iconRes to type, message to actionUrl, colorRes to status and title to title. It also
        // fixes imageId at 131072, flags at 28 and uploadedCount at 5.
        if (content == null) {
            return null;
        }
        TipInfo tipInfo = new TipInfo();
        tipInfo.setFlags(28);
        tipInfo.imageId = 131072L;
        tipInfo.type = content.iconRes;
        tipInfo.actionUrl = content.message;
        tipInfo.uploadedCount = 5;
        tipInfo.status = content.colorRes;
        tipInfo.title = content.title;
        return tipInfo;
    }

    public static TipsPopItem createAutoBackupPopupTip(long type, boolean isHiVip) {
        // Builds a blue popup with popType 7 whose showTime is the caller's type. isHiVip only
        // switches between the two guide strings, and every other field is the same for both.
        TipsPopItem tipsPopItem = new TipsPopItem();
        tipsPopItem.popType = 7;
        tipsPopItem.setFlags(28);
        tipsPopItem.iconRes = R.drawable.main_tips_backup_blue;
        tipsPopItem.backgroundRes = R.drawable.main_tips_bg_blue_tint;
        tipsPopItem.colorRes = R.color.standard_blue;
        tipsPopItem.showTime = type;
        if (isHiVip) {
            tipsPopItem.text = GalleryActionUtils.getStringRes(R.string.pop_tips_guide_vip_auto_backup);
        } else {
            tipsPopItem.text = GalleryActionUtils.getStringRes(R.string.pop_tips_guide_auto_backup);
        }
        return tipsPopItem;
    }

    public static TipInfo createBackupAlertTip(int doneCount, int totalCount, int unBackupCount, int unEncryptCount, int unTransferCount, long operationId, int status, AbsImageInfo info, int autoTakeCount, int previewTakeCount) {
        // Builds the top tip for operationId 2048 or 4096 from a status code and counts. Any other
        // id runs no branch, leaves topTip empty and returns null. For 2048, most statuses pick
        // their text by a seven-way test on unBackupCount, unEncryptCount and unTransferCount. For
        // 4096, the text depends on status alone.
        TipInfo tipInfo = new TipInfo();
        tipInfo.imageId = operationId;
        // topTip stays "" whenever no branch assigns it. The check at the end turns that into a
        // null result, even if flags or icons were already set on tipInfo.
        String topTip = "";
        if (operationId == 2048L) {
            // The seven-way test compares each of the three counts to "greater than 0" or "equal
            // to 0". For example, unBackupCount 5, unEncryptCount 0 and unTransferCount 2 matches
            // only the backup-and-transfer branch. If all three are 0, or any is negative, no
            // branch matches and the method returns null.
            switch (status) {
                case 1010:
                case 1011:
                    // 1010 and 1011 get the wifi icon, flags 524 and type 2 with no actionUrl.
                    // Each of their seven texts is formatted with doneCount and totalCount.
                    tipInfo.setFlags(524);
                    tipInfo.status = R.mipmap.icon_tips_wifi;
                    tipInfo.type = 2;
                    if (unBackupCount > 0 && unEncryptCount == 0 && unTransferCount == 0) {
                        topTip = String
                                .format(GalleryActionUtils
                                                .getStringRes(R.string.new_tips_backup_error_no_net),
                                        doneCount, totalCount);
                    } else if (unBackupCount == 0 && unEncryptCount > 0 && unTransferCount == 0) {
                        topTip = String
                                .format(GalleryActionUtils
                                                .getStringRes(R.string.new_tips_encrypt_error_no_net),
                                        doneCount, totalCount);
                    } else if (unBackupCount == 0 && unEncryptCount == 0 && unTransferCount > 0) {
                        topTip = String
                                .format(GalleryActionUtils
                                                .getStringRes(R.string.new_tips_transfer_station_error_no_net),
                                        doneCount, totalCount);
                    } else if (unBackupCount > 0 && unEncryptCount > 0 && unTransferCount == 0) {
                        topTip = String
                                .format(GalleryActionUtils
                                                .getStringRes(R.string.new_tips_backup_and_encrypt_error_no_net),
                                        doneCount, totalCount);
                    } else if (unBackupCount > 0 && unEncryptCount == 0 && unTransferCount > 0) {
                        topTip = String
                                .format(GalleryActionUtils
                                                .getStringRes(R.string.new_tips_backup_and_transfer_station_error_no_net),
                                        doneCount, totalCount);
                    } else if (unBackupCount == 0 && unEncryptCount > 0 && unTransferCount > 0) {
                        topTip = String
                                .format(GalleryActionUtils
                                                .getStringRes(R.string.new_tips_encrypt_and_transfer_station_error_no_net),
                                        doneCount, totalCount);
                    } else if (unBackupCount > 0 && unEncryptCount > 0 && unTransferCount > 0) {
                        topTip = String
                                .format(GalleryActionUtils
                                                .getStringRes(R.string.new_tips_all_error_no_net),
                                        doneCount, totalCount);
                    }

                    break;
                case 1012:
                    // For 1012 the auto-only text needs autoTakeCount above 0, previewTakeCount at
                    // most 0 and unEncryptCount at most 0; unBackupCount and unTransferCount are
                    // ignored. For example, 3, 0 and 0 pick
                    // new_tips_backup_error_no_wifi_long_auto with flags 524 and no action. Any
                    // other combination gets flags 540, the new_tips_open action and the seven-way
                    // text.
                    if (autoTakeCount > 0 && previewTakeCount <= 0 && unEncryptCount <= 0) {
                        tipInfo.setFlags(524);
                        tipInfo.status = R.mipmap.icon_tips_wifi;
                        tipInfo.type = 2;
                        topTip = GalleryActionUtils
                                .getStringRes(R.string.new_tips_backup_error_no_wifi_long_auto);
                    } else {
                        // 540 is 524 | 0x10. In this method every branch that sets flags 540 also
                        // sets actionUrl, and every 524 branch leaves actionUrl unset.
                        tipInfo.setFlags(540);
                        tipInfo.status = R.mipmap.icon_tips_wifi;
                        tipInfo.type = 2;
                        tipInfo.actionUrl = GalleryActionUtils.getStringRes(R.string.new_tips_open);
                        // These 1012 strings are read without String.format, so doneCount and
                        // totalCount do not appear in them.
                        if (unBackupCount > 0 && unEncryptCount == 0 && unTransferCount == 0) {
                            topTip = GalleryActionUtils
                                    .getStringRes(R.string.new_tips_backup_error_no_wifi_long);
                        } else if (unBackupCount == 0 && unEncryptCount > 0 && unTransferCount == 0) {
                            topTip = GalleryActionUtils
                                    .getStringRes(R.string.new_tips_encrypt_error_no_wifi_long);
                        } else if (unBackupCount == 0 && unEncryptCount == 0 && unTransferCount > 0) {
                            topTip = GalleryActionUtils
                                    .getStringRes(R.string.new_tips_transfer_station_error_no_wifi_long);
                        } else if (unBackupCount > 0 && unEncryptCount > 0 && unTransferCount == 0) {
                            topTip = GalleryActionUtils
                                    .getStringRes(R.string.new_tips_backup_and_encrypt_error_no_net);
                        } else if (unBackupCount > 0 && unEncryptCount == 0 && unTransferCount > 0) {
                            topTip = GalleryActionUtils
                                    .getStringRes(R.string.new_tips_transfer_station_and_backup_error_no_wifi_long);
                        } else if (unBackupCount == 0 && unEncryptCount > 0 && unTransferCount > 0) {
                            topTip = GalleryActionUtils
                                    .getStringRes(R.string.new_tips_transfer_station_and_encrypt_error_no_wifi_long);
                        } else if (unBackupCount > 0 && unEncryptCount > 0 && unTransferCount > 0) {
                            topTip = GalleryActionUtils
                                    .getStringRes(R.string.new_tips_all_error_no_wifi_long);
                        }
                    }
                    break;
                case 1002:
                    // 1002 pairs the error icon with the new_tips_login action. Only the branch
                    // where all three counts are positive formats doneCount and totalCount. The
                    // other six branches read their resource as is.
                    tipInfo.setFlags(540);
                    tipInfo.status = R.mipmap.icon_tips_error;
                    tipInfo.type = 2;
                    tipInfo.actionUrl = GalleryActionUtils.getStringRes(R.string.new_tips_login);
                    if (unBackupCount > 0 && unEncryptCount == 0 && unTransferCount == 0) {
                        topTip = GalleryActionUtils
                                .getStringRes(R.string.new_tips_backup_error_login_expire);
                    } else if (unBackupCount == 0 && unEncryptCount > 0 && unTransferCount == 0) {
                        topTip = GalleryActionUtils
                                .getStringRes(R.string.new_tips_encrypt_error_login_expire);
                    } else if (unBackupCount == 0 && unEncryptCount == 0 && unTransferCount > 0) {
                        topTip = GalleryActionUtils
                                .getStringRes(R.string.new_tips_backup_error_login_expire);
                    } else if (unBackupCount > 0 && unEncryptCount > 0 && unTransferCount == 0) {
                        topTip = GalleryActionUtils
                                .getStringRes(R.string.new_tips_backup_and_encrypt_station_error_login_expire);
                    } else if (unBackupCount > 0 && unEncryptCount == 0 && unTransferCount > 0) {
                        topTip = GalleryActionUtils
                                .getStringRes(R.string.new_tips_encrypt_and_transfer_station_error_login_expire);
                    } else if (unBackupCount == 0 && unEncryptCount > 0 && unTransferCount > 0) {
                        topTip = GalleryActionUtils
                                .getStringRes(R.string.new_tips_transfer_station_and_encrypt_station_error_login_expire);
                    } else if (unBackupCount > 0 && unEncryptCount > 0 && unTransferCount > 0) {
                        topTip = String
                                .format(GalleryActionUtils
                                                .getStringRes(R.string.new_tips_all_error_login_expire),
                                        doneCount, totalCount);
                    }
                    break;
                case 1018:
                    // 1018 pairs the error icon with the new_tips_buy action. As with 1002, only
                    // the all-three branch formats the counts.
                    tipInfo.setFlags(540);
                    tipInfo.status = R.mipmap.icon_tips_error;
                    tipInfo.type = 2;
                    tipInfo.actionUrl = GalleryActionUtils.getStringRes(R.string.new_tips_buy);
                    if (unBackupCount > 0 && unEncryptCount == 0 && unTransferCount == 0) {
                        topTip = GalleryActionUtils
                                .getStringRes(R.string.new_tips_backup_error_full_server_space_2);
                    } else if (unBackupCount == 0 && unEncryptCount > 0 && unTransferCount == 0) {
                        topTip = GalleryActionUtils
                                .getStringRes(R.string.new_tips_encrypt_error_full_server_space_2);
                    } else if (unBackupCount == 0 && unEncryptCount == 0 && unTransferCount > 0) {
                        topTip = GalleryActionUtils
                                .getStringRes(R.string.new_tips_transfer_error_full_server_space_2);
                    } else if (unBackupCount > 0 && unEncryptCount > 0 && unTransferCount == 0) {
                        topTip = GalleryActionUtils
                                .getStringRes(R.string.new_tips_backup_and_encrypt_error_full_server_space_2);
                    } else if (unBackupCount > 0 && unEncryptCount == 0 && unTransferCount > 0) {
                        topTip = GalleryActionUtils
                                .getStringRes(R.string.new_tips_backup_and_transfer_station_error_full_server_space_2);
                    } else if (unBackupCount == 0 && unEncryptCount > 0 && unTransferCount > 0) {
                        topTip = GalleryActionUtils
                                .getStringRes(R.string.new_tips_encrypt_and_transfer_station_error_full_server_space_2);
                    } else if (unBackupCount > 0 && unEncryptCount > 0 && unTransferCount > 0) {
                        topTip = String
                                .format(GalleryActionUtils
                                                .getStringRes(R.string.new_all_error_full_server_space_2), doneCount, totalCount);
                    }
                    break;
                case -1024: // 正常（进行中）
                    // The running state gets type 1 and flags 522, and sets neither status nor
                    // actionUrl. info is not attached here. Within the 2048 branch only -1026
                    // attaches it, while the 4096 branch attaches it for both running statuses.
                    tipInfo.type = 1;
                    tipInfo.setFlags(522);
                    if (unBackupCount > 0 && unEncryptCount == 0 && unTransferCount == 0) {
                        topTip = String
                                .format(GalleryActionUtils
                                                .getStringRes(R.string.new_tips_backup_no_error),
                                        doneCount, totalCount);
                    } else if (unBackupCount == 0 && unEncryptCount > 0 && unTransferCount == 0) {
                        topTip = String
                                .format(GalleryActionUtils
                                                .getStringRes(R.string.new_tips_encrypt_no_error),
                                        doneCount, totalCount);
                    } else if (unBackupCount == 0 && unEncryptCount == 0 && unTransferCount > 0) {
                        topTip = String
                                .format(GalleryActionUtils
                                                .getStringRes(R.string.new_tips_transfer_station_no_error),
                                        doneCount, totalCount);
                    } else if (unBackupCount > 0 && unEncryptCount > 0 && unTransferCount == 0) {
                        topTip = String
                                .format(GalleryActionUtils
                                                .getStringRes(R.string.new_tips_backup_and_encrypt_no_error),
                                        doneCount, totalCount);
                    } else if (unBackupCount > 0 && unEncryptCount == 0 && unTransferCount > 0) {
                        topTip = String
                                .format(GalleryActionUtils
                                                .getStringRes(R.string.new_tips_transfer_backup_station_no_error),
                                        doneCount, totalCount);
                    } else if (unBackupCount == 0 && unEncryptCount > 0 && unTransferCount > 0) {
                        topTip = String
                                .format(GalleryActionUtils
                                                .getStringRes(R.string.new_tips_transfer_encrypt_station_no_error),
                                        doneCount, totalCount);
                    } else if (unBackupCount > 0 && unEncryptCount > 0 && unTransferCount > 0) {
                        topTip = String
                                .format(GalleryActionUtils
                                                .getStringRes(R.string.new_tips_all_no_error),
                                        doneCount, totalCount);
                    }
                    break;
                case -1026: // 部分成功
                    // setFlags(522) must come before the OR below. The OR reads the current flags,
                    // so with flags holding 522 it passes 522 | 0x1000 = 4618. Swapping the two
                    // steps would let setFlags(522) erase the image bit.
                    tipInfo.setFlags(522);
                    tipInfo.type = 1;
                    if (info != null) {
                        tipInfo.imageInfo = info;
                        tipInfo.setFlags(tipInfo.flags | 0x1000);
                    }
                    if (unBackupCount > 0 && unEncryptCount == 0 && unTransferCount == 0) {
                        topTip = String
                                .format(GalleryActionUtils
                                                .getStringRes(R.string.new_tips_backup_good_but_error),
                                        doneCount, totalCount);
                    } else if (unBackupCount == 0 && unEncryptCount > 0 && unTransferCount == 0) {
                        topTip = String
                                .format(GalleryActionUtils
                                                .getStringRes(R.string.new_tips_encrypt_good_but_error),
                                        doneCount, totalCount);
                    } else if (unBackupCount == 0 && unEncryptCount == 0 && unTransferCount > 0) {
                        topTip = String
                                .format(GalleryActionUtils
                                                .getStringRes(R.string.new_tips_transfer_station_good_but_error),
                                        doneCount, totalCount);
                    } else if (unBackupCount > 0 && unEncryptCount > 0 && unTransferCount == 0) {
                        topTip = String
                                .format(GalleryActionUtils
                                                .getStringRes(R.string.new_tips_backup_and_encrypt_good_but_error),
                                        doneCount, totalCount);
                    } else if (unBackupCount > 0 && unEncryptCount == 0 && unTransferCount > 0) {
                        topTip = String
                                .format(GalleryActionUtils
                                                .getStringRes(R.string.new_tips_transfer_station_and_backup_good_but_error),
                                        doneCount, totalCount);
                    } else if (unBackupCount == 0 && unEncryptCount > 0 && unTransferCount > 0) {
                        topTip = String
                                .format(GalleryActionUtils
                                                .getStringRes(R.string.new_tips_transfer_station_and_encrypt_good_but_error),
                                        doneCount, totalCount);
                    } else if (unBackupCount > 0 && unEncryptCount > 0 && unTransferCount > 0) {
                        topTip = String
                                .format(GalleryActionUtils
                                                .getStringRes(R.string.new_tips_all_good_but_error),
                                        doneCount, totalCount);
                    }
                    break;
                case -1025: // 失败
                    // -1025 keeps the error icon and flags 524 but has no actionUrl. Its seven
                    // texts come from the *_all_pause resources and are all formatted with both
                    // counts.
                    tipInfo.setFlags(524);
                    tipInfo.status = R.mipmap.icon_tips_error;
                    tipInfo.type = 2;
                    if (unBackupCount > 0 && unEncryptCount == 0 && unTransferCount == 0) {
                        topTip = String
                                .format(GalleryActionUtils
                                                .getStringRes(R.string.new_tips_backup_all_pause),
                                        doneCount, totalCount);
                    } else if (unBackupCount == 0 && unEncryptCount > 0 && unTransferCount == 0) {
                        topTip = String
                                .format(GalleryActionUtils
                                                .getStringRes(R.string.new_tips_encrypt_all_pause),
                                        doneCount, totalCount);
                    } else if (unBackupCount == 0 && unEncryptCount == 0 && unTransferCount > 0) {
                        topTip = String
                                .format(GalleryActionUtils
                                                .getStringRes(R.string.new_tips_transfer_station_all_pause),
                                        doneCount, totalCount);
                    } else if (unBackupCount > 0 && unEncryptCount > 0 && unTransferCount == 0) {
                        topTip = String
                                .format(GalleryActionUtils
                                                .getStringRes(R.string.new_tips_backup_and_encrypt_all_pause),
                                        doneCount, totalCount);
                    } else if (unBackupCount > 0 && unEncryptCount == 0 && unTransferCount > 0) {
                        topTip = String
                                .format(GalleryActionUtils
                                                .getStringRes(R.string.new_tips_backup_transfer_station_all_pause),
                                        doneCount, totalCount);
                    } else if (unBackupCount == 0 && unEncryptCount > 0 && unTransferCount > 0) {
                        topTip = String
                                .format(GalleryActionUtils
                                                .getStringRes(R.string.new_tips_encrypt_transfer_station_all_pause),
                                        doneCount, totalCount);
                    } else if (unBackupCount > 0 && unEncryptCount > 0 && unTransferCount > 0) {
                        topTip = String
                                .format(GalleryActionUtils
                                                .getStringRes(R.string.new_tips_all_all_pause),
                                        doneCount, totalCount);
                    }
                    break;
                case -1000: // 完成
                    // addedCount is set only on completion: 2999 in both branches of this method.
                    // createDownloadTip uses 2999 for backup completion and 3000 for download
                    // completion.
                    tipInfo.setFlags(524);
                    tipInfo.status = R.mipmap.icon_tips_ok;
                    tipInfo.type = 1;
                    tipInfo.addedCount = 2999;
                    if (unBackupCount > 0 && unEncryptCount == 0 && unTransferCount == 0) {
                        topTip = String
                                .format(GalleryActionUtils
                                                .getStringRes(R.string.new_tips_backup_all_complete),
                                        doneCount, totalCount);
                    } else if (unBackupCount == 0 && unEncryptCount > 0 && unTransferCount == 0) {
                        topTip = String
                                .format(GalleryActionUtils
                                                .getStringRes(R.string.new_tips_encrypt_all_complete),
                                        doneCount, totalCount);
                    } else if (unBackupCount == 0 && unEncryptCount == 0 && unTransferCount > 0) {
                        topTip = String
                                .format(GalleryActionUtils
                                                .getStringRes(R.string.new_tips_transfer_station_all_complete),
                                        doneCount, totalCount);
                    } else if (unBackupCount > 0 && unEncryptCount > 0 && unTransferCount == 0) {
                        topTip = String
                                .format(GalleryActionUtils
                                                .getStringRes(R.string.new_tips_backup_and_encrypt_all_complete),
                                        doneCount, totalCount);
                    } else if (unBackupCount > 0 && unEncryptCount == 0 && unTransferCount > 0) {
                        topTip = String
                                .format(GalleryActionUtils
                                                .getStringRes(R.string.new_tips_transfer_backup_station_all_complete),
                                        doneCount, totalCount);
                    } else if (unBackupCount == 0 && unEncryptCount > 0 && unTransferCount > 0) {
                        topTip = String
                                .format(GalleryActionUtils
                                                .getStringRes(R.string.new_tips_transfer_encrypt_station_all_complete),
                                        doneCount, totalCount);
                    } else if (unBackupCount > 0 && unEncryptCount > 0 && unTransferCount > 0) {
                        topTip = String
                                .format(GalleryActionUtils
                                                .getStringRes(R.string.new_tips_all_all_complete),
                                        doneCount, totalCount);
                    }
                    break;
                default:
                    // Any status not listed above gets the error icon, flags 540 and the
                    // new_tips_retry action, plus a seven-way text formatted with both counts.
                    tipInfo.type = 2;
                    tipInfo.setFlags(540);
                    tipInfo.status = R.mipmap.icon_tips_error;
                    tipInfo.actionUrl = GalleryActionUtils.getStringRes(R.string.new_tips_retry);
                    if (unBackupCount > 0 && unEncryptCount == 0 && unTransferCount == 0) {
                        topTip = String
                                .format(GalleryActionUtils
                                                .getStringRes(R.string.new_tips_backup_error_unknown_2),
                                        doneCount, totalCount);
                    } else if (unBackupCount == 0 && unEncryptCount > 0 && unTransferCount == 0) {
                        topTip = String
                                .format(GalleryActionUtils
                                                .getStringRes(R.string.new_tips_encrypt_error_unknown_2),
                                        doneCount, totalCount);
                    } else if (unBackupCount == 0 && unEncryptCount == 0 && unTransferCount > 0) {
                        topTip = String
                                .format(GalleryActionUtils
                                                .getStringRes(R.string.new_tips_transfer_station_error_unknown_2),
                                        doneCount, totalCount);
                    } else if (unBackupCount > 0 && unEncryptCount > 0 && unTransferCount == 0) {
                        topTip = String
                                .format(GalleryActionUtils
                                                .getStringRes(R.string.new_tips_backup_and_encrypt_error_unknown_2),
                                        doneCount, totalCount);
                    } else if (unBackupCount > 0 && unEncryptCount == 0 && unTransferCount > 0) {
                        topTip = String
                                .format(GalleryActionUtils
                                                .getStringRes(R.string.new_tips_transfer_station_backup_error_unknown_2),
                                        doneCount, totalCount);
                    } else if (unBackupCount == 0 && unEncryptCount > 0 && unTransferCount > 0) {
                        topTip = String
                                .format(GalleryActionUtils
                                                .getStringRes(R.string.new_tips_transfer_station_encrypt_error_unknown_2),
                                        doneCount, totalCount);
                    } else if (unBackupCount > 0 && unEncryptCount > 0 && unTransferCount > 0) {
                        topTip = String
                                .format(GalleryActionUtils
                                                .getStringRes(R.string.new_tips_all_error_unknown_2),
                                        doneCount, totalCount);
                    }
                    break;
            }
        } else if (operationId == 4096L) {
            // Here the three pending counts are ignored and every case, including the default,
            // assigns topTip. A 4096 tip therefore has a title unless its string resource is
            // itself empty.
            switch (status) {
                case 1010:
                case 20001:
                    tipInfo.type = 4;
                    tipInfo.setFlags(524);
                    tipInfo.status = R.mipmap.icon_tips_wifi;
                    topTip = String
                            .format(GalleryActionUtils
                                            .getStringRes(R.string.new_tips_download_error_no_net),
                                    doneCount, totalCount);
                    break;
                // 20002 is the only download status with an action (new_tips_open, flags 540). Its
                // text is read without counts.
                case 20002:
                    tipInfo.type = 4;
                    tipInfo.setFlags(540);
                    tipInfo.status = R.mipmap.icon_tips_wifi;
                    tipInfo.actionUrl = GalleryActionUtils.getStringRes(R.string.new_tips_open);
                    topTip = GalleryActionUtils
                            .getStringRes(R.string.new_tips_download_error_no_wifi_long);
                    break;
                case 20003:
                    tipInfo.type = 4;
                    tipInfo.setFlags(524);
                    tipInfo.status = R.mipmap.icon_tips_error;
                    topTip = GalleryActionUtils
                            .getStringRes(R.string.new_tips_download_error_full_server_space_2);
                    break;
                case -1025:
                    tipInfo.type = 4;
                    tipInfo.setFlags(524);
                    tipInfo.status = R.mipmap.icon_tips_error;
                    topTip = String
                            .format(GalleryActionUtils
                                            .getStringRes(R.string.new_tips_download_all_pause),
                                    doneCount, totalCount);
                    break;
                case -1024:
                case -1026:
                    tipInfo.setFlags(522);
                    // The ternary picks new_tips_download_good_but_error for -1026 and
                    // new_tips_download_no_error for -1024. Both get flags 522, type 3 and, when
                    // info is non-null, the 0x1000 bit ORed in after setFlags.
                    topTip = status == -1026
                            ? String.format(GalleryActionUtils
                                            .getStringRes(R.string.new_tips_download_good_but_error),
                                    doneCount, totalCount)
                            : String.format(GalleryActionUtils
                                            .getStringRes(R.string.new_tips_download_no_error),
                                    doneCount, totalCount);
                    if (info != null) {
                        tipInfo.imageInfo = info;
                        tipInfo.setFlags(tipInfo.flags | 0x1000);
                    }
                    tipInfo.type = 3;
                    break;
                case -1000:
                    // Download completion uses type 3, the ok icon and addedCount 2999. Its text
                    // is read without counts.
                    tipInfo.type = 3;
                    tipInfo.setFlags(524);
                    tipInfo.status = R.mipmap.icon_tips_ok;
                    tipInfo.addedCount = 2999;
                    topTip = GalleryActionUtils
                            .getStringRes(R.string.new_tips_download_all_complete);
                    break;
                default:
                    tipInfo.type = 4;
                    tipInfo.setFlags(540);
                    tipInfo.status = R.mipmap.icon_tips_error;
                    tipInfo.actionUrl = GalleryActionUtils.getStringRes(R.string.new_tips_retry);
                    topTip = String
                            .format(GalleryActionUtils
                                            .getStringRes(R.string.new_tips_download_error_unknown_2),
                                    doneCount, totalCount);
                    break;
            }
        }

        // title, doneCount, totalCount and sortOrder are filled only on tips that are returned.
        // sortOrder gets the raw status, so a running tip carries -1024 and a failed one -1025.
        if (TextUtils.isEmpty(topTip)) {
            return null;
        }
        tipInfo.title = topTip;
        tipInfo.doneCount = doneCount;
        tipInfo.totalCount = totalCount;
        tipInfo.sortOrder = status;
        return tipInfo;
    }

    /**
     * Builds a simpler tip for a single operation. Ids 2, 8 and 536870912 select backup-style
     * texts, ids 4, 16 and 1073741824 select download texts, and anything else returns null. The
     * text depends on status and operationId, and the two counts are only formatted into it and
     * stored.
     */
    public static TipInfo createDownloadTip(int downloadCount, int downloadTotal, long operationId, int status, AbsImageInfo info) {
        TipInfo tipInfo = new TipInfo();
        tipInfo.imageId = operationId;
        String topTip = "";
        // Inside this group, nested ternaries pick the string family: 8 picks encrypt, 536870912
        // picks transfer_station_backup, and 2 picks the plain backup strings. For example, id
        // 536870912 with status 1010 formats new_tips_transfer_station_backup_error_no_net with
        // downloadCount and downloadTotal.
        if (operationId == 2L || operationId == 8L || operationId == 536870912L) {
            switch (status) {
                case 1010:
                case 1011:
                    tipInfo.setFlags(140);
                    tipInfo.status = R.mipmap.icon_tips_wifi;
                    tipInfo.type = 2;
                    topTip = operationId == 8L
                            ? String.format(GalleryActionUtils
                                            .getStringRes(R.string.new_tips_encrypt_error_no_net),
                                    downloadCount, downloadTotal)
                            : operationId == 536870912L
                            ? String.format(GalleryActionUtils
                                            .getStringRes(R.string.new_tips_transfer_station_backup_error_no_net),
                                    downloadCount, downloadTotal)
                            : String.format(GalleryActionUtils
                                            .getStringRes(R.string.new_tips_backup_error_no_net),
                                    downloadCount, downloadTotal);
                    break;
                case 1012:
                    tipInfo.setFlags(140);
                    tipInfo.status = R.mipmap.icon_tips_wifi;
                    tipInfo.type = 2;
                    topTip = operationId == 8L
                            ? String.format(GalleryActionUtils
                                            .getStringRes(R.string.new_tips_encrypt_error_no_wifi),
                                    downloadCount, downloadTotal)
                            : operationId == 536870912L
                            ? String.format(GalleryActionUtils
                                            .getStringRes(R.string.new_tips_transfer_station_backup_error_no_wifi),
                                    downloadCount, downloadTotal)
                            : String.format(GalleryActionUtils
                                            .getStringRes(R.string.new_tips_backup_error_no_wifi),
                                    downloadCount, downloadTotal);
                    break;
                case 1018:
                    // 1018 has only two texts. Id 8 gets the encrypt string, and both 2 and
                    // 536870912 get new_tips_backup_error_full_server_space.
                    tipInfo.setFlags(140);
                    tipInfo.status = R.mipmap.icon_tips_error;
                    tipInfo.type = 2;
                    topTip = operationId == 8L
                            ? GalleryActionUtils.getStringRes(R.string.new_tips_encrypt_error_full_server_space)
                            : GalleryActionUtils.getStringRes(R.string.new_tips_backup_error_full_server_space);
                    break;
                case 1002:
                    // 1002 uses one unformatted string for all three operation ids.
                    tipInfo.setFlags(140);
                    tipInfo.status = R.mipmap.icon_tips_error;
                    tipInfo.type = 2;
                    topTip = GalleryActionUtils
                            .getStringRes(R.string.new_tips_backup_error_login_expire);
                    break;
                case -1026: // 部分成功
                    tipInfo.type = 1;
                    // When info is given, the OR below passes flags | 0x1000 | 0x200, which is
                    // 4746 with flags holding 138. createBackupAlertTip's running flags 522
                    // already include 0x200, but here that bit is added only together with an
                    // image.
                    tipInfo.setFlags(138);
                    topTip = operationId == 8L
                            ? String.format(GalleryActionUtils
                                            .getStringRes(R.string.new_tips_encrypt_good_but_error),
                                    downloadCount, downloadTotal)
                            : operationId == 536870912L
                            ? String.format(GalleryActionUtils
                                            .getStringRes(R.string.new_tips_transfer_station_backup_good_but_error),
                                    downloadCount, downloadTotal)
                            : String.format(GalleryActionUtils
                                            .getStringRes(R.string.new_tips_backup_good_but_error),
                                    downloadCount, downloadTotal);
                    if (info != null) {
                        tipInfo.imageInfo = info;
                        tipInfo.setFlags(tipInfo.flags | 0x1000 | 0x200);
                    }
                    break;
                case -1025: // 失败
                    tipInfo.type = 2;
                    tipInfo.setFlags(140);
                    tipInfo.status = R.mipmap.icon_tips_error;
                    topTip = operationId == 8L
                            ? String.format(GalleryActionUtils
                                            .getStringRes(R.string.new_tips_encrypt_all_pause),
                                    downloadCount, downloadTotal)
                            : operationId == 536870912L
                            ? String.format(GalleryActionUtils
                                            .getStringRes(R.string.new_tips_transfer_station_backup_all_pause),
                                    downloadCount, downloadTotal)
                            : String.format(GalleryActionUtils
                                            .getStringRes(R.string.new_tips_backup_all_pause),
                                    downloadCount, downloadTotal);
                    break;
                case -1024: // 正常（进行中）
                    tipInfo.type = 1;
                    tipInfo.setFlags(138);
                    topTip = operationId == 8L
                            ? String.format(GalleryActionUtils
                                            .getStringRes(R.string.new_tips_encrypt_no_error),
                                    downloadCount, downloadTotal)
                            : operationId == 536870912L
                            ? String.format(GalleryActionUtils
                                            .getStringRes(R.string.new_tips_transfer_station_backup_no_error),
                                    downloadCount, downloadTotal)
                            : String.format(GalleryActionUtils
                                            .getStringRes(R.string.new_tips_backup_no_error),
                                    downloadCount, downloadTotal);
                    if (info != null) {
                        tipInfo.imageInfo = info;
                        tipInfo.setFlags(tipInfo.flags | 0x1000 | 0x200);
                    }
                    break;
                case -1000: // 完成
                    tipInfo.type = 1;
                    // Completion uses flags 140, the ok icon and addedCount 2999. Its text is read
                    // without counts and chosen by the same three-way id test.
                    tipInfo.setFlags(140);
                    tipInfo.status = R.mipmap.icon_tips_ok;
                    tipInfo.addedCount = 2999;
                    topTip = operationId == 8L
                            ? GalleryActionUtils.getStringRes(R.string.new_tips_encrypt_all_complete)
                            : operationId == 536870912L
                            ? GalleryActionUtils.getStringRes(R.string.new_tips_transfer_station_backup_all_complete)
                            : GalleryActionUtils.getStringRes(R.string.new_tips_backup_all_complete);
                    break;
                default:
                    // The default has no transfer-station string. Id 8 gets the encrypt text, and
                    // 2 and 536870912 get the backup text, both unformatted.
                    tipInfo.type = 2;
                    tipInfo.setFlags(140);
                    tipInfo.status = R.mipmap.icon_tips_error;
                    topTip = operationId == 8L
                            ? GalleryActionUtils.getStringRes(R.string.new_tips_encrypt_error_unknown)
                            : GalleryActionUtils.getStringRes(R.string.new_tips_backup_error_unknown);
                    break;
            }
        } else if (operationId == 4L || operationId == 16L || operationId == 1073741824L) {
            // The ids 4, 16 and 1073741824 are handled identically. Inside this switch operationId
            // plays no part, and it only shows in the imageId stored above.
            switch (status) {
                case 1010:
                case 20001:
                    tipInfo.setFlags(140);
                    tipInfo.status = R.mipmap.icon_tips_wifi;
                    tipInfo.type = 4;
                    topTip = String
                            .format(GalleryActionUtils
                                            .getStringRes(R.string.new_tips_download_error_no_net),
                                    downloadCount, downloadTotal);
                    break;
                case 20002:
                    tipInfo.setFlags(140);
                    tipInfo.status = R.mipmap.icon_tips_wifi;
                    tipInfo.type = 4;
                    topTip = String
                            .format(GalleryActionUtils
                                            .getStringRes(R.string.new_tips_download_error_no_wifi),
                                    downloadCount, downloadTotal);
                    break;
                case 20003:
                    tipInfo.setFlags(140);
                    tipInfo.status = R.mipmap.icon_tips_error;
                    tipInfo.type = 4;
                    topTip = GalleryActionUtils
                            .getStringRes(R.string.new_tips_download_error_full_server_space);
                    break;
                case -1026: // 部分成功
                    // Flags 138 are set before the OR so the image bits survive. For -1026 and
                    // -1024 alike, the type is 3 and the text is formatted with both counts.
                    tipInfo.setFlags(138);
                    tipInfo.type = 3;
                    topTip = String
                            .format(GalleryActionUtils
                                            .getStringRes(R.string.new_tips_download_good_but_error),
                                    downloadCount, downloadTotal);
                    if (info != null) {
                        tipInfo.imageInfo = info;
                        tipInfo.setFlags(tipInfo.flags | 0x1000 | 0x200);
                    }
                    break;
                case -1025: // 失败
                    tipInfo.setFlags(140);
                    tipInfo.status = R.mipmap.icon_tips_error;
                    tipInfo.type = 4;
                    topTip = String
                            .format(GalleryActionUtils
                                            .getStringRes(R.string.new_tips_download_all_pause),
                                    downloadCount, downloadTotal);
                    break;
                case -1024: // 正常（进行中）
                    tipInfo.setFlags(138);
                    tipInfo.type = 3;
                    topTip = String
                            .format(GalleryActionUtils
                                            .getStringRes(R.string.new_tips_download_no_error),
                                    downloadCount, downloadTotal);
                    if (info != null) {
                        tipInfo.imageInfo = info;
                        tipInfo.setFlags(tipInfo.flags | 0x1000 | 0x200);
                    }
                    break;
                case -1000: // 完成
                    tipInfo.setFlags(140);
                    // Download completion uses the main_image_item_check mipmap rather than
                    // icon_tips_ok, and sets addedCount 3000 instead of the 2999 used elsewhere.
                    tipInfo.status = R.mipmap.main_image_item_check;
                    tipInfo.type = 3;
                    tipInfo.addedCount = 3000;
                    topTip = GalleryActionUtils
                            .getStringRes(R.string.new_tips_download_all_complete);
                    break;
                default:
                    // Unlisted download statuses fall back to new_tips_download_error_unknown
                    // without counts, with flags 140 and type 4.
                    tipInfo.setFlags(140);
                    tipInfo.status = R.mipmap.icon_tips_error;
                    tipInfo.type = 4;
                    topTip = GalleryActionUtils
                            .getStringRes(R.string.new_tips_download_error_unknown);
                    break;
            }
        }

        // As in createBackupAlertTip, an empty or null topTip returns null. Otherwise the title,
        // both counts and the raw status as sortOrder are written just before the tip is returned.
        if (TextUtils.isEmpty(topTip)) {
            return null;
        }
        tipInfo.title = topTip;
        tipInfo.doneCount = downloadCount;
        tipInfo.totalCount = downloadTotal;
        tipInfo.sortOrder = status;
        return tipInfo;
    }
}
