package zendaria.utils;

import java.util.HashMap;

import zendaria.RiskManager;
import zendaria.event.Event;

/**
 * What the SDK does on the device for a rule the server matched: a rule whose details name a
 * command (TOAST 10, ALERT 11, KILLPROCESS 12) is posted on the SDK's event bus with the rule's
 * texts; any other rule only reaches the host's callback.
 */
public class DetectResBase {
    private final int id;

    public DetectResBase(int id) {
        this.id = id;
    }

    public void handleResult(String description, String conditions, String results, String details) {
        int command;
        try {
            command = Integer.parseInt(details);
        } catch (NumberFormatException e) {
            return;
        }
        if (command < 10 || command > 12) {
            return;
        }
        HashMap<String, String> rule = new HashMap<>();
        rule.put("id", String.valueOf(id));
        rule.put("description", description);
        rule.put("conditions", conditions);
        rule.put("results", results);
        rule.put("details", details);
        RiskManager.getInstance().dispatcher.post(new Event(command, rule));
    }
}
