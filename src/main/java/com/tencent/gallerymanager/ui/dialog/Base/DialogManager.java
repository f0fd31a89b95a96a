/*
 * Keeps a static registry of dialogs grouped by Activity class, and builds many kinds of dialog
 * from one shared bag of settings. Callers chain setters on DialogBuilder, which write into a
 * DialogParams, then pass an int type id to createDialog; a switch maps that id to one private
 * factory, which constructs the matching Dialog subclass with the same params object. Building and
 * registering are separate steps: the builder never touches the registry, so a dialog is tracked
 * only if addDialog is called with it. The registry can then dismiss every dialog of one screen at
 * once (dismissDialog), drop a single dialog (removeDialog), or report whether any is visible
 * (hasShowingDialog).
 */
package com.tencent.gallerymanager.ui.dialog.Base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.tencent.gallerymanager.ui.dialog.AddWallpaperDialog;
import com.tencent.gallerymanager.ui.dialog.AlertWindowAdDialog;
import com.tencent.gallerymanager.ui.dialog.AutoRunAuthorityDialog;
import com.tencent.gallerymanager.ui.dialog.BackupRecommandDialog;
import com.tencent.gallerymanager.ui.dialog.BindPhoneDialog;
import com.tencent.gallerymanager.ui.dialog.BindPhoneNumDialog;
import com.tencent.gallerymanager.ui.dialog.BlackGoldDialog;
import com.tencent.gallerymanager.ui.dialog.ButtonDialog.AppUpdateDialog;
import com.tencent.gallerymanager.ui.dialog.ButtonDialog.ButtonDialog;
import com.tencent.gallerymanager.ui.dialog.ButtonDialog.ImageTwoBtnDialog;
import com.tencent.gallerymanager.ui.dialog.ButtonDialog.JustButtonDialog;
import com.tencent.gallerymanager.ui.dialog.ButtonDialog.TextButtonDialog;
import com.tencent.gallerymanager.ui.dialog.ButtonDialog.TwoBtnBottomDialog;
import com.tencent.gallerymanager.ui.dialog.ButtonDialog.TwoTextDialog;
import com.tencent.gallerymanager.ui.dialog.CaptchaDialog;
import com.tencent.gallerymanager.ui.dialog.CenterImgDialog;
import com.tencent.gallerymanager.ui.dialog.CheckBoxDialog;
import com.tencent.gallerymanager.ui.dialog.CommonDialog;
import com.tencent.gallerymanager.ui.dialog.CommonStyle1Dialog;
import com.tencent.gallerymanager.ui.dialog.CompressDialog;
import com.tencent.gallerymanager.ui.dialog.CreateShortCutDialog;
import com.tencent.gallerymanager.ui.dialog.DeleteBothSideDialog;
import com.tencent.gallerymanager.ui.dialog.DeleteMemberDialog;
import com.tencent.gallerymanager.ui.dialog.DeleteWallpaperDialog;
import com.tencent.gallerymanager.ui.dialog.DownloadFontDialog;
import com.tencent.gallerymanager.ui.dialog.FingerPrintDialog;
import com.tencent.gallerymanager.ui.dialog.GetCouponDialog;
import com.tencent.gallerymanager.ui.dialog.GetPluginPriorityDialog;
import com.tencent.gallerymanager.ui.dialog.GuestInvitedDialog;
import com.tencent.gallerymanager.ui.dialog.InputDialog;
import com.tencent.gallerymanager.ui.dialog.InviteCodeInputDialog;
import com.tencent.gallerymanager.ui.dialog.InviteCodeShowDialog;
import com.tencent.gallerymanager.ui.dialog.InviteGetVipDialog;
import com.tencent.gallerymanager.ui.dialog.InviteGetVipLastDialog;
import com.tencent.gallerymanager.ui.dialog.InviteGetVipRuleDialog;
import com.tencent.gallerymanager.ui.dialog.InviteGetVipSuccDialog;
import com.tencent.gallerymanager.ui.dialog.LoadingDialog;
import com.tencent.gallerymanager.ui.dialog.NewLoadingDialog;
import com.tencent.gallerymanager.ui.dialog.OnePicDialog;
import com.tencent.gallerymanager.ui.dialog.OneShotFaceDialog;
import com.tencent.gallerymanager.ui.dialog.OnlyPicDialog;
import com.tencent.gallerymanager.ui.dialog.PermissionMainSDCardDialog;
import com.tencent.gallerymanager.ui.dialog.PermissionRationaleDialog;
import com.tencent.gallerymanager.ui.dialog.QQVipGiftDialog;
import com.tencent.gallerymanager.ui.dialog.RecentDeleteDialog;
import com.tencent.gallerymanager.ui.dialog.ScoreGuideDialog;
import com.tencent.gallerymanager.ui.dialog.SelectPortraitPhotoErrorDialog;
import com.tencent.gallerymanager.ui.dialog.ShareWxTimeLineDialog;
import com.tencent.gallerymanager.ui.dialog.SingleSelectDialog;
import com.tencent.gallerymanager.ui.dialog.SlimmingDialog;
import com.tencent.gallerymanager.ui.dialog.SuccessDialog;
import com.tencent.gallerymanager.ui.dialog.SvipNewFuncDialog;
import com.tencent.gallerymanager.ui.dialog.SvipRecommendDialog;
import com.tencent.gallerymanager.ui.dialog.UploadLicenseDialog;
import com.tencent.gallerymanager.ui.dialog.VipUpgradeDialog;
import com.tencent.gallerymanager.ui.dialog.WallpaperFrequencyDialog;
import com.tencent.gallerymanager.ui.dialog.WallpaperMaxCountDialog;
import com.tencent.gallerymanager.ui.dialog.YearReportCompNotifyDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class DialogManager {
    /**
     * Static state shared by the whole process. Entries are keyed by Activity class, not by
     * instance, so two live instances of the same Activity share one list. addDialog creates each
     * list on first use; dismissDialog removes a key completely.
     */
    static HashMap<Class<? extends Activity>, ArrayList<Dialog>> dialogsByActivity = new HashMap<>();


    /**
     * Walks the class's list, dismisses each dialog that is showing, and empties the list. It then
     * removes the key, so a later hasShowingDialog for that class returns false until addDialog
     * runs again.
     */
    static public void dismissDialog(Class<? extends Activity> activityClass) {
        String logStr = "dismissDialog:" + activityClass;
        ArrayList<Dialog> dialogs = dialogsByActivity.get(activityClass);
        // No dialog was ever registered for this class, or its list was already cleared by an
        // earlier call, so there is nothing to dismiss.
        if (dialogs == null) {
            return;
        }

        logStr = "list mSize = " + dialogs.size();

        // An explicit Iterator is used because entries are removed during the walk; removing
        // through the list inside a for-each loop would throw ConcurrentModificationException.
        for (Iterator<Dialog> it = dialogs.iterator(); it.hasNext(); ) {
            Dialog dlg = it.next();
            // A null entry is skipped before it.remove() is reached, so it stays in the list. The
            // list is still discarded when the key is removed at the end.
            if (dlg == null) {
                continue;
            }

            if (dlg.isShowing()) {
                // The dismiss listener is cleared first, so this bulk close does not fire the
                // OnDismissListener that the dialog's owner installed. Without this line, each
                // callback would run while the screen is being torn down.
                dlg.setOnDismissListener(null);
                dlg.dismiss();
            }
            // A dialog that is already hidden is removed too, so every non-null entry leaves the
            // list whether or not it was showing.
            it.remove();
        }
        dialogsByActivity.remove(activityClass);
    }


    /**
     * ArrayList.remove drops only the first equal entry. If the same dialog was added twice, one
     * copy stays registered. The key is kept even when its list becomes empty; hasShowingDialog
     * then returns false for that class.
     */
    static synchronized public void removeDialog(Class<? extends Activity> activityClass, Dialog dialog) {
        ArrayList<Dialog> list = dialogsByActivity.get(activityClass);
        if (list != null) {
            list.remove(dialog);
        }
    }

    /**
     * Appends without checking for duplicates. For example, adding dialog D twice for MainActivity
     * gives the list [D, D], and one removeDialog call leaves [D]. The first dialog for a class
     * creates a list with initial capacity 2.
     */
    static synchronized public void addDialog(Class<? extends Activity> activityClass, Dialog dialog) {
        ArrayList<Dialog> list = dialogsByActivity.get(activityClass);
        if (list == null) {
            list = new ArrayList<>(2);
            list.add(dialog);
            dialogsByActivity.put(activityClass, list);
        } else {
            list.add(dialog);
        }
    }

    /**
     * Returns true as soon as one non-null dialog in the class's list reports isShowing(). It
     * returns false when the class has no list, when the list is empty, or when every entry is
     * null or hidden.
     */
    static synchronized public boolean hasShowingDialog(Class<? extends Activity> activityClass) {
        ArrayList<Dialog> list = dialogsByActivity.get(activityClass);
        if (list != null) {
            for (Dialog dlg : list) {
                if (dlg != null && dlg.isShowing()) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Each builder owns one DialogParams, filled by the setters below and handed by reference to
     * whichever dialog createDialog builds. Settings therefore carry over when the same builder
     * builds a second dialog, including values forced by the private factories.
     */
    public static class DialogBuilder {
        /** Type ids that callers name. */
        public static final int TYPE_TWO_BUTTON = 2;
        /**
         * createDialog maps 17 to createSlimmingDialog, which builds a SlimmingDialog.
         */
        public static final int TYPE_SLIMMING = 17;
        /**
         * createDialog maps 18 to createCompressDialog, which builds a CompressDialog.
         */
        public static final int TYPE_COMPRESS = 18;

        private final Context context;
        private final DialogParams params;
        /**
         * Holds the dialog built most recently. A later createDialog call with a known id replaces
         * it, and an unknown id returns it again.
         */
        private Dialog dialog;


        /**
         * A fresh DialogParams is made for each builder, so settings made on one builder never
         * affect another.
         */
        public DialogBuilder(Context context, Class<? extends Activity> activityClass) {
            this.context = context;
            params = new DialogParams(context);
        }

        private void createSingleSelectDialog() {
            // One of the few factories that do not receive params. Titles, buttons and listeners
            // set on the builder never reach this dialog through this path.
            dialog = new SingleSelectDialog(context);
        }

        private void createJustButtonDialog() {
            // Like createSingleSelectDialog, this factory passes only the context, so builder
            // settings are not handed to the dialog.
            dialog = new JustButtonDialog(context);
        }

        private void createLoadingDialog() {
            dialog = new LoadingDialog(context, params);
        }

        private void createCommonDialog() {
            dialog = new CommonDialog(context, params);
        }

        private void createNewLoadingDialog() {
            dialog = new NewLoadingDialog(context, params);
        }

        private void createFlaggedButtonDialog() {
            // Forces cancelable to true and overrides any earlier setCancelable(false). For
            // example, setCancelable(false).createDialog(1) still yields a cancelable
            // ButtonDialog, and the flag stays true for later dialogs built from this builder.
            params.cancelable = true;
            dialog = new ButtonDialog(context, params);
        }

        private void createPlainButtonDialog() {
            // Used for ids 2 and 50. Unlike type 1, this path keeps cancelable exactly as set; if
            // setCancelable was never called it is the Java default, false.
            dialog = new ButtonDialog(context, params);
        }

        private void createTextButtonDialog() {
            // Built for id 52.
            dialog = new TextButtonDialog(context,params);
        }
        private void createTwoTextDialog(){
            // Built for id 67.
            dialog = new TwoTextDialog(context,params);
        }

        private void createSlimmingDialog() {
            dialog = new SlimmingDialog(context, params);
        }

        private void createCompressDialog() {
            dialog = new CompressDialog(context, params);
        }

        private void createShareWxTimeLineDialog() {
            dialog = new ShareWxTimeLineDialog(context, params);
        }

        private void createBlackGoldDialog() {
            dialog = new BlackGoldDialog(context, params);
        }

        private void createQQVipGiftDialog() {
            dialog = new QQVipGiftDialog(context, params);
        }

        private void createBindPhoneDialog() {
            dialog = new BindPhoneDialog(context, params);
        }

        private void createScoreGuideDialog() {
            dialog = new ScoreGuideDialog(context, params);
        }

        private void createInputDialog() {
            dialog = new InputDialog(context, params);
        }

        private void createDownloadFontDialog() {
            dialog = new DownloadFontDialog(context, params);
        }

        private void createDeleteBothSideDialog() {
            dialog = new DeleteBothSideDialog(context, params);
        }

        private void createVipUpgradeDialog() {
            dialog = new VipUpgradeDialog(context, params);
        }

        private void createCheckBoxDialog() {
            dialog = new CheckBoxDialog(context, params);
        }

        private void createCaptchaDialog() {
            dialog = new CaptchaDialog(context, params);
        }

        private void createRecentDeleteDialog() {
            dialog = new RecentDeleteDialog(context, params);
        }

        private void createSuccessDialog() {
            dialog = new SuccessDialog(context, params);
        }

        private void createGetPluginPriorityDialog() {
            dialog = new GetPluginPriorityDialog(context, params);
        }

        private void createGetCouponDialog() {
            dialog = new GetCouponDialog(context, params);
        }

        private void createAutoRunAuthorityDialog() {
            dialog = new AutoRunAuthorityDialog(context, params);
        }

        private void createOneShotFaceDialog() {
            this.dialog = new OneShotFaceDialog(context, params);
        }

        private void createAddWallpaperDialog() {
            // Forces canceledOnTouchOutside to false, overriding setCanceledOnTouchOutside(true)
            // and the DialogParams default of true. The same override applies to ids 30, 31, 32,
            // 33, 35 and 42.
            this.params.canceledOnTouchOutside = false;
            this.dialog = new AddWallpaperDialog(context, params);
        }

        private void createWallpaperFrequencyDialog() {
            this.params.canceledOnTouchOutside = false;
            this.dialog = new WallpaperFrequencyDialog(context, params);
        }

        private void createDeleteWallpaperDialog() {
            this.params.canceledOnTouchOutside = false;
            this.dialog = new DeleteWallpaperDialog(context, params);
        }

        private void createWallpaperMaxCountDialog() {
            this.params.canceledOnTouchOutside = false;
            // Shared by ids 31 and 42; both produce the same dialog class with touch-outside
            // dismissal turned off.
            this.dialog = new WallpaperMaxCountDialog(context, params);
        }

        private void createUploadLicenseDialog() {
            this.params.canceledOnTouchOutside = false;
            this.dialog = new UploadLicenseDialog(context, params);
        }

        private void createBackupRecommandDialog() {
            this.params.canceledOnTouchOutside = false;
            this.dialog = new BackupRecommandDialog(context, params);
        }

        private void createBindPhoneNumDialog() {
            this.dialog = new BindPhoneNumDialog(context, params);
        }

        private void createOnePicDialog() {
            this.dialog = new OnePicDialog(context, params);
        }

        private void createAlertWindowAdDialogStyle1() {
            // The third constructor argument picks the style: 1 here for id 38, 2 in the next
            // factory for id 39. Both build the same AlertWindowAdDialog class.
            this.dialog = new AlertWindowAdDialog(context, params, 1);
        }

        private void createAlertWindowAdDialogStyle2() {
            this.dialog = new AlertWindowAdDialog(context, params, 2);
        }

        private void createYearReportCompNotifyDialog() {
            this.dialog = new YearReportCompNotifyDialog(context, params);
        }

        private void createInviteCodeShowDialog() {
            this.dialog = new InviteCodeShowDialog(context, params);
        }

        private void createInviteCodeInputDialog() {
            this.dialog = new InviteCodeInputDialog(context, params);
        }

        private void createInviteGetVipDialog() {
            this.dialog = new InviteGetVipDialog(context, params);
        }

        private void createInviteGetVipLastDialog() {
            this.dialog = new InviteGetVipLastDialog(context, params);
        }

        private void createInviteGetVipSuccDialog() {
            this.dialog = new InviteGetVipSuccDialog(context, params);
        }

        private void createFingerPrintDialog() {
            this.dialog = new FingerPrintDialog(context, params);
        }

        private void createInviteGetVipRuleDialog() {
            this.dialog = new InviteGetVipRuleDialog(context, params);
        }

        private void createPermissionRationaleDialog() {
            this.dialog = new PermissionRationaleDialog(context, params);
        }

        private void createCommonStyle1Dialog() {
            this.dialog = new CommonStyle1Dialog(context, params);
        }

        private void createShortCutDialog() {
            // Built for id 49.
            this.dialog = new CreateShortCutDialog(context, params);
        }

        private void createCenterImgDialog() {
            // Built for id 53.
            this.dialog = new CenterImgDialog(context, params);
        }

        private void createImageTwoBtnDialog() {
            this.dialog = new ImageTwoBtnDialog(context, params);
        }

        private void createAppUpdateDialog() {
            this.dialog = new AppUpdateDialog(context, params);
        }

        private void createTwoBtnBottomDialog() {
            this.dialog = new TwoBtnBottomDialog(context, params);
        }

        private void createDeleteMemberDialog() {
            this.dialog = new DeleteMemberDialog(context, params);
        }

        private void createGuestInvitedDialog() {
            this.dialog = new GuestInvitedDialog(context, params);
        }

        private void createSvipRecommendDialog() {
            this.dialog = new SvipRecommendDialog(context, params);
        }

        private void createSvipNewFuncDialog() {
            this.dialog = new SvipNewFuncDialog(context, params);
        }

        private void createPermissionMainSDCardDialog() {
            this.dialog = new PermissionMainSDCardDialog(context, params);
        }

        private void createOnlyPicDialog() {
            this.dialog = new OnlyPicDialog(context, params);
        }

        private void createSelectPortraitPhotoErrorDialog() {
            this.dialog = new SelectPortraitPhotoErrorDialog(context, params);
        }

        public DialogBuilder setTitle(CharSequence title) {
            // Stores the text as given. A later setTitle or setTitleRes call on the same builder
            // replaces it.
            params.title = title;
            return this;
        }

        public DialogBuilder setTitleRes(int resId) {
            // The string is looked up right away through the builder's context and stored as text,
            // so params.title never holds the resource id.
            params.title = context.getString(resId);
            return this;
        }

        /** Same as setTitleRes: about 50 callers pass the string id to setTitle. */
        public DialogBuilder setTitle(int resId) {
            // Delegates, so this overload and setTitleRes behave the same way.
            return setTitleRes(resId);
        }

        /** Same as setMessageRes: about 20 callers pass the string id to setMessage. */
        public DialogBuilder setMessage(int messageResId) {
            // Delegates to the resource form, which resolves the string at once through the
            // builder's context.
            return setMessageRes(messageResId);
        }

        public DialogBuilder setContentText(CharSequence contentText) {
            // contentText is kept separate from message; each dialog class decides which of the
            // two fields it shows.
            params.contentText = contentText;
            return this;
        }

        public DialogBuilder setContentTextRes(int resId) {
            // Resolved at call time, the same way setTitleRes resolves the title.
            params.contentText = context.getString(resId);
            return this;
        }

        public DialogBuilder setFooterText(CharSequence footerText) {
            params.footerText = footerText;
            return this;
        }

        public DialogBuilder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            // Text and listener are always set together. Calling this again replaces both, so a
            // dialog has only one negative text and one negative listener.
            params.negativeListener = listener;
            params.negativeText = text;
            return this;
        }

        public DialogBuilder setNegativeButton(int resId, DialogInterface.OnClickListener listener) {
            params.negativeListener = listener;
            // The resource id is turned into a string right away, so params.negativeText always
            // holds text rather than an id.
            params.negativeText = context.getString(resId);
            return this;
        }

        //设置dialog消失的时候的接口
        public DialogBuilder setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
            // Stored only in params; whether and when it runs depends on the dialog class built
            // from these params.
            params.dismissListener = onDismissListener;
            return this;
        }

        //设置dialog显示的时候的接口
        public DialogBuilder setOnShowListener(DialogInterface.OnShowListener onShowListener) {
            // Like the dismiss listener, this is only carried in params to the dialog that gets
            // built.
            params.showListener = onShowListener;
            return this;
        }

        public DialogBuilder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            // Mirrors setNegativeButton: text and listener are replaced together on each call.
            params.positiveListener = listener;
            params.positiveText = text;
            return this;
        }

        public DialogBuilder setPositiveButton(int resId, DialogInterface.OnClickListener listener) {
            params.positiveListener = listener;
            // Resolved through the builder's context at call time.
            params.positiveText = context.getString(resId);
            return this;
        }


        public DialogBuilder setCancelable(boolean cancelable) {
            // Last call wins, except that type 1 always turns this back to true while building.
            params.cancelable = cancelable;
            return this;
        }

        public DialogBuilder setAnimated(boolean animated) {
            // DialogParams starts with animated set to false; only dialog classes that read this
            // flag change their behaviour.
            params.animated = animated;
            return this;
        }

        public DialogBuilder setCanceledOnTouchOutside(boolean cancel) {
            // Types 29, 30, 31, 32, 33, 35 and 42 overwrite this with false while building,
            // whatever was set here.
            params.canceledOnTouchOutside = cancel;
            return this;
        }

        public DialogBuilder setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
            // Stored for the built dialog; it is separate from the dismiss listener, which
            // dismissDialog clears before closing.
            params.cancelListener = onCancelListener;
            return this;
        }


        public DialogBuilder setIconRes(int resId) {
            // Stores the resource id itself, not a resolved drawable. DialogParams starts it at 0.
            params.iconRes = resId;
            return this;
        }

        public DialogBuilder setMessage(CharSequence message) {
            // Writes the same field as setMessage(int) and setMessageRes, so whichever runs last
            // wins.
            params.message = message;
            return this;
        }

        public DialogBuilder setMessageRes(int messageResId) {
            // The string is fetched at once through the builder's context.
            params.message = context.getString(messageResId);
            return this;
        }


        /** Same as {@link #createDialog(int)}, the name many callers use. */
        public Dialog create(int dialogType) {
            // Pure delegation: create(n) and createDialog(n) give the same result for every n.
            return createDialog(dialogType);
        }

        // Builds the dialog for the given type id; unknown ids return the last built dialog (or null).
        public Dialog createDialog(int dialogType) {
            // Cases are listed out of numeric order, so look a type up by its value. Several ids
            // share one dialog: 2 and 50 build ButtonDialog, 31 and 42 build
            // WallpaperMaxCountDialog, and 27 and 68 build CommonDialog. Example: createDialog(42)
            // reaches case 42, runs createWallpaperMaxCountDialog, sets canceledOnTouchOutside to
            // false, and returns a new WallpaperMaxCountDialog.
            switch (dialogType) {
                case 17:
                    createSlimmingDialog();
                    break;
                case 34:
                    createDownloadFontDialog();
                    break;
                case 11:
                    createSingleSelectDialog();
                    break;
                case 2:
                // Falls through to case 2's factory.
                case 50:
                    createPlainButtonDialog();
                    break;
                case 1:
                    // Differs from case 2 only by forcing cancelable to true before building the
                    // ButtonDialog.
                    createFlaggedButtonDialog();
                    break;
                case 3:
                    createLoadingDialog();
                    break;
                case 13:
                    createDeleteBothSideDialog();
                    break;
                case 12:
                    createScoreGuideDialog();
                    break;
                case 15:
                    createInputDialog();
                    break;
                case 5:
                    createNewLoadingDialog();
                    break;
                case 18:
                    createCompressDialog();
                    break;
                case 19:
                    createShareWxTimeLineDialog();
                    break;
                case 16:
                    createQQVipGiftDialog();
                    break;
                case 21:
                    createBlackGoldDialog();
                    break;
                case 22:
                    createBindPhoneDialog();
                    break;
                case 23:
                    createGetPluginPriorityDialog();
                    break;
                case 24:
                    createSuccessDialog();
                    break;
                case 25:
                    createGetCouponDialog();
                    break;
                case 20:
                    createRecentDeleteDialog();
                    break;
                case 4:
                    createCheckBoxDialog();
                    break;
                case 26:
                    createAutoRunAuthorityDialog();
                    break;
                case 6:
                    createCaptchaDialog();
                    break;
                case 27:
                    createCommonDialog();
                    break;
                case 28:
                    createOneShotFaceDialog();
                    break;
                case 29:
                    createAddWallpaperDialog();
                    break;
                case 30:
                    createWallpaperFrequencyDialog();
                    break;
                case 32:
                    createDeleteWallpaperDialog();
                    break;
                case 31:
                // Falls through to case 31's factory.
                case 42:
                    createWallpaperMaxCountDialog();
                    break;
                case 33:
                    createUploadLicenseDialog();
                    break;
                case 35:
                    createBackupRecommandDialog();
                    break;
                case 36:
                    createBindPhoneNumDialog();
                    break;
                case 37:
                    createOnePicDialog();
                    break;
                case 38:
                    // Id 38 gives AlertWindowAdDialog style 1, and id 39 gives style 2.
                    createAlertWindowAdDialogStyle1();
                    break;
                case 39:
                    createAlertWindowAdDialogStyle2();
                    break;
                case 40:
                    createJustButtonDialog();
                    break;
                case 41:
                    createYearReportCompNotifyDialog();
                    break;
                case 57:
                    createInviteCodeShowDialog();
                    break;
                case 58:
                    createInviteCodeInputDialog();
                    break;
                case 43:
                    createInviteGetVipDialog();
                    break;
                case 44:
                    createInviteGetVipLastDialog();
                    break;
                case 45:
                    createInviteGetVipSuccDialog();
                    break;
                case 46:
                    createInviteGetVipRuleDialog();
                    break;
                case 47:
                    createPermissionRationaleDialog();
                    break;
                case 48:
                    createCommonStyle1Dialog();
                    break;
                case 49:
                    createShortCutDialog();
                    break;
                case 51:
                    createFingerPrintDialog();
                    break;
                case 52:
                    createTextButtonDialog();
                    break;
                case 53:
                    createCenterImgDialog();
                    break;
                case 54:
                    createImageTwoBtnDialog();
                    break;
                case 55:
                    createAppUpdateDialog();
                    break;
                case 56:
                    createTwoBtnBottomDialog();
                    break;
                case 59:
                    createDeleteMemberDialog();
                    break;
                case 60:
                    createGuestInvitedDialog();
                    break;
                case 61:
                    createSvipRecommendDialog();
                    break;
                case 62:
                    createSvipNewFuncDialog();
                    break;
                case 63:
                    createVipUpgradeDialog();
                    break;
                case 64:
                    createPermissionMainSDCardDialog();
                    break;
                case 65:
                    createOnlyPicDialog();
                    break;
                case 66:
                    createSelectPortraitPhotoErrorDialog();
                    break;
                case 67:
                    createTwoTextDialog();
                    break;
                case 68:
                    // Same factory as case 27, so both ids build a CommonDialog from the same
                    // params.
                    createCommonDialog();
                    break;
                default:
                    // dialog is left as it was. For example, createDialog(3) followed by
                    // createDialog(99) on one builder returns the same LoadingDialog instance both
                    // times.
                    break;
            }
            // The dialog is returned without being shown and without being added to
            // dialogsByActivity; showing it and calling addDialog are up to the caller.
            return dialog;
        }
    }


}
