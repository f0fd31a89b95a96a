package com.zhpan.indicator.draw;

import com.zhpan.indicator.option.IndicatorOptions;

public final class DrawerFactory {
    public static final DrawerFactory INSTANCE = new DrawerFactory();

    private DrawerFactory() {
    }

    public final IDrawer createDrawer(IndicatorOptions indicatorOptions) {
        switch (indicatorOptions.getIndicatorStyle()) {
            case 2:
                return new RectDrawer(indicatorOptions);
            case 4:
                return new RoundRectDrawer(indicatorOptions);
            default:
                return new LineDrawer(indicatorOptions);
        }
    }
}
