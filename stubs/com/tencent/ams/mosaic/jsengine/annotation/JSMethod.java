// Stand-in for the Mosaic ad engine's annotation marking a method callable from scripts (com.tencent.ams.mosaic.jsengine.annotation.JSMethod).
package com.tencent.ams.mosaic.jsengine.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface JSMethod {
}
