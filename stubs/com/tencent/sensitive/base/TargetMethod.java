// Stand-in for the privacy-API rewrite plugin's annotation (com.tencent.sensitive.base.TargetMethod): read by the build plugin only.
package com.tencent.sensitive.base;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface TargetMethod {
    String value();
}
