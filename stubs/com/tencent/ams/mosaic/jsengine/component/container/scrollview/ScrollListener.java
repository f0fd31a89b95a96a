// Stand-in for the Mosaic ad engine's scroll-view listener: scroll changes and the end of a nested scroll.
package com.tencent.ams.mosaic.jsengine.component.container.scrollview;

import android.view.View;

public interface ScrollListener {
    void onScrollChanged(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY);

    void onScrollStopped(View view);
}
