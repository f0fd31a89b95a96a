// Stand-in for the Mosaic ad engine's button component (com.tencent.ams.mosaic.jsengine.component.button.ButtonComponentImpl): its normal (0) and pressed (1) colours.
package com.tencent.ams.mosaic.jsengine.component.button;

import android.util.SparseIntArray;

public class ButtonComponentImpl {
    final SparseIntArray stateColors = new SparseIntArray();
}
