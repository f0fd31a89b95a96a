package network.model;

/**
 * 网络任务
 *
 */
public abstract class NetworkWorker extends Thread {
}
