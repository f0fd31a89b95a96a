/*
 * Fires trigger 1001, which PushManager2's strategy answers with 3 at once.
 */
package com.tencent.push.abtest;

import com.tencent.push.PushTrigger;

public final class AbTestTrigger {
    public static final void trigger() {
        PushTrigger.trigger(1001);
    }
}
