/*
 * Holds one integer code; TemplateSquareManager posts 3 or 4 through EventBus.
 */
package com.tencent.gallerymanager.ui.main.moment.f0.c;

/**
 * 模板广场数据刷新结果事件
 */
public class CodeEvent {

    public int code;

    public CodeEvent(int code) {
        this.code = code;
    }
}
