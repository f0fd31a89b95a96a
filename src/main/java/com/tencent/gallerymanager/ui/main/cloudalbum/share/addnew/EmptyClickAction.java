/*
 * A shared no-op Function0 returning Unit; AddPhotoAdapter uses it as its click action until
 * setClickAction replaces it.
 */
package com.tencent.gallerymanager.ui.main.cloudalbum.share.addnew;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class EmptyClickAction extends Lambda implements Function0 {

    public static final EmptyClickAction INSTANCE = new EmptyClickAction();

    EmptyClickAction() {

        super(0);
    }

    @Override
    public Object invoke() {
        return Unit.INSTANCE;
    }
}
