/*
 * Lists a fixed set of permission-like features (codes 4, 3, 8 and 2), each shown with a granted
 * mark or an open button. The header counts how many are still off. onCreate builds the views,
 * queries PermissionManager for every code, turns the results into PermissionItem2 rows and hands
 * them to the inner adapter, which sorts rows that are not granted to the top. Tapping a row's
 * button either marks it granted right away or runs the row's action, which opens a guide, a
 * settings screen or a permission request, and sets pendingReturn. When the activity resumes with
 * pendingReturn set, the adapter re-checks only the rows not yet granted and the header is
 * recomputed. Report items are sent for the page view, each state and each action.
 */
package com.tencent.gallerymanager.ui.main.more;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.permission.PermissionDialogs;
import com.tencent.gallerymanager.permission.PermissionGuideLauncher;
import com.tencent.gallerymanager.permission.PermissionManager;
import com.tencent.gallerymanager.permission.PermissionRequester;
import com.tencent.gallerymanager.ui.base.BaseFragmentActivity;
import com.tencent.gallerymanager.ui.dialog.Base.DialogManager;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.NotificationUtils;

import java.util.ArrayList;
import java.util.Collections;

public class PermissionListActivity extends BaseFragmentActivity {

    /**
     * Set before leaving for a settings screen, guide or permission prompt, and cleared in
     * onResume once the states have been re-checked. It ensures the re-check happens only after
     * such a trip.
     */
    private boolean pendingReturn = false;
    // 负责权限相关的工作
    private PermissionRequester permissionHelper = null;
    // 适配器
    private PermissionAdapter permissionAdapter;
    private ImageView topBgView;
    private TextView countText;
    private View unitView;
    private TextView descText;

    /**
     * Maps each code to a row with its icon, strings and click action, keeping input order.
     * Unknown codes produce no row, so the result can be shorter than the input.
     */
    private ArrayList<PermissionItem2> buildPermissionItems(int[] perms) {
        ArrayList<PermissionItem2> items = new ArrayList<>(perms.length);
        for (int i = 0; i < perms.length; i++) {
            switch (perms[i]) {
                case 2:
                    items.add(
                            new PermissionItem2(getDrawableRes(R.drawable.permissions_manager_photo),
                                    getString(R.string.permissions_help_manger_photo),
                                    getString(R.string.permissions_need_open_sdcard_power),
                                    2,
                                    this::openSdcardSetting));
                    break;
                case 3:
                    items.add(new PermissionItem2(getDrawableRes(R.drawable.permissions_auto_gather),
                            getString(R.string.permissions_photo_auto_class),
                            getString(R.string.permissions_need_open_auto_start_alive),
                            3,
                            this::openAutoStartSetting));
                    break;
                case 4:
                    items.add(new PermissionItem2(getDrawableRes(R.drawable.permissions_auto_backup),
                            getString(R.string.permissions_setting_auto_backup),
                            getString(R.string.permissions_need_open_auto_start),
                            4,
                            this::openAutoBackupSetting));
                    break;
                case 8:
                    items.add(new PermissionItem2(getDrawableRes(R.drawable.permissions_push_notice),
                            getString(R.string.permissions_push_notice),
                            getString(R.string.permissions_need_open_push_power),
                            8,
                            this::handlePushNotice));
                    break;
                default:
                    break;
            }
        }
        return items;
    }

    private void loadPermissions() {
        // setItems replaces the rows, and sortAndNotify orders them and redraws the list.
        permissionAdapter.setItems(checkPermissionStates());
        permissionAdapter.sortAndNotify();
    }

    /**
     * Builds the rows and marks each one granted or not, reports every state, and updates the
     * header with the count of rows that are not granted.
     */
    private ArrayList<PermissionItem2> checkPermissionStates() {
        int[] perms = new int[] {4, 3, 8, 2};

        int[] states = PermissionManager.getPermissionStates(perms);
        // A missing or short state array yields an empty list, so the screen shows no rows and the
        // header keeps its layout defaults.
        if (states == null || states.length < perms.length) {
            return new ArrayList<>();
        }

        ArrayList<PermissionItem2> items = buildPermissionItems(perms);
        int count = items.size();
        int hasNotOpen = 0;
        StringBuilder result = new StringBuilder();
        // All four codes in perms produce a row, so items, perms and states share one index. A
        // code without a row would misalign them.
        for (int i = 0; i < count; i++) {
            int state = states[i];
            String stateLog = "state=" + state + " index=" + i;
            // A state of 0 counts as granted. A code that needs no authorization also counts as
            // granted whatever its state.
            boolean granted = state == 0;
            // 自启动不可用时按自动备份的权限判断
            if (perms[i] == 3
                    && !PermissionManager.isAvailable(3)) {
                granted = granted || !PermissionManager.needsAuthorization(4);
            } else {
                granted = granted || !PermissionManager.needsAuthorization(perms[i]);
            }

            PermissionItem2 item = items.get(i);
            item.setGranted(granted);
            if (granted) {
                result.append("1");
            } else {
                result.append("0");
                hasNotOpen++;
            }
            // Joins the flags with "、" and adds no separator after the last one. For example,
            // granted, not, granted, granted gives "1、0、1、1".
            if (i < count - 1) {
                result.append("、");
            }
            reportPermissionState(granted, perms[i]);
        }
        // Sends the count of rows that are not granted, then a semicolon, then the flags. For the
        // example above that is "1;1、0、1、1".
        ReportFacade.addParamValues(84525, hasNotOpen + ";" + result.toString());

        updateHeader(hasNotOpen);

        return items;
    }

