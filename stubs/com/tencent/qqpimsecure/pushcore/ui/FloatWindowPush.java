// Stand-in for the push core's floating-window push (com.tencent.qqpimsecure.pushcore.ui.FloatWindowPush).
package com.tencent.qqpimsecure.pushcore.ui;

public abstract class FloatWindowPush extends PushControl {
}
