/*
 * Adapts a Kotlin Function1 to the push core's IContentListHandler. Each content list received is
 * handed to the callback. A null return from the callback fails the not-null check and throws, so
 * the callback must return a value.
 */
package com.tencent.push;

import com.tencent.qqpimsecure.pushcore.api.handle.IContentListHandler;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

final class ContentListHandler implements IContentListHandler {
    private final Function1 callback;

    ContentListHandler(Function1 callback) {
        this.callback = callback;
    }

    @Override // com.tencent.qqpimsecure.pushcore.api.handle.IContentListHandler
    public final void handleContentList(List list) {
        Object invoke = this.callback.invoke(list);
        Intrinsics.checkNotNullExpressionValue(invoke, "invoke(...)");
    }
}
