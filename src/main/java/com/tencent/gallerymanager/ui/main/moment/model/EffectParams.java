/*
 * Holds a start and end time with float parameters keyed by name.
 */
package com.tencent.gallerymanager.ui.main.moment.model;

import java.util.HashMap;

public class EffectParams {

    public int startTime;

    public int endTime;

    public HashMap<String, Float> paramMap;
}
