/*
 * A no-op one-argument function used as the default click action. `invoke` unboxes its argument to
 * an int, ignores it and returns Unit. One shared instance is created in the static initializer.
 */
package com.tencent.gallerymanager.ui.main.cloudalbum.share.detail.adapter;

import kotlin.Metadata;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

@Metadata
final class DefaultClickAction
	extends Lambda
	implements Function1 {
	public static final DefaultClickAction INSTANCE;

	DefaultClickAction() {
		super(1);
	}

	@Override
	public Object invoke(Object p1) {
		// The argument must be a Number, or this cast throws ClassCastException.
		this.invoke(((Number)p1).intValue());
		return Unit.INSTANCE;
	}



	public final void invoke(int it) {
	}

	static {
		DefaultClickAction action = new DefaultClickAction();
		INSTANCE = action;
	}
}
