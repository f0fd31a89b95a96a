/*
 * The interface a template component implements so that the JS engine can call it, with @JSMethod
 * marking only some methods: the id, size, animation removal and border methods. It also has
 * lookup by id, JSEngine get and set, and access to the backing View, which carry no such mark.
 * The nested annotation types have no members and only SOURCE retention, so they do not exist at
 * runtime.
 */
package com.tencent.ams.mosaic.jsengine.component;

import android.view.View;

import androidx.annotation.NonNull;

import com.tencent.ams.mosaic.jsengine.JSEngine;
import com.tencent.ams.mosaic.jsengine.annotation.JSAgent;
import com.tencent.ams.mosaic.jsengine.annotation.JSMethod;
import com.tencent.ams.mosaic.jsengine.annotation.MethodScope;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 模板组件通用接口
 */
@JSAgent(methodScope = MethodScope.SPECIFIED)
public interface Component {

    /**
     * 获取组件id
     * @return 组件id
     */
    @JSMethod
    String getId();

    /**
     * 根据id查找view树,返回指定的组件
     * @param id 组件id
     * @return 查找到的组件
     */
    Component findComponentById(String id);

    /**
     * 获取JSEngine
     * @return JSEngine对象
     */
    @NonNull
    JSEngine getJSEngine();

    /**
     * 设置JSEngine
     * @param jsEngine jsengine对象
     */
    void setJSEngine(JSEngine jsEngine);

    /**
     * 获取view
     * @return view对象
     */
    @NonNull
    View getView();

    @JSMethod
    float getWidth();

    @JSMethod
    float getHeight();

    /**
     * 去除动画
     */
    @JSMethod
    void removeAnimation();

    /**
     * 设置边框
     * @param width 边框宽度
     * @param color 边框颜色
     */
    @JSMethod
    void setBorder(float width, String color);

    /**
     * Flex-Wrap属性
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface FlexWrapType {
    }

    /**
     * Flex-Direction属性
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface FlexDirectionType {
    }

    /**
     * 子view在flex-direction上的放置位置属性
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface FlexJustifyContentType {
    }

    /**
     * 子view在flex-direction侧面的放置位置属性
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface FlexAlignType {
    }

    /**
     * view相对parent属性
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface AlignParent {
    }
}
