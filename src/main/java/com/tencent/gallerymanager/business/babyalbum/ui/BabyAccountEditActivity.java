/*
 * Lets the user edit a baby account's gender, birthday, portrait and name, and delete accounts,
 * from a list shown by BabyAccountAdapter. Local accounts are written through BabyAlbumManager at
 * once, and the in-memory account changes only when that write reports success. For cloud accounts
 * an edited copy goes to BabyCloudManager with one of the *UpdateCallback objects. Each callback
 * posts a matching *UpdateTask to the UI thread, and only that task changes the shown account.
 * Name editing uses an overlay page whose EditText is tagged with the account being renamed. The
 * activity subscribes to the default EventBus from onCreate until onDestroy.
 */
package com.tencent.gallerymanager.business.babyalbum.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.babyalbum.BabyAlbumManager;
import com.tencent.gallerymanager.babyalbum.cloud.BabyCloudManager;
import com.tencent.gallerymanager.babyalbum.cloud.ResultCallback;
import com.tencent.gallerymanager.n.e.message.StatusEvent;
import com.tencent.gallerymanager.business.babyalbum.bean.BabyAccount;
import com.tencent.gallerymanager.business.babyalbum.bean.BabyCloudAccount;
import com.tencent.gallerymanager.business.babyalbum.ui.babyface.BabyAccountAdapter;
import com.tencent.gallerymanager.business.babyalbum.ui.view.AccountOptDialog;
import com.tencent.gallerymanager.business.babyalbum.ui.view.CustomDatePickerDialog;
import com.tencent.gallerymanager.business.babyalbum.ui.view.CustomGenderPickerDialog;
import com.tencent.gallerymanager.business.facecluster.ClusterImageUtil;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.components.twowayview.NCLinearLayoutManager;
import com.tencent.gallerymanager.ui.dialog.Base.DialogManager;
import com.tencent.gallerymanager.ui.main.selectphoto.SelectPhotoManager;
import com.tencent.gallerymanager.ui.main.selectphoto.listener.SelectListener;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.ImageUtils;
import com.tencent.gallerymanager.util.ToastUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BabyAccountEditActivity extends BaseFragmentTintBarActivity implements View.OnClickListener {

    /**
     * Intent extra key: start() writes the parcelable account under it and readIntentAccount()
     * reads it back.
     */
    private static String EXTRA_BABY_DATA = "com.tencent.gallerymanager.baby_data";

    private RecyclerView recyclerView;
    /**
     * Package-private so the update tasks in this package can call notifyDataSetChanged on it
     * after a cloud edit succeeds.
     */
    BabyAccountAdapter adapter;

    private View editNamePage;
    private EditText nameEdit;
    private TextView titleView;
    private View doneView;

    /**
     * Account from the launching intent, handed to the adapter; it is null when start() was called
     * with a null account.
     */
    private BabyAccount account;
    /**
     * Set only on the cloud delete path, so that a StatusEvent with id 19 dismisses the loading
     * dialog and reloads only while this screen's own delete is pending.
     */
    private boolean isDeleting = false;

    @Override
    public void onClick(View v) {
        // The done button renames whatever account setNameEditMode(true, …) stored as the EditText
        // tag; if no account was tagged, pressing done does nothing.
        switch (v.getId()) {
            case R.id.baby_account_back:
                onBackPressed();
                break;
            case R.id.baby_account_done:
                if (nameEdit != null) {
                    String name = nameEdit.getText().toString();

                    // instanceof is also false for a null tag, so this check covers the case where
                    // editing was opened without an account.
                    if (nameEdit.getTag() instanceof BabyAccount) {
                        updateName((BabyAccount) nameEdit.getTag(), name);
                    }
                }
                break;
            case R.id.baby_account_name_clear:
                if (nameEdit != null) {
                    nameEdit.setText("");
                }
                break;
        }
    }

    /**
     * Each item click first resolves the account at the clicked position, then picks the action
     * from the id of the clicked child view.
     */
    private ViewClickCallback itemClickListener = new ViewClickCallback() {
        @Override
        public void onItemClick(View view, int position) {
            BabyAccount account = adapter.getAccountAt(position);
            switch (view.getId()) {
                case R.id.baby_account_item_gender:
                    ReportFacade.addItem(84344);

                    showGenderPicker(account);
                    break;
                case R.id.baby_account_item_age:
                    ReportFacade.addItem(84346);
                    showBirthdayPicker(account);
                    break;
                case R.id.baby_account_item_head:
                    ReportFacade.addItem(84340);
                    // The portrait picker reads account.babyId at once, so it is never opened for
                    // a null account.
                    if (adapter != null && account != null) {
                        pickHeadImage(account);
                    }

                    break;
                case R.id.baby_account_item_name:
                    ReportFacade.addItem(84342);
                    setNameEditMode(true, account);
                    break;
                case R.id.baby_account_delete_item:
                    ReportFacade.addItem(84349);
                    // With exactly one account, deletion goes straight to confirmation for the
                    // account at index 0; with two or more, AccountOptDialog asks which one to
                    // delete first.
                    if (adapter.getAccountCount() == 1) {
                        showDeleteConfirmDialog(adapter.getAccountAt(0));
                    } else {
                        new AccountOptDialog(BabyAccountEditActivity.this, 0, new AccountOptDialog.OnAccountSelectedListener() {
                            @Override
                            public void onAccountSelected(BabyAccount account) {
                                showDeleteConfirmDialog(account);
                            }
                        }).show();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ReportFacade.addItem(84348);
        // EventBus throws when the same subscriber registers twice, so registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        setContentView(R.layout.activity_baby_account);
        // Must run before initViews, because initRecyclerView passes the account field to the
        // adapter's constructor.
        readIntentAccount();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Mirrors the guarded registration in onCreate, so events are not delivered to a destroyed
        // activity.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Delivered on the main thread, so the handler may touch views and the adapter directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(StatusEvent event) {
        // Only id 19 is handled; every other StatusEvent is ignored here.
        if (event.id == 19) {
            if (isDeleting) {
                isDeleting = false;
                dismissLoadingDialog();
                if (adapter != null) {
                    reloadAccount();
                    // If the reload leaves no rows, the editor closes, because there is nothing
                    // left to edit.
                    if (adapter.getItemCount() == 0) {
                        finish();
                    }
                }
            }
            onAccountRemoved();
        }
    }

    private void onAccountRemoved() {
    }


    /**
     * Does nothing for a null account or an unchanged gender. The cloud branch changes a copy and
     * leaves the shown account as it is until GenderUpdateTask confirms success. The local branch
     * changes it only when updateLocalAccount returns true.
     */
    private void updateGender(final BabyAccount account, final int gender) {
        if (account != null && gender != account.babyGender) {
            if (account instanceof BabyCloudAccount) {
                showLoading("修改中……");
                // Working on a copy keeps the list showing the old value if the server rejects the
                // change.
                BabyCloudAccount cloudAccount = ((BabyCloudAccount) account).copy();
                cloudAccount.babyGender = gender;
                BabyCloudManager.getInstance().updateSex(cloudAccount, new GenderUpdateCallback(this, gender, account));
            } else {
                if (BabyAlbumManager.getInstance().updateLocalAccount(gender, account.babyId)) {
                    account.babyGender = gender;
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    ReportFacade.addItem(84345);
                    // 通知更新
                    EventBus.getDefault().post(new StatusEvent(12));
                }
            }
        }
    }

    /**
     * An empty name shows a tip and leaves the edit page open. An unchanged name just closes it.
     * The account comes from the EditText tag, so it is non-null on the done path.
     */
    private void updateName(final BabyAccount account, String name) {
        if (TextUtils.isEmpty(name)) {
            ToastUtils.showBottomTip("请输入宝宝名称！", ToastUtils.TipType.TYPE_ORANGE);
        } else {
            if (!name.equals(account.babyName)) {
                // Cloud names change the shown account only after NameUpdateTask gets code 0; the
                // local branch below changes it right away.
                if (account instanceof BabyCloudAccount) {
                    showLoading("修改中……");
                    BabyCloudAccount cloudAccount = ((BabyCloudAccount) account).copy();
                    cloudAccount.babyName = name;
                    BabyCloudManager.getInstance().updateName(cloudAccount, new NameUpdateCallback(this, name, account, cloudAccount));
                } else {
                    // The result of the local write is not checked, so the in-memory name and the
                    // list change even if this write did not persist.
                    BabyAlbumManager.getInstance().updateLocalPath(name, account.babyId);

                    ReportFacade.addItem(84343);

                    account.babyName = name;
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    // 通知更新
                    EventBus.getDefault().post(new StatusEvent(12));
                }
            }
            // 设置原始状态
            setNameEditMode(false, account);
        }
    }

    /**
     * A null account or an empty path shows the "choose again" tip. A path equal to the current
     * portrait does nothing. Otherwise it follows the same cloud-copy and local-write split as the
     * other update methods.
     */
    private void updateHeadImage(final BabyAccount account, final String headPath) {
        if (account != null && !TextUtils.isEmpty(headPath)) {
            if (!headPath.equals(account.portrait)) {
                if (account instanceof BabyCloudAccount) {
                    showLoading("修改中……");
                    BabyCloudAccount cloudAccount = ((BabyCloudAccount) account).copy();
                    cloudAccount.portrait = headPath;
                    BabyCloudManager.getInstance().updatePortrait(cloudAccount, new HeadUpdateCallback(this, headPath, account));
                } else if (BabyAlbumManager.getInstance().updateLabel(headPath, account.babyId)) {
                    ReportFacade.addItem(84341);

                    account.portrait = headPath;
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    EventBus.getDefault().post(new StatusEvent(12));
                }
            }
        } else {
            ToastUtils.showBottomTip("请重新选择宝宝头像", ToastUtils.TipType.TYPE_ORANGE);
        }
    }

    /**
     * Replaces the adapter's account with BabyAlbumManager's current one, and closes the screen
     * when there is no current account.
     */
    private void reloadAccount() {
        BabyAccount account = BabyAlbumManager.getInstance().getCurrentAccount();
        if (account == null) {
            finish();
        } else {
            adapter.setAccount(account);
        }
    }

    /**
     * Cloud accounts are removed asynchronously through BabyCloudManager.createSharedAlbum, with
     * isDeleting set so onEvent can also finish the flow. Local accounts are removed at once
     * through deleteAccount(babyId). A null account is ignored.
     */
    private void deleteAccount(final BabyAccount babyAccount) {
        if (babyAccount == null) {
            return;
        }
        if (babyAccount instanceof BabyCloudAccount) {
            isDeleting = true;
            showLoadingWithTimeout("删除中……", false, true);
            BabyCloudAccount cloudAccount = (BabyCloudAccount) babyAccount;
            String log = "removeCloudAccount count = " + cloudAccount.getAlbumKey();
            BabyCloudManager.getInstance().createSharedAlbum(cloudAccount, new ResultCallback<String>() {
                @Override
                public void onResult(final int code, final String data, final Object extra) {

                    if (extra != null && extra instanceof BabyCloudAccount) {
                        String log = "delete ret=" + code +
                                " data=" + data + "，babyAccount  = " + ((BabyCloudAccount) extra).getAlbumKey();
                    }
                    // The reply may arrive after the user has left, so nothing is posted to a
                    // finishing activity.
                    if (!isFinishing()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The local cloud record is deleted only when the reply has code 0
                                // and non-empty data, and that data is used as the key. On any
                                // other reply the loading dialog is not dismissed here.
                                if (code == 0 && !TextUtils.isEmpty(data)) {
                                    boolean delete = BabyAlbumManager.getInstance().deleteCloudAccount(data);
                                    if (babyAccount != null && babyAccount instanceof BabyCloudAccount) {
                                        String log = "delete=" + delete + ",babyAccount = " + ((BabyCloudAccount) babyAccount).getAlbumKey();
                                    }
                                    dismissLoadingDialog();
                                    if (delete) {
                                        ReportFacade.addItem(84353);
                                        onAccountRemoved();
                                        if (adapter != null) {
                                            reloadAccount();
                                        }
                                        // reloadAccount may already have called finish(); this
                                        // check closes the screen in the same way once the adapter
                                        // reports zero rows.
                                        if (adapter.getItemCount() == 0) {
                                            finish();
                                        }
                                    }
                                }
                            }
                        });
                    }
                }
            });
        } else {
            // The local delete is synchronous, so the loading dialog is shown and dismissed within
            // this same call, whether or not the delete succeeded.
            showLoadingWithTimeout("删除中……", false, true);
            if (BabyAlbumManager.getInstance().deleteAccount(babyAccount.babyId)) {
                ReportFacade.addItem(84353);
                onAccountRemoved();
                reloadAccount();
            }
            dismissLoadingDialog();
        }
    }

    /**
     * The button labels are swapped against their roles: the positive button carries the cancel
     * text and only closes the dialog, while the negative button carries the confirm text and
     * performs the delete.
     */
    private void showDeleteConfirmDialog(final BabyAccount babyAccount) {
        {
            String log = "showComfirmDeleteDialog babyAccount = " + (babyAccount != null ? babyAccount.toString() : null);
        }
        ReportFacade.addItem(84351);

        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, BabyAccountEditActivity.class);
        builder.setIconRes(R.mipmap.dialog_image_type_baby);
        builder.setMessageRes(R.string.baby_album_edit_ask_remove);
        builder.setContentTextRes(R.string.baby_album_edit_remove_tips_info);
        builder.setPositiveButton(R.string.baby_album_edit_remove_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.setNegativeButton(R.string.baby_album_edit_remove_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ReportFacade.addItem(84352);

                dialog.cancel();
                if (babyAccount != null) {
                    deleteAccount(babyAccount);
                }
            }
        });
        builder.createDialog(27).show();
    }


    /**
     * The chosen date reaches updateBirthday as epoch milliseconds together with the picker's type
     * value.
     */
    private void showBirthdayPicker(final BabyAccount account) {
        CustomDatePickerDialog dlg = new CustomDatePickerDialog(this, new CustomDatePickerDialog.DatePickerConfirmListener() {
            @Override
            public void onDateConfirmed(Date date, int type) {
                String log = "time=" + date.toLocaleString() + " type=" + type;
                updateBirthday(account, date.getTime(), type);
            }
        });

        // A stored birthday of 0 counts as unset, so the picker keeps its own default instead of
        // being preset.
        if (account != null && account.babyBirthday != 0) {
            dlg.updateDatePicker(account.babyBirthday, account.babyBirthdayType);
        }

        dlg.show();
    }

    /**
     * Presets the picker with the account's current gender when an account is given; a confirmed
     * choice goes to updateGender.
     */
    private void showGenderPicker(final BabyAccount babyAccount) {
        CustomGenderPickerDialog dlg = new CustomGenderPickerDialog(this, new CustomGenderPickerDialog.GenderPickerConfirmListener() {
            @Override
            public void onGenderConfirmed(int gender) {
                if (babyAccount != null) {
                    updateGender(babyAccount, gender);
                }
            }
        });

        if (babyAccount != null) {
            dlg.updateDatePicker(babyAccount.babyGender);
        }

        dlg.show();
    }

    /**
     * Name editing is active exactly while the edit page is visible; onBackPressed relies on this
     * to close the editor before leaving the screen.
     */
    private boolean isNameEditing() {
        if (editNamePage != null && editNamePage.getVisibility() == View.VISIBLE) {
            return true;
        }
        return false;
    }

    /**
     * Called right after requestFocus in setNameEditMode, so the keyboard opens for the name
     * field.
     */
    private void showSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService
                (Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(nameEdit, 0);
    }

    /**
     * Toggles the edit page, the done button and the title together. Entering edit mode with an
     * account fills in its name, moves the cursor to the end and tags the field with that account.
     * With a null account the previous text and tag stay. Leaving edit mode hides the keyboard but
     * keeps the tag.
     */
    private void setNameEditMode(boolean isEdit, BabyAccount account) {
        if (isEdit) {
            if (editNamePage != null) {
                editNamePage.setVisibility(View.VISIBLE);
            }
            if (doneView != null) {
                doneView.setVisibility(View.VISIBLE);
            }
            if (titleView != null) {
                titleView.setText("设置名称");
            }
            if (nameEdit != null) {
                if (account != null) {
                    nameEdit.setText(account.babyName);
                    if (!TextUtils.isEmpty(account.babyName)) {
                        nameEdit.setSelection(nameEdit.getText().length());
                    }
                    nameEdit.setTag(account);
                }
                // The six-character limit applies only to new input, because the name was set
                // before the filter. An existing seven-character name stays whole until the user
                // edits it.
                nameEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
                nameEdit.requestFocus();
                showSoftKeyboard();
            }

        } else {
            if (editNamePage != null) {
                editNamePage.setVisibility(View.GONE);
            }
            if (doneView != null) {
                doneView.setVisibility(View.GONE);
            }
            if (titleView != null) {
                titleView.setText("编辑信息");
            }
            hideSoftKeyboard();
        }
    }

    /**
     * Back first closes the name editor; only a second press, with the editor hidden, leaves the
     * activity.
     */
    @Override
    public void onBackPressed() {
        if (isNameEditing()) {
            setNameEditMode(false, null);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers start this screen from a non-activity context. A null
     * account is simply not put in the intent.
     */
    public static void start(Context context, BabyAccount babyAccount) {
        Intent intent = new Intent(context, BabyAccountEditActivity.class);
        if (babyAccount != null) {
            intent.putExtra(EXTRA_BABY_DATA, babyAccount);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Presets the selector with the baby's photos, found by babyId, or by album key for cloud
     * accounts. Only the first selected image is used. It is decoded to about 120dp square,
     * rotated by its stored orientation, and saved as a quality-95 JPEG at the path from
     * ClusterImageUtil.getRectLabelDir. That saved path becomes the new portrait.
     */
    private void pickHeadImage(final BabyAccount account) {
        ArrayList<AbsImageInfo> babyPhotos = BabyAlbumManager.getInstance().getPhotosByBabyId(account.babyId);
        if (account instanceof BabyCloudAccount) {
            BabyCloudAccount cloudAccount = (BabyCloudAccount) account;
            // For cloud accounts the album-key lookup replaces the babyId result fetched just
            // above.
            babyPhotos = BabyAlbumManager.getInstance().getPhotosByAlbum(cloudAccount.getAlbumKey());
        }
        final ArrayList<AbsImageInfo> finalBabyPhotos = babyPhotos;
        SelectPhotoManager.getInstance()
                .setPresetImages(finalBabyPhotos)
                .setShowHeader(true)
                .setMultiSelect(true)
                .setAllowPreview(true)
                .setSearchKeyword(getString(R.string.please_choose_face))
                .setShowSelectAll(false)
                .setEnableSwipe(false)
                .setShowCounter(false)
                .startCloudSelect(this, new SelectListener() {
                    @Override
                    public void onConfirm(FragmentActivity activity, List<AbsImageInfo> selectedList) {
                        // Multi-select is enabled, but the selection is only checked for being
                        // non-empty and then reduced to its first element.
                        if (account != null && selectedList != null && !selectedList.isEmpty()) {
                            String origin = selectedList.get(0).getDisplayPath();
                            Bitmap bitmap = ImageUtils.decodeFileSampledToSize(origin, GalleryActionUtils.dpToPxNoActivity(120.0f), GalleryActionUtils.dpToPxNoActivity(120.0f));
                            if (bitmap == null) {
                                return;
                            }
                            // The cast requires the selected items to be ImageInfo instances; an
                            // orientation of 0 means no rotation is applied.
                            int orientation = ((ImageInfo) selectedList.get(0)).orientation;
                            if (orientation != 0) {
                                Bitmap rotateBitmap = ImageUtils.rotateBitmap(orientation, bitmap, true);
                                // After rotation the sampled original is no longer needed, so it
                                // is recycled and the rotated bitmap takes its place.
                                if (bitmap != null && !bitmap.isRecycled()) {
                                    bitmap.recycle();
                                }
                                bitmap = rotateBitmap;
                            }
                            if (bitmap == null) {
                                return;
                            }

                            String rectLabelPath = ClusterImageUtil.getRectLabelDir(origin);
                            boolean isSaveSuc = ImageUtils.saveJpegWithQuality(bitmap, rectLabelPath, 95);
                            // The bitmap is recycled once written; from here on only the saved
                            // file path is used.
                            if (bitmap != null && !bitmap.isRecycled()) {
                                bitmap.recycle();
                            }
                            // A failed save leaves the portrait unchanged and shows no message.
                            if (isSaveSuc) {
                                updateHeadImage(account, rectLabelPath);
                            }
                        }
                    }
                });
    }

    private void readIntentAccount() {
        // Yields null when the activity was started without the extra.
        account = getIntent().getParcelableExtra(EXTRA_BABY_DATA);
    }

    /**
     * The adapter is built from the intent account, and the screen closes at once if that gives
     * zero rows.
     */
    private void initRecyclerView() {
        recyclerView = findViewById(R.id.baby_album_account_recycler_view);

        NCLinearLayoutManager manager = new NCLinearLayoutManager(this, RecyclerView.VERTICAL, false);
        manager.setModuleName("edit_account");
        recyclerView.setLayoutManager(manager);

        adapter = new BabyAccountAdapter(this, account);
        recyclerView.setAdapter(adapter);
        adapter.setClickListener(itemClickListener);
        if (adapter.getItemCount() == 0) {
            finish();
        }
    }

    /**
     * setNameEditMode(false, null) runs last because it needs titleView, doneView, editNamePage
     * and nameEdit to be found already. It starts the screen with the editor hidden and the
     * default title.
     */
    private void initViews() {
        findViewById(R.id.baby_account_back).setOnClickListener(this);

        titleView = findViewById(R.id.baby_account_title);

        doneView = findViewById(R.id.baby_account_done);
        doneView.setOnClickListener(this);

        initRecyclerView();

        editNamePage = findViewById(R.id.baby_account_edit_name_page);
        editNamePage.setOnClickListener(this);

        nameEdit = findViewById(R.id.baby_account_edit_name);
        findViewById(R.id.baby_account_name_clear).setOnClickListener(this);

        setNameEditMode(false, null);
    }

    /**
     * Uses the name field's window token, so it only needs nameEdit to exist, not to have focus.
     */
    private void hideSoftKeyboard() {
        if (nameEdit != null) {
            InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
        }
    }

    /**
     * Does nothing unless the account exists, the birthday is positive and either the date or its
     * type differs. For example, the same date with a new type still triggers an update.
     */
    private void updateBirthday(final BabyAccount account, final long birthday, final int birthdayType) {
        if (account != null && birthday > 0 && (birthday != account.babyBirthday || birthdayType != account.babyBirthdayType)) {
            // Same split as the other updates: the cloud copy is confirmed later by
            // BirthdayUpdateTask, and the local account is changed only when updateAccountFace
            // reports success.
            if (account instanceof BabyCloudAccount) {
                showLoading("修改中……");
                BabyCloudAccount cloudAccount = ((BabyCloudAccount) account).copy();
                cloudAccount.babyBirthday = birthday;
                cloudAccount.babyBirthdayType = birthdayType;
                BabyCloudManager.getInstance().updateBirthday(cloudAccount, new BirthdayUpdateCallback(this, birthday, birthdayType, account));
            } else {
                boolean ret = BabyAlbumManager.getInstance().updateAccountFace(birthday, birthdayType, account.babyId);
                if (account != null && ret) {
                    account.babyBirthday = birthday;
                    account.babyBirthdayType = birthdayType;
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    ReportFacade.addItem(84347);
                    // 通知更新
                    EventBus.getDefault().post(new StatusEvent(12));
                }
            }
        }
    }
}
