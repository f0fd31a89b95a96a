// Stand-in for the Mosaic ad engine's method scope of a script-exposed type (com.tencent.ams.mosaic.jsengine.annotation.MethodScope).
package com.tencent.ams.mosaic.jsengine.annotation;

public enum MethodScope {
    SPECIFIED
}
