package tellelix.config;

/**
 * One task of the product's default task list (ProductConfig.getTaskList): the points code turns
 * each into a reward rule (tid = taskId, coin, period = state, max_count = limit, coin_type = type)
 * when no rule list has been fetched from the server yet.
 */
public class TaskInfo {
    public int taskId;
    public int type;
    public int limit;
    public int state;
    public int coin;
}
