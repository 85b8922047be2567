package zendaria.event;

/**
 * A command on the SDK's event bus: its code (RiskManager.CommandType) and the data it carries.
 */
public class Event {
    public final int cmd;
    public final Object data;

    public Event(int cmd, Object data) {
        this.cmd = cmd;
        this.data = data;
    }
}
