/*
 * Marks a class as a service and records its interfaces, priority, component type and scope. CLASS
 * retention keeps the annotation in class files but not in runtime reflection, so only tools that
 * read class files can see it.
 */
package com.tencent.ep.framework.annotation.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE})
@Retention(RetentionPolicy.CLASS)
public @interface EpService {

    /**
     * 服务依赖于哪些接口(可以有多个)
     */
    Class[] interfaces();

    /**
     * 服务优先级(默认:100)
     */
    int priority() default 100;

    /**
     * 组件类型(默认:业务组件)
     */
    ComponentType type() default ComponentType.Business;

    /**
     * 服务在模块内的作用域(默认:LazySingleton)
     */
    ServiceScope scope() default ServiceScope.LazySingleton;

}
