// Stand-in for the AMS fusion widget library's arrow animation helper (com.tencent.ams.fusion.widget.actionbanner.SlideArrowAnimationOtherHelper).
package com.tencent.ams.fusion.widget.actionbanner;

public class SlideArrowAnimationOtherHelper {
}
