/*
 * Static factory that PrivilegePackView.bindPack uses to build one view per set; seven style
 * values have dedicated views.
 */
package com.tencent.ep.vipui.api.privilegenew;

import android.content.Context;

import vip.pay.PrivilegeSetView;

public class PrivilegeSetViewFactory {

    // Maps a privilege set's style id to the view that renders it
    public static PrivilegeSetView create(int style, Context context) {
        // Each call builds a new view; nothing is cached or reused.
        switch (style){
            case 11:
                return new GridNPrivilegeSetView(context);
            case 12:
                return new DetailVerticalFourPrivilegeSetView(context);
            case 6:
                return new CompareHorizontalThreeSetView(context);
            case 9:
                return new CompareHorizontalTwoSetView(context);
            case 8:
                return new CompareGridFourSetView(context);
            case 13:
                return new VerticalBigPicPrivilegeSetView(context);
            case 10:
                return new CompareVerticalNSetView(context);
            // Any style not listed falls back to the plain PrivilegeSetView rather than failing.
            default:
                return new PrivilegeSetView(context);
        }
    }

}
