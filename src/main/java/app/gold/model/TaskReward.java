/*
 * Plain public-field record for one reward: type, name, icon, amount and description.
 */
package app.gold.model;

public class TaskReward {
    public int rewardType;
    public String rewardName;
    public String rewardIcon;
    public int rewardAmount;
    public String rewardDesc;
}
