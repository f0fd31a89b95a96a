/*
 * The generic invoke casts its argument to List, passes it to the typed overload and returns
 * Unit.INSTANCE. It never returns null, so ContentListHandler's not-null check on the result
 * passes.
 */
package com.tencent.push;

import com.tencent.push.recommend.RecommendHelper;
import com.tencent.qqpimsecure.pushcore.common.ContentInfoForPush;

import kotlin.Metadata;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.FunctionReferenceImpl;

import java.util.List;

/**
 * Binds RecommendHelper.recommend(List) as a one-argument Function1, so ContentListHandler can
 * call it. The helper is held as the receiver.
 */
@Metadata
final class RecommendListCallback extends FunctionReferenceImpl implements Function1 {
    @Override
    public Object invoke(Object p1) {
        // An argument that is not a List throws ClassCastException here.
        invoke((List) p1);
        return Unit.INSTANCE;
    }

    public final void invoke(List<ContentInfoForPush> list) {
        // A null list throws here before RecommendHelper is reached.
        Intrinsics.checkNotNullParameter(list, "p1");
        ((RecommendHelper) this.receiver).recommend(list);
    }

    RecommendListCallback(RecommendHelper recommendHelper) {
        // The arguments are the arity 1, the bound receiver, the owning class, and the name and
        // JVM signature of the referenced method.
        super(1, recommendHelper, RecommendHelper.class, "recommend", "recommend(Ljava/util/List;)V", 0);
    }
}
