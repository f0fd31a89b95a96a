/*
 * Zero-argument function that TemplateGroupHolder's Lazy calls once to build its shared holder
 * through the marker constructor.
 */
package com.tencent.gallerymanager.ui.main.moment.model;

import kotlin.Metadata;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

@Metadata
final class TemplateGroupLazyFactory extends Lambda<TemplateGroupHolder> implements Function0<TemplateGroupHolder> {
    public static final TemplateGroupLazyFactory INSTANCE = new TemplateGroupLazyFactory();

    TemplateGroupLazyFactory() {
        super(0);
    }

    @Override
    public final TemplateGroupHolder invoke() {
        return new TemplateGroupHolder(null);
    }
}
