// Stand-in for the vendor permission-guide SDK's request handle (pelmelix.common.module.pgsdk.manager.shark.SharkHandler): holds a state and a cancelled flag.
package pelmelix.common.module.pgsdk.manager.shark;

public class SharkHandler {
    private int state;
    private boolean cancelled;

    public void setState(int state) {
        this.state = state;
    }

    public void cancel() {
        cancelled = true;
    }
}
