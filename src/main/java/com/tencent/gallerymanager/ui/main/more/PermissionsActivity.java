/*
 * Shows a list of permission-backed features, each marked opened or not, under a banner that
 * counts the unopened ones. onCreate builds the views, then buildPermissionItems queries three
 * permission states in a fixed order, turns them into four items, sends analytics events and fills
 * the banner, and the adapter sorts unopened items first. Tapping an item's open button re-checks
 * that permission and either marks the item opened on the spot or runs its listener, which starts
 * a guide, a settings screen or a runtime request and sets waitingForSettings. When the activity
 * resumes with that flag set, the adapter re-checks every unchecked item and the banner is redrawn
 * from the adapter's unchecked count.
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.permission.PermissionDialogs;
import com.tencent.gallerymanager.permission.PermissionGuideLauncher;
import com.tencent.gallerymanager.permission.PermissionManager;
import com.tencent.gallerymanager.permission.PermissionRequester;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.ui.base.BaseFragmentActivity;
import com.tencent.gallerymanager.ui.dialog.Base.DialogManager;
import com.tencent.gallerymanager.util.NotificationUtils;
import com.tencent.gallerymanager.util.ResourceUtils;
import com.tencent.qapmsdk.impl.background.QAPMApplicationStateMonitor;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMAppInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented;
import com.tencent.qapmsdk.impl.instrumentation.QAPMTraceEngine;
import com.tencent.gallerymanager.util.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import pelmelix.common.module.pgsdk.PermissionGuide;

@QAPMInstrumented
public class PermissionsActivity extends BaseFragmentActivity {
    /**
     * Banner views, written only by updateTopBanner; unitView is shown only while the unopened
     * count is above zero.
     */
    private TextView descText;
    private TextView countText;
    private View unitView;
    /**
     * Owns the item list, which after the first load is the only record of which items are opened;
     * onResume reads its unchecked count for the banner.
     */
    private PermissionAdapter adapter;
    private ImageView topBackground;
    /**
     * Created on the first storage request and reused for later ones.
     */
    private PermissionRequester permissionRequester = null;
    /**
     * Set just before the user is sent to a guide, settings screen or permission request. onResume
     * clears it and re-checks only when it is set, so an ordinary resume does not re-query every
     * permission.
     */
    private boolean waitingForSettings = false;

    /**
     * Called by the adapter only when the permission check for the tapped item returns nonzero,
     * meaning the user still has to act.
     */
    public interface ItemOpenListener {
        void onItemOpenClick(PermissionItem permissionItem);
    }

    /**
     * One list row. checked decides whether the row shows the opened label or the open button and
     * where it sorts; type selects which check the adapter runs for it.
     */
    public static class PermissionItem {
        /**
         * Starts false; the adapter reads this field directly rather than through a getter.
         */
        private boolean checked;
        private Drawable icon;
        private ItemOpenListener listener;
        private String title;
        private String desc;
        private int type;

        public PermissionItem(Drawable drawable, String title, String desc, int type, ItemOpenListener listener) {
            this.icon = drawable;
            this.title = title;
            this.desc = desc;
            this.type = type;
            this.listener = listener;
        }

        public Drawable getIcon() {
            return icon;
        }

        public String getTitle() {
            return title;
        }

        public String getDesc() {
            return desc;
        }

        public ItemOpenListener getListener() {
            return listener;
        }

        /**
         * Does not refresh the list; callers follow it with sortAndNotify when the row must be
         * redrawn.
         */
        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        public int getType() {
            return type;
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        QAPMTraceEngine.startTracing(getClass().getName());
        super.onCreate(bundle);
        // initViews must run first: loadPermissions needs the adapter and the banner views it
        // creates.
        initViews();
        loadPermissions();
        ReportFacade.report(84524);
        QAPMAppInstrumentation.activityCreateEndIns();
        QAPMAppInstrumentation.activityCreateForOnFocusChanged(this);
    }

    /**
     * Inflates the layout and keeps references to the banner views and adapter that the rest of
     * the activity writes to.
     */
    private void initViews() {
        setContentView(R.layout.activity_permissions);
        topBackground = (ImageView) findViewById(R.id.permissions_top_bg);
        findViewById(R.id.permissions_back).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                PermissionsActivity.this.onBackClick(view);
            }
        });
        countText = (TextView) findViewById(R.id.permissions_count);
        countText.setTypeface(Typeface.createFromAsset(getAssets(), "tttgb-medium.ttf"));
        unitView = findViewById(R.id.permissions_unit);
        descText = (TextView) findViewById(R.id.permissions_desc);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.permissions_recyclerview);
        adapter = new PermissionAdapter();
        // The list scrolls vertically and shows one row per item.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    private void onBackClick(View view) {
        finish();
    }

    /**
     * When buildPermissionItems returns null, setItems ignores it, so the list stays empty and the
     * banner keeps its layout defaults.
     */
    private void loadPermissions() {
        adapter.setItems(buildPermissionItems());
        adapter.sortAndNotify();
    }

    private ArrayList<PermissionItem> buildPermissionItems() {
        // The states come back in the order asked for, and the loop below reads index 0, 1 and 2
        // by that order; a shorter array leaves the later items out and their state at -1.
        int[] states = PermissionManager.getPermissionStates(new int[]{4, 8, 2});
        if (states == null) {
            return null;
        }
        ArrayList<PermissionItem> arrayList = new ArrayList<>();
        // Per-item states for the summary report: -1 when the states array gave no entry, 1
        // opened, 0 not opened.
        int backupState = -1;
        int gatherState = -1;
        int pushState = -1;
        int sdcardState = -1;
        // The gather item's type 3 is not among the queried types; it takes its state from index 0
        // together with the backup item.
        PermissionItem backupItem = new PermissionItem(getDrawableById(R.drawable.permissions_auto_backup), getString(R.string.permissions_setting_auto_backup), getString(R.string.permissions_need_open_auto_start), 4, new ItemOpenListener() {
            public void onItemOpenClick(PermissionItem item) {
                PermissionsActivity.this.onAlbumLockClick(item);
            }
        });
        PermissionItem gatherItem = new PermissionItem(getDrawableById(R.drawable.permissions_auto_gather), getString(R.string.permissions_photo_auto_class), getString(R.string.permissions_need_open_auto_start_alive), 3, new ItemOpenListener() {
            public void onItemOpenClick(PermissionItem item) {
                PermissionsActivity.this.onPhotoAutoClassClick(item);
            }
        });
        PermissionItem pushItem = new PermissionItem(getDrawableById(R.drawable.permissions_push_notice), getString(R.string.permissions_push_notice), getString(R.string.permissions_need_open_push_power), 8, new ItemOpenListener() {
            public void onItemOpenClick(PermissionItem item) {
                PermissionsActivity.this.onPushNoticeClick(item);
            }
        });
        PermissionItem sdcardItem = new PermissionItem(getDrawableById(R.drawable.permissions_manager_photo), getString(R.string.permissions_help_manger_photo), getString(R.string.permissions_need_open_sdcard_power), 2, new ItemOpenListener() {
            public void onItemOpenClick(PermissionItem item) {
                PermissionsActivity.this.onSdcardClick(item);
            }
        });
        // Counts rows, not permissions, so one unopened state at index 0 adds two.
        int unopenedCount = 0;
        for (int index = 0; index < states.length; index++) {
            int state = states[index];
            LogUtil.debug("_PermissionsActivity", "state=" + state + " index=" + index);
            // A state of 0 counts as opened; any other value counts as not opened.
            boolean opened = state == 0;
            // Index 0 fills the two backup and gather rows, index 1 the push row, index 2 the
            // storage row; any further index is ignored.
            if (index != 0) {
                if (index != 1) {
                    if (index == 2) {
                        sdcardItem.setChecked(opened);
                        arrayList.add(sdcardItem);
                        if (!opened) {
                            unopenedCount++;
                        }
                        if (opened) {
                            ReportFacade.report(84539);
                            sdcardState = 1;
                        } else {
                            ReportFacade.report(84540);
                            sdcardState = 0;
                        }
                    }
                } else {
                    pushItem.setChecked(opened);
                    arrayList.add(pushItem);
                    if (!opened) {
                        unopenedCount++;
                    }
                    if (opened) {
                        ReportFacade.report(84535);
                        pushState = 1;
                    } else {
                        ReportFacade.report(84536);
                        pushState = 0;
                    }
                }
            } else {
                // Both auto-start items share the first state.
                boolean autoStartOpened = opened || !PermissionManager.isAvailable(4) || PermissionManager.isOpenConfirmed(4);
                // Both rows count as opened when the state is 0, when
                // PermissionManager.isAvailable(4) returns false, or when
                // PermissionManager.isOpenConfirmed(4) returns true.
                backupItem.setChecked(autoStartOpened);
                arrayList.add(backupItem);
                gatherItem.setChecked(autoStartOpened);
                arrayList.add(gatherItem);
                // Example: states {1, 0, 1} give 2 here, nothing for push, and 1 for storage, so
                // the banner shows 3.
                unopenedCount = autoStartOpened ? unopenedCount : unopenedCount + 2;
                if (autoStartOpened) {
                    ReportFacade.report(84527);
                    ReportFacade.report(84531);
                    backupState = 1;
                    gatherState = 1;
                } else {
                    ReportFacade.report(84528);
                    ReportFacade.report(84532);
                    backupState = 0;
                    gatherState = 0;
                }
            }
        }
        // Summary is the count, a semicolon, then the four per-item states written back to back;
        // count 3 with states 0, 0, 1, 0 yields "3;0010".
        StringBuilder sb = new StringBuilder();
        sb.append(unopenedCount);
        sb.append(";");
        sb.append(backupState);
        sb.append("");
        sb.append(gatherState);
        sb.append("");
        sb.append(pushState);
        sb.append("");
        sb.append(sdcardState);
        ReportFacade.report(84525, sb.toString());
        // The banner is filled from the local count here, before the items reach the adapter, so
        // countUnchecked cannot be used yet.
        updateTopBanner(unopenedCount);
        return arrayList;
    }

    /**
     * Sets the flag before leaving so the item is re-checked when the user comes back; the item
     * argument is not read.
     */
    private void onAlbumLockClick(PermissionItem permissionItem) {
        waitingForSettings = true;
        PermissionGuideLauncher.launchAutoBackup(this);
        ReportFacade.report(84529);
    }

    private void onPhotoAutoClassClick(PermissionItem permissionItem) {
        waitingForSettings = true;
        PermissionGuideLauncher.launchAutoClassify(this);
        ReportFacade.report(84533);
    }

    /**
     * The flag is set inside checkStoragePermission, and only when a request or dialog is actually
     * started.
     */
    private void onSdcardClick(PermissionItem permissionItem) {
        checkStoragePermission();
    }

    /**
     * A positive count shows the number with its unit and the notice background; zero shows the
     * finished text and normal background and is the only case that sends the all-opened report.
     */
    private void updateTopBanner(int count) {
        if (count > 0) {
            unitView.setVisibility(View.VISIBLE);
            countText.setText(String.valueOf(count));
            descText.setText(getString(R.string.permissions_important_function_need_open));
            topBackground.setImageDrawable(getDrawableById(R.drawable.permissions_top_bg_notice));
            return;
        }
        countText.setText(getString(R.string.permissions_perfect));
        unitView.setVisibility(View.GONE);
        descText.setText(getString(R.string.permissions_important_function_has_open));
        topBackground.setImageDrawable(getDrawableById(R.drawable.permissions_top_bg_normal));
        ReportFacade.report(84526);
    }

    /**
     * Wraps Activity.getDrawable, which resolves the resource against the current theme.
     */
    @SuppressLint({"UseCompatLoadingForDrawables"})
    public Drawable getDrawableById(int resId) {
        return getDrawable(resId);
    }

    /**
     * When notifications are already on, the item is marked opened and re-sorted without leaving
     * the screen; otherwise the flag is set and the system notification settings open, and
     * onResume re-checks on return.
     */
    private void onPushNoticeClick(PermissionItem permissionItem) {
        ReportFacade.report(84537);
        if (NotificationUtils.areNotificationsEnabled2(getApplicationContext())) {
            // A null item leaves the list as it is.
            if (permissionItem != null) {
                permissionItem.setChecked(true);
                adapter.sortAndNotify();
                return;
            }
            return;
        }
        waitingForSettings = true;
        NotificationUtils.openNotificationSettings(this);
    }

    /**
     * From API 23 the runtime storage permission is checked; below that, readability of the
     * external storage directory stands in for it. When access is already there, the method
     * returns without setting the flag or changing the list.
     */
    public void checkStoragePermission() {
        ReportFacade.report(84541);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!PermissionManager.hasPermission(this, 2)) {
                waitingForSettings = true;
                requestStoragePermission();
            }
        } else if (!Environment.getExternalStorageDirectory().canRead()) {
            waitingForSettings = true;
            // The dialog cannot be cancelled by back or an outside touch, so the user must pick a
            // button, and either button opens this app's details page in system settings.
            DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, getClass());
            builder.setTitle(ResourceUtils.getString(R.string.photo_thumb_no_permission)).setMessage(ResourceUtils.getString(R.string.photo_thumb_no_permission_tips)).setCancelable(false).setPositiveButton(R.string.known, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int which) {
                    Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                    // A "package" URI with this app's package name makes the settings screen open
                    // on this app.
                    intent.setData(Uri.fromParts("package", PermissionsActivity.this.getPackageName(), null));
                    PermissionsActivity.this.startActivity(intent);
                }
            }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int which) {
                    Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                    intent.setData(Uri.fromParts("package", PermissionsActivity.this.getPackageName(), null));
                    PermissionsActivity.this.startActivity(intent);
                }
            });
            Dialog dialog = builder.create(1);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    /**
     * Creates the requester for type 2 on first use. When PermissionManager.isFlagEnabled reports
     * the read-storage permission can be asked for, the request runs; otherwise the app settings
     * page is opened so the user can grant it there.
     */
    private void requestStoragePermission() {
        if (permissionRequester == null) {
            permissionRequester = new PermissionRequester(this, 2);
        }
        if (PermissionManager.isFlagEnabled("android.permission.READ_EXTERNAL_STORAGE")) {
            permissionRequester.requestIfNeeded();
            return;
        }
        LogUtil.error("SeniorTool", "canRequestAgain false");
        PermissionDialogs.openAppSettings(this, 2);
    }

    @Override
    protected void onResume() {
        QAPMAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        // The flag is cleared before re-checking, so a second resume without another trip to
        // settings does nothing. checkPermissionStates may re-sort, and the banner is then taken
        // from the adapter's updated unchecked count.
        if (waitingForSettings) {
            waitingForSettings = false;
            adapter.checkPermissionStates();
            updateTopBanner(adapter.countUnchecked());
        }
        QAPMAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Records the key press for tracing, then falls back to the default key handling.
        QAPMActionInstrumentation.onKeyDownAction(keyCode, getClass().getName());
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    protected void onRestart() {
        // This and the start and stop hooks below only add tracing calls around the default
        // lifecycle behaviour.
        QAPMAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        QAPMAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onStart() {
        QAPMApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        QAPMAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        QAPMApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }

    /**
     * Single view type: every row uses the same layout and holder, whatever viewType is passed in.
     */
    private class PermissionAdapter extends RecyclerView.Adapter {
        private ArrayList<PermissionItem> items;

        class ItemViewHolder extends RecyclerView.ViewHolder {
            private TextView desc;
            private View hasOpenLabel;
            private ImageView icon;
            private View openButton;
            private TextView title;

            /**
             * Looks up the row's child views once so binding does not search the layout again.
             */
            private ItemViewHolder(View view) {
                super(view);
                icon = (ImageView) view.findViewById(R.id.icon);
                title = (TextView) view.findViewById(R.id.title);
                desc = (TextView) view.findViewById(R.id.desc);
                openButton = view.findViewById(R.id.open_btn);
                hasOpenLabel = view.findViewById(R.id.has_open);
            }
        }

        private PermissionAdapter() {
            items = new ArrayList<>();
        }

        @Override
        @NonNull
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            // Delegates so the holder is created with its concrete type.
            return onCreateItemViewHolder(viewGroup, viewType);
        }

        @NonNull
        public ItemViewHolder onCreateItemViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            return new ItemViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.permissions_list_item, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
            bindItemViewHolder((ItemViewHolder) viewHolder, position);
        }

        /**
         * An opened row shows the label and hides the button as INVISIBLE, which keeps its space
         * in the layout; an unopened row shows the button, wired to the item bound at this
         * position.
         */
        public void bindItemViewHolder(@NonNull ItemViewHolder itemViewHolder, int position) {
            PermissionItem permissionItem = items.get(position);
            if (permissionItem != null) {
                if (permissionItem.getIcon() != null) {
                    itemViewHolder.icon.setImageDrawable(permissionItem.getIcon());
                }
                itemViewHolder.title.setText(permissionItem.getTitle());
                itemViewHolder.desc.setText(permissionItem.getDesc());
                if (permissionItem.checked) {
                    itemViewHolder.hasOpenLabel.setVisibility(View.VISIBLE);
                    itemViewHolder.openButton.setVisibility(View.INVISIBLE);
                } else {
                    itemViewHolder.hasOpenLabel.setVisibility(View.INVISIBLE);
                    itemViewHolder.openButton.setVisibility(View.VISIBLE);
                    // Stores the position as of this bind; the click handler uses the captured
                    // item, not this tag.
                    itemViewHolder.openButton.setTag(Integer.valueOf(position));
                    itemViewHolder.openButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            PermissionAdapter.this.onOpenButtonClick(permissionItem, view);
                        }
                    });
                }
                // The whole row carries its item as a tag.
                itemViewHolder.itemView.setTag(permissionItem);
            }
        }

        /**
         * Re-checks the permission before acting. A result of 0 marks only the tapped row opened
         * and re-sorts it to the bottom without leaving the screen; any other result hands off to
         * the item's listener. Example: tapping the gather row checks type 4; a result of 0 moves
         * the row below the unopened ones.
         */
        private void onOpenButtonClick(PermissionItem permissionItem, View view) {
            int type = permissionItem.getType();
            // The auto-gather item is governed by the auto-start permission.
            if (type == 3) {
                type = 4;
            }
            if (PermissionGuide.checkPermission(type) != 0) {
                ItemOpenListener listener = permissionItem.getListener();
                if (listener != null) {
                    listener.onItemOpenClick(permissionItem);
                    return;
                }
                return;
            }
            permissionItem.setChecked(true);
            PermissionsActivity.this.adapter.sortAndNotify();
        }

        /**
         * A null list is ignored and the current items kept; otherwise the contents are replaced.
         * Nothing is redrawn here, so callers follow with sortAndNotify.
         */
        public void setItems(ArrayList<PermissionItem> arrayList) {
            if (arrayList != null) {
                if (items.size() > 0) {
                    items.clear();
                }
                items.addAll(arrayList);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Same rule as the banner count: each unchecked row counts once, so the backup and gather
         * rows add two when both are unopened.
         */
        public int countUnchecked() {
            int count = 0;
            for (PermissionItem permissionItem : items) {
                if (!permissionItem.checked) {
                    count++;
                }
            }
            return count;
        }

        /**
         * Only unchecked rows are re-checked and a row is never set back to unchecked. Types 4 and
         * 3 pass when the type-4 check returns 0 or the open is confirmed; type 2 uses the runtime
         * permission from API 23 and directory readability below; type 8 uses the notification
         * setting. Each row that flips sends its own report, and one re-sort runs at the end if
         * any row flipped.
         */
        public void checkPermissionStates() {
            int changed = 0;
            for (PermissionItem permissionItem : items) {
                if (!permissionItem.checked) {
                    int type = permissionItem.getType();
                    if (type != 8) {
                        if (type != 2) {
                            if (type != 3) {
                                if (type == 4 && (PermissionGuide.checkPermission(permissionItem.getType()) == 0 || PermissionManager.isOpenConfirmed(4))) {
                                    permissionItem.setChecked(true);
                                    ReportFacade.report(84530);
                                    changed = 1;
                                }
                            } else if (PermissionGuide.checkPermission(4) == 0 || PermissionManager.isOpenConfirmed(4)) {
                                permissionItem.setChecked(true);
                                ReportFacade.report(84534);
                                changed = 1;
                            }
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (PermissionManager.hasPermission(PermissionsActivity.this.getApplicationContext(), 2)) {
                                permissionItem.setChecked(true);
                                ReportFacade.report(84542);
                                changed = 1;
                            }
                        } else if (Environment.getExternalStorageDirectory().canRead()) {
                            permissionItem.setChecked(true);
                            ReportFacade.report(84542);
                            changed = 1;
                        }
                    } else if (NotificationUtils.areNotificationsEnabled2(PermissionsActivity.this.getApplicationContext())) {
                        permissionItem.setChecked(true);
                        ReportFacade.report(84538);
                        changed = 1;
                    }
                }
            }
            if (changed != 0) {
                sortAndNotify();
            }
        }

        /**
         * Collections.sort is stable, so rows keep their build order inside each group; with only
         * push opened the order becomes backup, gather, storage, push. The whole list is then
         * redrawn.
         */
        public void sortAndNotify() {
            Collections.sort(items, new Comparator<PermissionItem>() {
                public int compare(PermissionItem permissionItem, PermissionItem otherItem) {
                    return compareItems(permissionItem, otherItem);
                }
            });
            notifyDataSetChanged();
        }

        // Unopened items sort before opened ones.
        private int compareItems(PermissionItem permissionItem, PermissionItem otherItem) {
            // A null item compares equal to anything, so it keeps its place against every other
            // row.
            if (permissionItem == null || otherItem == null) {
                return 0;
            }
            // Returns 1 when only the first item is checked, -1 when only the other is, and 0 when
            // both match.
            return permissionItem.checked != otherItem.checked ? permissionItem.checked ? 1 : -1 : 0;
        }
    }
}
