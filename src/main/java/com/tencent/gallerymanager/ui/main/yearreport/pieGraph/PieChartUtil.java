/*
 * Turns classification report groups into pie slices and offers angle helpers for drawing.
 * buildSegments interleaves the groups and sorts them by count, largest first. It then sets each
 * slice's percentage, label, sweep and colour pair from segmentColors. Any slice of 20 degrees or
 * less is widened to 20, and the larger slices shrink so the sweeps still total 360. angleOf and
 * normalizeAngle map points and angles into the 0 to 360 degree range.
 */
package com.tencent.gallerymanager.ui.main.yearreport.pieGraph;

import android.util.Pair;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.main.yearreport.cards.ClassifyReportCard;
import com.tencent.gallerymanager.ui.main.yearreport.location.model.CityInfo;
import com.tencent.gallerymanager.util.GalleryActionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public class PieChartUtil {
    //最小角度
    private static float minSliceAngle = 20.0f;

    /**
     * Flips y to point up, then turns atan2's result into a clockwise angle from the positive x
     * axis in screen coordinates, in (0, 360]: a point below the centre gives 90, one above gives
     * 270, and one straight right gives 360 rather than 0.
     */
    public static double angleOf(float x, float y, float centerX, float centerY) {
        y = -(y - centerY);
        x -= centerX;
        double angle = Math.atan2(y, x);
        angle = Math.toDegrees(angle < 0.0D ? Math.abs(angle) : 6.283185307179586D - angle);
        return angle;
    }

    public static Pair<Integer, Integer> segmentColors(int type) {
        // Colours cycle every six indexes; a negative type leaves a negative remainder and gets
        // the (0, 0) pair.
        switch (type % 6) {
            case 0: {
                return new Pair(Integer.valueOf(GalleryActionUtils.getColorCompat(R.color.pie_segment_start_color1)), Integer.valueOf(GalleryActionUtils.getColorCompat(R.color.pie_segment_end_color1)));
            }
            case 1: {
                return new Pair(Integer.valueOf(GalleryActionUtils.getColorCompat(R.color.pie_segment_start_color2)), Integer.valueOf(GalleryActionUtils.getColorCompat(R.color.pie_segment_end_color2)));
            }
            case 2: {
                return new Pair(Integer.valueOf(GalleryActionUtils.getColorCompat(R.color.pie_segment_start_color3)), Integer.valueOf(GalleryActionUtils.getColorCompat(R.color.pie_segment_end_color3)));
            }
            case 3: {
                return new Pair(Integer.valueOf(GalleryActionUtils.getColorCompat(R.color.pie_segment_start_color4)), Integer.valueOf(GalleryActionUtils.getColorCompat(R.color.pie_segment_end_color4)));
            }
            case 4: {
                return new Pair(Integer.valueOf(GalleryActionUtils.getColorCompat(R.color.pie_segment_start_color5)), Integer.valueOf(GalleryActionUtils.getColorCompat(R.color.pie_segment_end_color5)));
            }
            case 5: {
                return new Pair(Integer.valueOf(GalleryActionUtils.getColorCompat(R.color.pie_segment_start_color6)), Integer.valueOf(GalleryActionUtils.getColorCompat(R.color.pie_segment_end_color6)));
            }
        }
        return new Pair(0, 0);
    }

    public static boolean isNearZero(float value) {
        return Math.abs(value) <= 0.1;
    }

    public static ArrayList<PieSegment> buildSegments(ClassifyReportCard card) {
        int index = 0;
        double total_value = 0.0D;


        ArrayList segments = new ArrayList();
        //数据整合
        for (int i = 0; i < card.getGroups().size(); i++) {
            CityInfo nextCity;
            if (i % 2 == 0) {// 偶数位从头部依次取
                nextCity = card.getGroups().get(i / 2);
            } else { // 奇数位从尾部依次取
                nextCity = card.getGroups().get(card.getGroups().size() - 1 - (i / 2));
            }
            double count = nextCity.getCount();
            PieSegment inPieSegment = new PieSegment();
            inPieSegment.setValue(nextCity.getCount());
            inPieSegment.setType(nextCity.getScore());
            inPieSegment.setName(nextCity.getName());
            segments.add(inPieSegment);
            total_value += count;

        }

        // A zero or negative total returns the slices in interleaved order with no sweep,
        // percentage or colours set.
        if(total_value <= 0.0) {
            return segments;
        } else {
            // Sorts by count, largest first; the sort is stable, so equal counts keep their
            // interleaved order.
            Collections.sort(segments, new Comparator<PieSegment>() {
                public int compare(PieSegment o1, PieSegment o2) {
                    if(o1.getValue() > o2.getValue()) {
                        return -1;
                    } else {
                        return o1.getValue() < o2.getValue()?1:0;
                    }
                }
            });
            index = 0;
            int minCnt = 0;
            double small_value = 0.0D;
            Iterator iterator = segments.iterator();

            while(iterator.hasNext()) {
                PieSegment curSegment = (PieSegment)iterator.next();
                double value = curSegment.getValue();
                float share = (float)(value / total_value);
                curSegment.setPercentage(share);
                curSegment.setPercentText(String.valueOf(Math.round(share * 100.0F)) + "%");
                share *= 360.0F;
                // Small slices are lifted to the floor, and their count and value total are kept
                // for the spread below.
                if(share <= minSliceAngle) {
                    share = minSliceAngle;
                    ++minCnt;
                    small_value += value;
                }

                curSegment.setSweep(share);
                curSegment.setIndex(index);
                // Colours follow sorted position, so the largest slice always gets the first pair.
                Pair segmentColors = segmentColors(index);
                curSegment.setStartColor(((Integer)segmentColors.first).intValue());
                curSegment.setEndColor(((Integer)segmentColors.second).intValue());
                ++index;
            }

            if(minCnt > 0) {
                //有低于或者等于下限的角度，需要进行分摊滑动
                int numSegments = segments.size();
                //整圆角度
                float realSweep = 360.0F;
                //所有扇区都取最小角度时的总角度
                float totalSweep = (float)numSegments * minSliceAngle;
                //扣除最小角度后可按比例分配的角度
                float sweepToSlide = realSweep - totalSweep;
                //最小角度对应的数值
                float totalLessThan = (float)(minSliceAngle / 360.0F * total_value);
                // Value left after removing the small slices and one floor's worth of value for
                // each larger slice.
                float valueToSpread = (float)(total_value - small_value - (double)((numSegments - minCnt) * totalLessThan));

                //大于最小角度的扇区按数值比例分摊剩余角度
                for(iterator = segments.iterator(); iterator.hasNext(); ) {
                    PieSegment curSegment = (PieSegment)iterator.next();
                    double value = curSegment.getValue();
                    if(curSegment.getSweep() > minSliceAngle) {
                        // Each larger slice keeps the floor plus its share of the remaining sweep.
                        // For example, counts 80, 15 and 5 give 288, 54 and 18 degrees; the 5 is
                        // raised to 20, and 80 and 15 become about 286.2 and 53.8, summing to 360.
                        curSegment.setSweep(minSliceAngle + (float)((value - (double)totalLessThan) / valueToSpread) * sweepToSlide);
                    }
                }
            }

            return segments;
        }
    }

    /**
     * Maps into [0, 360]: -30 becomes 330 and 370 becomes 10, while 360 stays 360 and -360 becomes
     * 360.
     */
    public static float normalizeAngle(float angle) {
        if(angle < 0.0F) {
            angle = angle % 360.0F + 360.0F;
        } else if(angle > 360.0F) {
            angle %= 360.0F;
        }

        return angle;
    }
}
