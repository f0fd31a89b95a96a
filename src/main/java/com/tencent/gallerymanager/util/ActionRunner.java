package com.tencent.gallerymanager.util;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Runs a store write and, only when it reports success, the follow-up that mirrors it in memory.
 * A null result counts as failure.
 */
public final class ActionRunner {

    private ActionRunner() {
    }

    public static boolean run(Function0<Boolean> action, Function0<Unit> onSuccess) {
        Boolean result = action.invoke();
        if (result != null && result) {
            onSuccess.invoke();
            return true;
        }
        return false;
    }
}
