/*
 * Reflection helpers used by the ActivityThread hook to read fields, write fields and call static
 * methods by name, reaching non-public members through setAccessible(true). Each helper catches
 * its exceptions, reports them to DorveRaMgr and returns null or nothing, so a null result can
 * mean either a failure or a real null value. The name-based variants resolve the class with
 * Class.forName and delegate to the Class-based ones.
 */
package com.tencent.ep.dorvera.impl.shell;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import dorvera.DorveRaMgr;

/**
 * 反射工具类
 */
public class ReflectionHelper {

    /**
     * getDeclaredField finds only fields declared directly on clazz, not inherited ones; a null
     * instance reads a static field.
     */
    public static Object getFieldValue(Class clazz, Object instance, String fieldName) {
        try {
            Field field = clazz.getDeclaredField(fieldName);
            field.setAccessible(true);
            return field.get(instance);
        } catch (Exception ex) {
            DorveRaMgr.getInstance().handleException(ex);
        }
        return null;
    }
    /**
     * Only methods declared on clazz itself are found, and invoke gets a null receiver, so the
     * target must be static. Exceptions thrown by the target arrive wrapped and are reported like
     * lookup errors.
     */
    public static Object invokeStaticMethod(Class clazz, String methodName,
                                            Class[] parameterTypes, Object[] parameterObjects) {
        try {
            Method sMethod = clazz.getDeclaredMethod(methodName, parameterTypes);
            sMethod.setAccessible(true);
            return sMethod.invoke(null, parameterObjects);
        } catch (Exception ex ) {
            DorveRaMgr.getInstance().handleException(ex);
        }
        return null;
    }

    /**
     * Empty type and argument arrays match a method with no parameters.
     */
    public static Object invokeNoArgStaticMethod(String className, String methodName){
        return invokeStaticMethodByName(className, methodName, new Class[0], new Object[0]);
    }


    /**
     * Looks on the runtime class of instance, so a field declared only in a superclass is not
     * found; a null instance throws here, before the catch in getFieldValue.
     */
    public static Object getInstanceField(Object instance, String fieldName){
        return getFieldValue(instance.getClass(), instance, fieldName);
    }

    /**
     * 按类名获取一个变量，静态变量时instance为空
     */
    public static Object getFieldByClassName(String className, Object instance, String fieldName) {
        try {
            Class<?> clazz = Class.forName(className);
            return getFieldValue(clazz, instance, fieldName);
        } catch (ClassNotFoundException ex) {
            DorveRaMgr.getInstance().handleException(ex);
        }
        return null;
    }

    /**
     * 获取一个静态变量
     */
    public static Object getStaticField(String className,  String fieldName) {
          return getFieldByClassName(className, null,  fieldName );
    }

    /**
     * 调用一个静态方法
     */
    public static Object invokeStaticMethodByName(String className, String methodName,
                                                  Class[] parameterTypes, Object[] parameterObjects) {
        // Catches any Exception, so a missing class and a failed invocation both end in null.
        try {
            Class<?> clazz = Class.forName(className);
            return invokeStaticMethod(clazz, methodName, parameterTypes,
                    parameterObjects);
        } catch (Exception ex) {
            DorveRaMgr.getInstance().handleException(ex);
        }
        return null;
    }

    /**
     * 设置任一变量的值
     *
     * @param instance 如果是静态变量，instance为空
     */
    public static void setFieldValue(Class clazz, Object instance, String fieldName,
                                     Object value) {
        // Like getFieldValue, this sees only fields declared on clazz, which is why callers pass
        // the declaring class rather than the instance's runtime class.
        try {
            Field field = clazz.getDeclaredField(fieldName);
            field.setAccessible(true);
            field.set(instance, value);
        } catch (Exception ex) {
            DorveRaMgr.getInstance().handleException(ex);
        }
    }
}
