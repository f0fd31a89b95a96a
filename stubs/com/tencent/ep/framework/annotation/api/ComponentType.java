// Stand-in for the EP framework's component kinds (com.tencent.ep.framework.annotation.api.ComponentType).
package com.tencent.ep.framework.annotation.api;

public enum ComponentType {
    Business
}
