// Stand-in for the discovery ad SDK's wire struct (com.tencent.qqpim.discovery.internal.protocol.Display): the texts, images and video of an ad.
package com.tencent.qqpim.discovery.internal.protocol;

import java.util.ArrayList;

public class Display {
    public String text1;
    public String text2;
    public String text3;
    public String text4;
    public String text5;
    public String text6;
    public String imgUrl1;
    public String imgUrl2;
    public String imgUrl3;
    public String videoUrl;
    public int picHeight;
    public int picWidth;
    public String zipUrl;
    public int positionFormatType;
    public ArrayList<String> imgList;
}
