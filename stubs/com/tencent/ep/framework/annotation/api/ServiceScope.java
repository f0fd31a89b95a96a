// Stand-in for the EP framework's service scopes (com.tencent.ep.framework.annotation.api.ServiceScope).
package com.tencent.ep.framework.annotation.api;

public enum ServiceScope {
    LazySingleton
}
