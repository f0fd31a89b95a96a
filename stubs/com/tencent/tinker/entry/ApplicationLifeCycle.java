// Stand-in for Tinker's ApplicationLifeCycle (hot-fix SDK): the callbacks TinkerApplication hands to its delegate.
package com.tencent.tinker.entry;

import android.content.Context;

public interface ApplicationLifeCycle {
    void onBaseContextAttached(Context base);

    void onCreate();

    void onLowMemory();

    void onTrimMemory(int level);
}
