/*
 * Plain holder for one usage log row, copied field by field to and from the software_use_info
 * table by SoftUseLogStore.
 */
package com.tencent.gallerymanager.report.log;

public class SoftUseInfo {
    /**
     * Holds the row _id. Among the shown readers only getLog2 fills it, and updateLog uses it to
     * select the row to overwrite.
     */
    private int logId = 0;
    private int featureId = 0;
    private String lc = "";
    private int netType = 0;
    private int succ = 0;
    private int time = 0;
    private long currentTime = 0;
    /**
     * Starts as "" rather than null, so a fresh instance makes AddTypeResolver choose
     * TYPE_ADD_UP_COUNT until values are set.
     */
    private String paramValues = "";
    private int[] featureIds;

    public long getCurrentTime() {
        return currentTime;
    }

    public int getFeatureId() {
        return featureId;
    }

    public int getLogId() {
        return logId;
    }

    public String getLc() {
        return lc;
    }

    public int[] getFeatureIds() {
        return featureIds;
    }

    public int getNetType() {
        return netType;
    }

    public String getParamValues() {
        return paramValues;
    }

    public int getSucc() {
        return succ;
    }

    public int getTime() {
        return time;
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }

    public void setFeatureId(int featureId) {
        this.featureId = featureId;
    }

    public void setLogId(int logId) {
        this.logId = logId;
    }

    public void setLc(String lc) {
        this.lc = lc;
    }

    public void setNetType(int netType) {
        this.netType = netType;
    }

    public void setParamValues(String paramValues) {
        this.paramValues = paramValues;
    }

    public void setSucc(int succ) {
        this.succ = succ;
    }

    public void setTime(int time) {
        this.time = time;
    }
}
