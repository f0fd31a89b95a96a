/*
 * Source-retained marker annotation for parameters, with no members. It is dropped at compile
 * time.
 */
package com.tencent.gallerymanager.ui.view.bannerview.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.PARAMETER)
public @interface Visibility {
}
