package zendaria;

import java.util.HashMap;

import zendaria.utils.DetectResBase;
import zendaria.utils.Utils2;

public class RCAPI {

    /**
     * Looks up the detector registered for id on the shared instance. An id with no entry makes
     * get return null, and the call throws NullPointerException.
     */
    public void dispatchResult(int id, String description, String conditions, String results, String details) {
        instance.detectors.get(id).handleResult(description, conditions, results, details);
    }

    public  static boolean debugEnabled = false;
    public  static boolean verbose = false;

    /**
     * Created when the class loads, so dispatchResult and the callback field can be reached before
     * any setup runs.
     */
    public  static RCAPI instance = new RCAPI();
    private static final String appKey = Utils2.randomUuid();
    private boolean started = false;
    private HashMap<String, Object> extras = new HashMap<String, Object>();

    public RCHandle callback = null;

    private HashMap<Integer, DetectResBase> detectors = new HashMap();

    private RCAPI() {
        // One detector for each check the scan reports, keyed by the check's id.
        for (int id = 1; id <= 21; id++) {
            detectors.put(id, new DetectResBase(id));
        }
    }
}
