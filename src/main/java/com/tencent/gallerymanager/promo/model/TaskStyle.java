/*
 * Immutable pair of an integer style code and an untyped payload. Both fields are set once in the
 * constructor, only read afterwards, and both appear in the text form.
 */
package com.tencent.gallerymanager.promo.model;

public class TaskStyle {

    private int style;
    private Object objData;


    /* --------------- 构造方法 ---------------*/

    public TaskStyle(int style, Object objData) {
        this.style = style;
        this.objData = objData;
    }


    /* --------------- 获取属性的方法 ---------------*/


    public Object getObjData() {
        return objData;
    }


    public int getStyle() {
        return style;
    }


    /* --------------- Object 方法 ---------------*/

    @Override
    public String toString() {
        return "TaskStyle{" +
                "style=" + style +
                ", objData=" + objData +
                '}';
    }
}
