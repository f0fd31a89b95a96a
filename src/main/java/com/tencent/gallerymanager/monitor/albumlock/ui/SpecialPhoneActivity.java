/*
 * Guides the user through granting usage access, accessibility, or both, showing one row for each
 * permission chosen by bit flags. Callers set it up through Builder, which sends the title, texts
 * and flags as Intent extras and leaves the callback in a static slot that the activity takes in
 * onCreate. Every resume rechecks the chosen permissions and ticks their icons. When none is
 * missing it calls onPermissionsGranted and finishes, and each finish calls onFinish when a
 * callback is present.
 */
package com.tencent.gallerymanager.monitor.albumlock.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.business.permission.PermissionSettingsHelper;
import com.tencent.gallerymanager.monitor.albumlock.ui.check.LockPermissionChecker;
import com.tencent.gallerymanager.ui.base.BaseActivity;

// 专门给一些对权限要求比较头疼的手机使用的

public class SpecialPhoneActivity extends BaseActivity implements View.OnClickListener {

    private View scrollView;
    private View topBar;

    private String title;
    private String mainWording;
    private String subWording;

    private int flags = 0;

    /**
     * Taken once from the Builder's static slot, so it is null when nothing was pending.
     */
    private SpecialPhoneCallback callback;

    private View usageIcon, accessIcon;
    private View[] optionRows;

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        readIntent();
        initViews();
    }

    private void readIntent() {
        // Taking clears the slot, so only the first instance created after start receives the
        // callback.
        callback = Builder.takePendingCallback();
        Intent i = getIntent();
        if (null != i) {
            // A missing extra gives 0, which hides both rows, and checkPermissions then treats
            // everything as granted and closes the screen on its first resume.
            flags = i.getIntExtra("flag", 0);
            title = i.getStringExtra("title");
            mainWording = i.getStringExtra("main_wording");
            subWording = i.getStringExtra("sub_wording");
        }
    }

    private void initViews() {
        setContentView(R.layout.activity_special_phone);
        ((TextView) findViewById(R.id.top_bar_title_tv)).setText(title);
        ((TextView) findViewById(R.id.tv_wording)).setText(mainWording);
        ((TextView) findViewById(R.id.tv_sub_title)).setText(subWording);
        scrollView = findViewById(R.id.id_scrollView);
        topBar = findViewById(R.id.top_bar);
        usageIcon = findViewById(R.id.iv_usage);
        accessIcon = findViewById(R.id.iv_access);

        findViewById(R.id.iv_top_back).setOnClickListener(this);
        optionRows = new View[2];
        optionRows[0] = findViewById(R.id.rl_usage);
        optionRows[1] = findViewById(R.id.rl_access);
        // Matches optionRows by index: index 0 is usage, index 1 is accessibility.
        final int[] optionMasks = {
                Builder.FLAG_USAGE,
                Builder.FLAG_ACCESS
        };

        for (int i = 0; i < optionRows.length; i++) {
            optionRows[i].setOnClickListener(this);
            // For example, flags 0x10 hides the usage row and shows the accessibility row, while
            // 0x11 shows both.
            optionRows[i].setVisibility((0 == (flags & optionMasks[i]) ? View.GONE : View.VISIBLE));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_top_back:
                finish();
                break;
            case R.id.rl_usage: {
                final int usage = LockPermissionChecker.getUsageAccessState((Context) this);
                // Settings open only for state 2, but checkPermissions counts only state 1 as
                // granted, so any other state makes this tap do nothing while the screen still
                // waits.
                if (usage == 2) {
                    PermissionSettingsHelper.openUsageAccessSettings(this);
                }
            }
            break;
            case R.id.rl_access: {
                if (!LockPermissionChecker.isAccessibilityEnabled((Context) this)) {
                    PermissionSettingsHelper.openAccessibilitySettings(this);
                }
            }
            break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkPermissions();
    }

    /**
     * 关闭页面时通知回调
     */
    @Override
    public void finish() {
        // After all permissions are granted, the callback gets onPermissionsGranted first and then
        // this onFinish. A back tap triggers only onFinish.
        super.finish();
        if (callback != null) {
            callback.onFinish(this);
        }
    }

    /**
     * 检查权限况
     */
    private void checkPermissions() {
        // Set when at least one chosen permission is still missing, which keeps the screen open.
        boolean needResume = false;
        // 检查无障碍
        if (0 != (flags & Builder.FLAG_ACCESS)) {
            boolean sumGranted = LockPermissionChecker.isAccessibilityEnabled((Context) this);
            accessIcon.setSelected(sumGranted);
            if (!sumGranted) {
                needResume = true;
            }
        }
        // 检查使用情况权限
        if (0 != (flags & Builder.FLAG_USAGE)) {
            int usage = LockPermissionChecker.getUsageAccessState((Context) this);
            usageIcon.setSelected(usage == 1);
            if (usage != 1) {
                needResume = true;
            }
        }
        // This also runs on the first resume, so the screen can close before the user acts on it.
        if (!needResume) {
            if (null != callback) {
                callback.onPermissionsGranted(this);
            }
            finish();
        }
    }

    public static Builder createBuilder(Activity context) {
        return new Builder(context);
    }

    /**
     * Collects texts and flags through chained setters, then start launches the activity with
     * them.
     */
    public static class Builder {
        public static final int FLAG_USAGE = 0x01;
        /**
         * These are separate bits, so they combine: 0x01 | 0x10 = 0x11.
         */
        public static final int FLAG_ACCESS = 0x10;

        private      Activity            activity;
        private      String              title        = "";
        private      String              mainWording  = "";
        private      String              subWording   = "";
        private      int                 flags        = 0;

        /**
         * Holds the callback between start and the activity's onCreate, since the Intent carries
         * only the texts and flags. There is one slot, so a second start before the first activity
         * is created replaces the earlier callback.
         */
        private static SpecialPhoneCallback pendingCallback = null;

        private Builder(Activity activity) {
            this.activity = activity;
        }

        static SpecialPhoneCallback takePendingCallback() {
            SpecialPhoneCallback ret = pendingCallback;
            pendingCallback = null;
            return ret;
        }

        public void start(SpecialPhoneCallback callback) {
            Intent i = new Intent();
            // This is set before launching so that onCreate finds it. If startActivity throws, the
            // callback stays here until the next take.
            pendingCallback = callback;
            i.putExtra("title", title);
            i.putExtra("main_wording", mainWording);
            i.putExtra("sub_wording", subWording);
            i.putExtra("flag", flags);
            i.setClass(activity, SpecialPhoneActivity.class);

            try {
                activity.startActivity(i);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Dropped whether or not the launch succeeded, so the Builder no longer holds the
                // calling Activity and has nothing to launch from on a later start.
                activity = null;
            }
        }

        public Builder withTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder withMainWording(String main) {
            this.mainWording = main;
            return this;
        }

        public Builder withSubWording(String sub) {
            this.subWording = sub;
            return this;
        }

        public Builder setUsageFlag(boolean enabled) {
            if (enabled) {
                this.flags |= FLAG_USAGE;
            } else {
                // Clearing with the complement leaves the other bit alone: 0x11 & ~0x01 = 0x10.
                this.flags &= ~FLAG_USAGE;
            }
            return this;
        }

        public Builder setAccessFlag(boolean enabled) {
            if (enabled) {
                this.flags |= FLAG_ACCESS;
            } else {
                this.flags &= ~FLAG_ACCESS;
            }
            return this;
        }
    }

    /**
     * Both methods do nothing by default, so callers override only the events they need.
     */
    public static class SpecialPhoneCallback {
        /**
         * @param activity 返回SpecialPhoneActivity的实例
         */
        public void onPermissionsGranted(Activity activity) {
        }

        public void onFinish(Activity activity) {
        }
    }
}
