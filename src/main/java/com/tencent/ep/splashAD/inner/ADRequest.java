/*
 * Builds the AdSlot that ADFetcher loads for splash ads. It holds one AdRequestData for the ad id
 * from SplashADProxy.getADid(), with count 10, the current screen width and height, and ten style
 * ids. Each of those ids is one that ADStyleUtil classifies: six picture, three video and one
 * festival.
 */
package com.tencent.ep.splashAD.inner;

import com.tencent.ep.splashAD.adpublic.SplashADProxy;
import com.tencent.qqpim.discovery.AdRequestData;
import com.tencent.qqpim.discovery.AdSlot;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ADRequest {

    private AdRequestData buildRequestData(int adId, int count, ArrayList styleList, int w, int h) {
        AdRequestData adRequestData = new AdRequestData();
        adRequestData.adId = adId;
        adRequestData.count = count;
        adRequestData.styles = styleList;
        adRequestData.width = w;
        adRequestData.height = h;
        return adRequestData;
    }


    public AdSlot createSplashNAL() {
        List<AdRequestData> adRequestDataList = new ArrayList<>();
        int screenWidth = ScreenUtil.getScreenWidth();
        int screenHeight = ScreenUtil.getScreenHeight();

        int[] styleIds = new int[]{25, 39,
                75, 280,
                124, 240,
                324, 308,
                213, 224};

        // Arrays.asList over a new Integer array gives ten null slots. The list therefore has size
        // 10, and set(i) can fill each slot; on an empty ArrayList, set would throw
        // IndexOutOfBoundsException.
        ArrayList<Integer> stylesList = new ArrayList<>(Arrays.asList(new Integer[styleIds.length]));
        for (int i = 0; i < styleIds.length; i++) {
            stylesList.set(i, styleIds[i]);
        }

        AdRequestData data = buildRequestData(SplashADProxy.getADid(), 10, stylesList, screenWidth, screenHeight);

        adRequestDataList.add(data);

        Log.d("ADRequest", "preloadDisAdInfo : " + data.toString());
        return new AdSlot(adRequestDataList);
    }

}
