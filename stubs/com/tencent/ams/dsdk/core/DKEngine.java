// Stand-in for the AMS dynamic-ad engine base (com.tencent.ams.dsdk.core.DKEngine): the view-creation request and its listener; no script engine runs here.
package com.tencent.ams.dsdk.core;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.Map;

public abstract class DKEngine {
    public interface OnViewCreateListener {
        void onViewCreateStart();

        void onViewCreate(View view, int errorCode);

        void onViewInitializeError(int errorCode);

        void onViewInitialized();

        void onViewLoadComplete();

        boolean onInterceptViewCreate(View view, int errorCode, Runnable runnable);
    }

    public static class CreateViewInfo {
        public Context context;
        public ViewGroup container;
        public Map<String, String> params;
        public OnViewCreateListener onViewCreateListener;
    }

    public abstract void createView(CreateViewInfo info);
}