    /**
     * Must run before loadPermissions, because updateHeader and setItems use the views and the
     * adapter created here.
     */
    private void initViews() {
        setContentView(R.layout.activity_permissions);
        topBgView = (ImageView) findViewById(R.id.permissions_top_bg);
        findViewById(R.id.permissions_back).setOnClickListener(v -> onBackClick(v));
        countText = (TextView) findViewById(R.id.permissions_count);
        // The count text uses a font loaded from the assets folder. The asset must exist,
        // otherwise createFromAsset throws.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "tttgb-medium.ttf");
        countText.setTypeface(typeface);
        unitView = findViewById(R.id.permissions_unit);
        descText = (TextView) findViewById(R.id.permissions_desc);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.permissions_recyclerview);
        permissionAdapter = new PermissionAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(permissionAdapter);
    }

    /**
     * These three wrappers match OnItemActionListener's signature so they can be passed as method
     * references. They ignore the item.
     */
    private void openAutoBackupSetting(PermissionItem2 item) {
        openAutoBackupPermission();
    }

    private void openAutoStartSetting(PermissionItem2 item) {
        openAutoStartPermission();
    }

    private void openSdcardSetting(PermissionItem2 item) {
        checkStoragePermission();
    }

    private void onBackClick(View v) {
        finish();
    }

    /**
     * Opens the system application-details screen for this package, built from a "package" Uri.
     */
    private void goToAppSettings(DialogInterface dialog, int which) {
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        startActivity(intent);
    }

    private void cancelToAppSettings(DialogInterface dialog, int which) {
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        startActivity(intent);
    }

    /**
     * pendingReturn is set before the guide opens, so onResume re-checks the row afterwards.
     */
    private void openAutoBackupPermission() {
        pendingReturn = true;
        PermissionGuideLauncher.launchAutoBackup(this);
        ReportFacade.addItem(84529);
    }

    private void openAutoStartPermission() {
        pendingReturn = true;
        PermissionGuideLauncher.launchAutoClassify(this);
        ReportFacade.addItem(84533);
    }

    /**
     * If notifications are already enabled, the row is marked granted on the spot and the list and
     * header are updated without leaving the screen. Otherwise the system notification settings
     * open and the re-check waits for onResume.
     */
    private void handlePushNotice(PermissionItem2 item) {

        ReportFacade.addItem(84537);
        if (NotificationUtils.areNotificationsEnabled2(getApplicationContext())) {
            if (item != null) {
                item.setGranted(true);
                permissionAdapter.sortAndNotify();
                updateHeader(permissionAdapter.countNotGranted());
            }
        } else {
            pendingReturn = true;
            NotificationUtils.openNotificationSettings(this);
        }
    }

    /**
     * Each known code reports one item for granted and another for not granted. Other codes report
     * nothing.
     */
    private void reportPermissionState(boolean state, int type) {
        switch (type) {
            case 2:
                if (state) {
                    ReportFacade.addItem(84539);
                } else {
                    ReportFacade.addItem(84540);
                }
                break;
            case 3:
                if (state) {
                    ReportFacade.addItem(84531);
                } else {
                    ReportFacade.addItem(84532);
                }
                break;

            case 4:
                if (state) {
                    ReportFacade.addItem(84527);
                } else {
                    ReportFacade.addItem(84528);
                }
                break;
            case 8:
                if (state) {
                    ReportFacade.addItem(84535);
                } else {
                    ReportFacade.addItem(84536);
                }
                break;
            default:
        }
    }

    /**
     * A positive count shows the number, the unit and the "need open" texts. Zero shows the
     * "perfect" text, hides the unit, switches the background and sends a report item.
     */
    private void updateHeader(int count) {
        if (count > 0) {
            unitView.setVisibility(View.VISIBLE);
            countText.setText(String.valueOf(count));
            descText.setText(getString(R.string.permissions_important_function_need_open));
            topBgView.setImageDrawable(getDrawableRes(R.drawable.permissions_top_bg_notice));
        } else {
            countText.setText(getString(R.string.permissions_perfect));
            unitView.setVisibility(View.GONE);
            descText.setText(getString(R.string.permissions_important_function_has_open));
            topBgView.setImageDrawable(getDrawableRes(R.drawable.permissions_top_bg_normal));
            ReportFacade.addItem(84526);
        }
    }

    /**
     * The requester for code 2 is created lazily on first use and then reused.
     */
    private void requestStoragePermission() {
        if (permissionHelper == null) {
            permissionHelper = new PermissionRequester(this, 2);
        }

        // When the flag for READ_EXTERNAL_STORAGE is not enabled, it sends the user to the app
        // settings instead of asking at runtime.
        if (PermissionManager.isFlagEnabled("android.permission.READ_EXTERNAL_STORAGE")) {
            permissionHelper.requestIfNeeded();
        } else {
            PermissionDialogs.openAppSettings(this, 2);
        }
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    public Drawable getDrawableRes(int res) {
        return getDrawable(res);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews();

        loadPermissions();

        ReportFacade.addItem(84524);
    }

    /**
     * Re-checks only after returning from a trip that set pendingReturn. Other resumes leave the
     * rows as they are.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (pendingReturn) {
            pendingReturn = false;
            permissionAdapter.refreshGrantedStates();
            updateHeader(permissionAdapter.countNotGranted());
        }
    }

    /**
     * From API 23, which has runtime permissions, it checks code 2 through PermissionManager and
     * requests it if missing. Below that it can only test whether the external storage directory
     * is readable and, if not, shows a dialog that leads to the app settings. Nothing happens when
     * access is already present.
     */
    public void checkStoragePermission() {
        ReportFacade.addItem(84541);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!PermissionManager.hasPermission(this, 2)) {
                pendingReturn = true;
                requestStoragePermission();
            }
        } else {
            if (!Environment.getExternalStorageDirectory().canRead()) {
                pendingReturn = true;
                DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this,
                        getClass());
                builder.setTitle(GalleryActionUtils.getStringRes(R.string.photo_thumb_no_permission));
                builder.setMessage(GalleryActionUtils.getStringRes(R.string.photo_thumb_no_permission_tips));
                builder.setCanceledOnTouchOutside(false);
                builder.setNegativeButton(R.string.known, (dialog, which) -> goToAppSettings(dialog, which));
                builder.setPositiveButton(R.string.cancel, (dialog, which) -> cancelToAppSettings(dialog, which));
                // Outside touches are disabled on both the builder and the created dialog, so the
                // user must press a button.
                Dialog dialog = builder.createDialog(1);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        }
    }

    /**
     * Action run when the open button of a row that is not granted is tapped, and onItemClick
     * re-checks the state first.
     */
    public interface OnItemActionListener {
        void onAction(PermissionItem2 item);
    }

    /**
     * One list row. granted starts false and is read directly by the adapter's sorting, counting
     * and binding. It is only ever set to true in this file.
     */
    public static class PermissionItem2 {
        private Drawable icon;
        private String title;
        private String desc;
        private OnItemActionListener action;
        private int type;
        private boolean granted;

        public PermissionItem2(Drawable icon, String title, String desc, int type, OnItemActionListener action) {
            this.icon = icon;
            this.title = title;
            this.desc = desc;
            this.type = type;
            this.action = action;
        }

        public String getDesc() {
            return desc;
        }

        public Drawable getIcon() {
            return icon;
        }

        public OnItemActionListener getAction() {
            return action;
        }

        public int getType() {
            return type;
        }

        public String getTitle() {
            return title;
        }

        public void setGranted(boolean granted) {
            this.granted = granted;
        }
    }

    /**
     * Owns the row list. Granted flags are only raised here, never cleared, so a permission
     * revoked while the screen is open keeps showing as granted.
     */
    private class PermissionAdapter extends RecyclerView.Adapter<PermissionAdapter.PermissionViewHolder> {
        private ArrayList<PermissionItem2> items = new ArrayList<>();

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Re-queries only rows that are not granted, and each row that became granted sends its
         * own report item. It re-sorts and redraws only when at least one row changed.
         */
        public void refreshGrantedStates() {
            boolean changed = false;
            for (PermissionItem2 item : items) {
                if (item.granted) {
                    continue;
                }

                switch (item.getType()) {
                    case 8:
                        if (NotificationUtils
                                .areNotificationsEnabled2(getApplicationContext())) {
                            changed = true;
                            item.setGranted(true);

                            ReportFacade.addItem(84538);
                        }
                        break;
                    // Uses the same code 3 to code 4 fallback as the first check. A state of 0 or
                    // an open confirmation from PermissionManager counts as granted.
                    case 3:
                        int type = item.getType();
                        if (type == 3
                                && !PermissionManager.isAvailable(3)) {
                            type = 4;
                        }
                        int state = PermissionManager.getPermissionState(type);
                        if (state == 0 || PermissionManager.isOpenConfirmed(type)) {
                            changed = true;
                            item.setGranted(true);

                            // 统计 Report
                            ReportFacade.addItem(84534);
                        }
                        break;

                    case 4:
                        int stype = item.getType();
                        if (PermissionManager.getPermissionState(stype) == 0
                                || PermissionManager.isOpenConfirmed(stype)) {
                            changed = true;
                            item.setGranted(true);
                            // 统计 Report
                            ReportFacade.addItem(84530);
                        }
                        break;

                    // Uses the same API-level split as checkStoragePermission, with the
                    // application context.
                    case 2:
                        boolean accessGranted;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            accessGranted = PermissionManager.hasPermission(getApplicationContext(), 2);
                        } else {
                            accessGranted = Environment.getExternalStorageDirectory().canRead();
                        }

                        if (accessGranted) {
                            changed = true;
                            item.setGranted(true);
                            ReportFacade.addItem(84542);
                        }
                        break;
                }
            }

            if (changed) {
                sortAndNotify();
            }
        }

        /**
         * Counts rows whose granted flag is false. The header uses this count after any change
         * that happens after the first load.
         */
        public int countNotGranted() {
            int notOpen = 0;
            for (PermissionItem2 item : items) {
                if (!item.granted) {
                    notOpen++;
                }
            }
            return notOpen;
        }

        /**
         * Granted rows show the "has open" mark and hide the button without removing its space.
         * Other rows get a fresh click listener bound to that row's item.
         */
        @Override
        public void onBindViewHolder(@NonNull PermissionViewHolder holder, final int position) {
            final PermissionItem2 item = items.get(position);
            if (item != null) {
                if (item.getIcon() != null) {
                    holder.iconView.setImageDrawable(item.getIcon());
                }
                holder.titleView.setText(item.getTitle());
                holder.descView.setText(item.getDesc());

                if (item.granted) {
                    holder.hasOpenView.setVisibility(View.VISIBLE);
                    holder.openButton.setVisibility(View.INVISIBLE);
                } else {
                    holder.hasOpenView.setVisibility(View.INVISIBLE);
                    holder.openButton.setVisibility(View.VISIBLE);
                    holder.openButton.setTag(position);
                    holder.openButton.setOnClickListener(v -> onItemClick(item, v));
                }
                holder.itemView.setTag(item);
            }
        }

        /**
         * Re-checks the state first, with the code 3 fallback, so a permission granted elsewhere
         * is marked without running the row's action.
         */
        private void onItemClick(PermissionItem2 item,View view) {
            int type = item.getType();
            if (type == 3
                    && !PermissionManager.isAvailable(3)) {
                type = 4;
            }

            if (PermissionManager.getPermissionState(type) == 0) {
                item.setGranted(true);
                permissionAdapter.sortAndNotify();
                updateHeader(countNotGranted());
            } else {
                OnItemActionListener action = item.getAction();
                if (action != null) {
                    action.onAction(item);
                }
            }
        }

        @NonNull
        @Override
        public PermissionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.permissions_list_item,
                    parent, false);
            return new PermissionViewHolder(view);
        }

        /**
         * Null input is ignored and keeps the current rows. Otherwise the contents are copied into
         * the adapter's own list, replacing what was there.
         */
        public void setItems(ArrayList<PermissionItem2> items) {
            if (items == null) {
                return;
            }

            if (this.items.size() > 0) {
                this.items.clear();
            }

            this.items.addAll(items);
        }

        /**
         * Rows that are not granted sort before granted ones. Collections.sort is stable, so rows
         * with the same state keep the build order 4, 3, 8, 2. A null row compares as equal.
         */
        public void sortAndNotify() {
            // 未开启的排在前面
            Collections.sort(items, (o1, o2) -> {
                int result = 0;
                if (o1 != null && o2 != null) {
                    int state1 = o1.granted ? 1 : 0;
                    int state2 = o2.granted ? 1 : 0;
                    result = state1 == state2 ? 0 : (o1.granted ? 1 : -1);
                }
                return result;
            });
            notifyDataSetChanged();
        }

        /**
         * Caches the five child views looked up once when the row layout is inflated.
         */
        class PermissionViewHolder extends RecyclerView.ViewHolder {
            private ImageView iconView;
            private TextView titleView;
            private TextView descView;
            private View openButton;
            private View hasOpenView;

            private PermissionViewHolder(View itemView) {
                super(itemView);
                iconView = (ImageView) itemView.findViewById(R.id.icon);
                titleView = (TextView) itemView.findViewById(R.id.title);
                descView = (TextView) itemView.findViewById(R.id.desc);
                openButton = itemView.findViewById(R.id.open_btn);
                hasOpenView = itemView.findViewById(R.id.has_open);
            }
        }
    }
}
