package com.tencent.gallerymanager.ui.main.drawman.base;

/**
 * IDs are matched by value, not ordinal, so the jump from 18 to 100 is allowed. Existing numbers
 * must stay fixed, because fromInt maps stored ints back to types.
 */
public enum EmuPathType {

    ////////基本绘图菜单///////
    none(0), all(1), test_line(2), arrow(3), text(4), rectangle(5), mosaic(6), // 马赛克

    ////////基本编辑菜单///////
    tailor(7), // 裁剪
    rotate(8), // 旋转
    crop(9), // 取景框

    ////////拓展绘图菜单///////
    ex_text(10), // 字
    ex_question(11), // 问号
    ex_bubble_circle(12), // circle bubble
    ex_extend_bedeck(13), // gif装饰
    ex_extend_text_bedeck(14), // gif文字装饰

    ////////变脸///////
    ch_doge(15), // 变脸

    ////////漫画咕泡///////
    ex_bubble_think(16), // thinkbubble
    ex_bubble_love(17), // lovebubble
    ex_bubble_bomb(18), // bombbubble

    ////////动态光影///////
    dynamic_horizontal_scroll(100), // 横向扫描
    dynamic_barrage(101), ////弹幕
    dynamic_shake(102), //震屏
    dynamic_one_by_one(103), // 逐字被吞
    dynamic_zoom(104), ////缩放
    dynamic_blink(105), //眨眼
    dynamic_jump(106); ////跳着跳着

    //存储枚举对应的ID
    int value = 0;

    EmuPathType(int value) {
        this.value = value;
    }

    //根据val获取Type
    public static EmuPathType fromInt(int i) {
        for (EmuPathType Emutype : EmuPathType.values()) {
            if (i == Emutype.toInt()) {
                return Emutype;
            }
        }
        return null;
    }

    public int toInt() {
        return value;
    }

}
