/*
 * Helpers around the floating-window permission: a Parcelable Action record, a check of whether
 * this app may draw overlays, and TipsWindow, a toast-type tip bar added straight to the
 * WindowManager. getFloatWindowState2 returns 1 (on), 0 (off) or -1 (unknown), and
 * isFloatWindowOpen folds unknown into open. TipsWindow inflates its views lazily on first show.
 * It keeps an isShowing flag so only one copy is attached, and schedules its own removal.
 */
package com.tencent.gallerymanager.ui.main.screenshotfloatwindow.guide;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import common.foundation.platform.app.base.context.AppContextHolder;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.util.RomChecker;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class AccessHelper {

    /**
     * A plain record moved through a Parcel. writeToParcel and CREATOR must use the same field
     * order: b, c, e, g, f, j, k, list count and list, h, i, then d.
     */
    public static class Action implements Parcelable {

        public int b;
        public boolean c;
        public long d;
        public String e = null;
        public String f = "";
        public String g = "";
        public String h = null;

        public int i;
        public String j = null;

        public String k = "";
        public ArrayList<String> l = new ArrayList<>();

        public Action() {
        }

        @Override
        public String toString() {
            return super.toString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.b);
            dest.writeInt(this.c ? 1 : 0);
            dest.writeString(this.e);
            dest.writeString(this.g);
            dest.writeString(this.f);
            dest.writeString(this.j);
            dest.writeString(k);
            // A null or empty list is written as count 0 with no list body, and the reader reads a
            // list only when the count is positive; keeping both sides paired this way holds the
            // fields after it aligned.
            if (l!=null&&!l.isEmpty()) {
                dest.writeInt(l.size());
                dest.writeStringList(l);
            }else{
                dest.writeInt(0);
            }
            dest.writeString(h);
            dest.writeInt(this.i);
            dest.writeLong(this.d);
        }

        public static final Creator<Action> CREATOR = new Creator<Action>() {
            @Override
            public Action createFromParcel(Parcel source) {
                Action action = new Action();
                action.b = source.readInt();
                action.c = source.readInt() == 1;
                action.e = source.readString();
                action.g = source.readString();
                action.f = source.readString();
                action.j = source.readString();
                action.k = source.readString();
                int size = source.readInt();
                if (size > 0) {
                        source.readStringList(action.l);
                }
                action.h = source.readString();
                action.i = source.readInt();
                action.d = source.readLong();
                return action;
            }

            @Override
            public Action[] newArray(int size) {
                return new Action[size];
            }
        };
    }

    /**
     * On KitKat and later this calls AppOpsManager.checkOp by reflection with op 24, the calling
     * uid and the package. MODE_ALLOWED gives 1, and MODE_DEFAULT gives 1 only if
     * SYSTEM_ALERT_WINDOW is granted. Any other mode gives 0, and any exception leaves -1. Before
     * KitKat only MIUI V5 is checked, through a bit in ApplicationInfo.flags; if that lookup
     * fails, or on other older systems, the result stays -1.
     */
    public static int getFloatWindowState2() {
        int value = -1; // -1: 无法判断
        int state = 0; // 0: 关闭, 1: 开启
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Context context = AppContextHolder.context;
            try {
                Object object = context.getApplicationContext().getSystemService(Context.APP_OPS_SERVICE);
                Method method = object.getClass().getMethod("checkOp", new Class[]{int.class, int.class, String.class});
                int checkAppop = ((Integer) method.invoke(object, new Object[]{Integer.valueOf(24), Integer.valueOf(Binder.getCallingUid()), context.getPackageName()})).intValue();
                if (checkAppop == AppOpsManager.MODE_DEFAULT) {
                    if (context.checkCallingOrSelfPermission("android.permission.SYSTEM_ALERT_WINDOW") == PackageManager.PERMISSION_GRANTED) {
                        state = 1;
                        value = state;
                    }
                }
                if(checkAppop==AppOpsManager.MODE_ALLOWED){
                    state = 1;
                }
                value = state;
            } catch (Throwable th) {
            }
        } else if (RomChecker.isMiuiV5()) {
            Context context2 = AppContextHolder.context;
            Object ai = null;
            try {
                ai = context2.getPackageManager().getApplicationInfo(context2.getPackageName(), 0);
            } catch (Throwable th2) {
            }
            if (ai != null) {
                if ((((ApplicationInfo) ai).flags & 134217728) == 0) {
                    state = 0;
                } else {
                    state = 1;
                }
                value = state;
            }
        }
        return value;
    }

    /**
     * Only a definite 0 counts as closed; an undetermined -1 is reported as open.
     */
    public static boolean isFloatWindowOpen() {
        return getFloatWindowState2() != 0;
    }
    /**
     * All fields stay null until the first show; windowManager being null is what triggers
     * initViews.
     */
    public static class TipsWindow{
        WindowManager windowManager;
        WindowManager.LayoutParams layoutParams;
        boolean isShowing = false;
        TextView tipsText = null;
        ImageView closeButton = null;
        RelativeLayout rootLayout;
        Handler dismissHandler;
        private void initViews(Context context){
            windowManager = (WindowManager)context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            // Full width and content height, toast window type, not focusable, translucent and
            // locked to portrait.
            layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_TOAST, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
            layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

            rootLayout = (RelativeLayout) LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.layout_floatwidow_tips, null);
            closeButton = (ImageView)rootLayout.findViewById(R.id.iv_guide_close);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            tipsText = (TextView)rootLayout.findViewById(R.id.iv_guide_tips);
        }

        /**
         * isShowing is cleared before removeView and any exception is swallowed, so a second call
         * from the close button or the timer does nothing.
         */
        public void dismiss(){
            try {
                if (isShowing) {
                    isShowing = false;
                    windowManager.removeView(rootLayout);
                }
            }catch (Exception e){
            }
        }

        public void show(Context context,String tips, long delay,int x,int y){
            showWithGravity(context,tips,delay,-1,x,y);
        }

        /**
         * A call while already showing is ignored, new text included. An explicit gravity wins,
         * with x and y left at 0. With gravity -1, x and y both negative give bottom-left;
         * otherwise the bar goes top-left at (x, y), so x=-1, y=50 gives top-left at (-1, 50).
         */
        public void showWithGravity(Context context,String tips,long delay,int gravity,int x,int y){
            if (windowManager == null){
                initViews(context);
            }
            if (!isShowing){
                tipsText.setText(tips);
                layoutParams.x = 0;
                layoutParams.y = 0;
                if (gravity!=-1){
                    layoutParams.gravity = gravity;
                }else{
                    if (x<0&&y<0) {
                        layoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
                    }else{
                        layoutParams.gravity = Gravity.TOP|Gravity.LEFT;
                        layoutParams.x=x;
                        layoutParams.y=y;
                    }
                }

                isShowing = true;
                windowManager.addView(rootLayout, layoutParams);
                // A negative delay means the default 8000 ms; 0 dismisses on the next pass of the
                // message loop.
                if (delay<0){
                    delay = 8000;
                }
                // Cancels a timer left from an earlier show so it cannot remove this newer display
                // early; the new Handler binds to the calling thread's Looper.
                if (dismissHandler != null) {
                    dismissHandler.removeCallbacksAndMessages(null);
                }
                dismissHandler = new Handler();
                dismissHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                },delay);
            }
        }

    }

}
