/*
 * Lists the element kinds, each with a fixed integer code, so a type can be stored as an int and
 * recovered with fromInt.
 */
package com.tencent.gallerymanager.ui.main.drawman.base;

/**
 * 类型
 * 
 */
public enum ShapeType {

    none(0),

    all(1),

    test_line(2),

    arrow(3),

    text(4),

    rectangle(5),

    mosaic(6),

    tailor(7),

    rotate(8),

    crop(9),


    /**
     * 文本
     */
    ex_text(10),


    ex_question(11),
    ex_bubble_circle(12),
    ex_extend_bedeck(13),
    ex_extend_text_bedeck(14),
    ch_doge(15),
    ex_bubble_think(16),
    ex_bubble_love(17),
    ex_bubble_bomb(18),

    dynamic_horizontal_scroll(100),

    dynamic_barrage(101),

    dynamic_shake(102),

    dynamic_one_by_one(103),

    dynamic_zoom(104),

    dynamic_blink(105),

    dynamic_jump(106),

    ;

    ShapeType(int type) {
        value = type;
    }

    /**
     * The field initializer runs before the constructor body, so the constructor's assignment is
     * the value that stays.
     */
    int value = 0;

    /**
     * Scans values() in order; a code with no match, such as 50, returns null, so callers must
     * check for null.
     */
    public static ShapeType fromInt(int value) {
        for (ShapeType type : ShapeType.values()) {
            if (value == type.toInt()) {
                return type;
            }
        }
        return null;
    }

    public int toInt() {
        return value;
    }

}
