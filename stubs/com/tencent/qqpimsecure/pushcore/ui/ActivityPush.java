// Stand-in for the push core's activity-window push (com.tencent.qqpimsecure.pushcore.ui.ActivityPush).
package com.tencent.qqpimsecure.pushcore.ui;

public abstract class ActivityPush extends PushControl {
}
