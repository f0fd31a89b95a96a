// Stand-in for the Mosaic ad engine's annotation marking a type exposed to scripts (com.tencent.ams.mosaic.jsengine.annotation.JSAgent).
package com.tencent.ams.mosaic.jsengine.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface JSAgent {
    MethodScope methodScope();
}
