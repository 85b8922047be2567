package zendaria;

import android.content.Context;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.zip.CRC32;

import org.json.JSONException;
import org.json.JSONObject;

import zendaria.event.Event;
import zendaria.event.EventDispatcher;
import zendaria.event.EventListener;
import zendaria.modules.DeviceInfo;
import zendaria.modules.InstalledApps;
import zendaria.modules.NetworkInfo2;
import zendaria.modules.RCAttackMonitor;
import zendaria.modules.RCDeviceFingerprint;
import zendaria.modules.RCEnvMonitor;
import zendaria.modules.RCHookScan;
import zendaria.modules.ScreenshotMonitor;
import zendaria.dialog.ExitDialogHelper;
import zendaria.utils.ContextHolder;
import zendaria.utils.Logger;
import zendaria.utils.Utils2;

public class RiskManager {
    /**
     * volatile is needed so the double-checked locking in getInstance publishes a fully built
     * object.
     */
    public volatile static RiskManager instance = null;
    public static Context appContext = null;

    /**
     * Maps the CRC32 of a rule's JSON text to a marker. Only whether the key is present is
     * checked.
     */
    static class CrcCache {

        HashMap<Long, Integer> cache = new HashMap<Long, Integer>();

        void put(Long crc, int val) {
            cache.put(crc, val);
        }

        boolean contains(Long crc) {
            return (cache.get(crc) != null);
        }
    }

    private static CrcCache crcCache = new CrcCache();

    private boolean running = true;

    private Thread worker = null;

    public EventDispatcher dispatcher = null;

    private EventDispatcher eventBus = null;

    private ArrayList<ResultProvider> modules = null;
    private HashMap<Integer, Object> detectState = null;

    private ContextHolder storage = null;

    private boolean initialized = false;

    /**
     * Baseline for the scan loop. A check is reported only when its named field differs from this
     * text.
     */
    private String riskLevel = "no risk";

    /**
     * The second null test stops two threads that both passed the first test from each creating an
     * instance.
     */
    public static RiskManager getInstance() {
        if(instance == null) {
            synchronized(RiskManager.class) {
                if(instance == null)
                    instance = new RiskManager();
            }
        }

        return instance;
    }

    private RiskManager() {
    }

    /**
     * The order here matters. The module list and detectState must exist before startModules, and
     * reporter must be set before alert events arrive, because ALERT uses it. Calling init again
     * replaces all of them and starts another worker.
     */
    public void init(Context ctx) {
        appContext = ctx;
        modules = new ArrayList<ResultProvider>();
        detectState = new HashMap<Integer, Object>();
        dispatcher = eventBus = new EventDispatcher();
        eventBus.addListener(alertListener);

        storage = new ContextHolder(appContext, "zendaria.data");
        reporter = new ExitDialogHelper(appContext);

        startModules();
    }

    /**
     * The worker reads modules by position, so this order is a contract: 0 fingerprint (cast back
     * in check 12), 1 device info, 2 environment, 3 attack, 4 network, 5 screenshot, 6 hook scan,
     * 7 installed apps. Inserting or reordering shifts every index.
     */
    public void startModules() {
        try {
            modules.add(new RCDeviceFingerprint(appContext));
            modules.add(new DeviceInfo(appContext));
            modules.add(new RCEnvMonitor(appContext));
            modules.add(new RCAttackMonitor(appContext));
            modules.add(new NetworkInfo2(appContext));
            modules.add(new ScreenshotMonitor(appContext));
            modules.add(new RCHookScan(appContext));
            modules.add(new InstalledApps(appContext));

            // Initialize the detect state cache
            for(int i = 1; i < 20; i++) {
                // Keys 1 to 19 start with a placeholder that differs from any computed hash. The
                // first result of each hashed check is therefore reported, and equals never sees
                // null. Key 21 gets no entry because its check does not read detectState.
                detectState.put(i, "md5");
            }

            // Check 7 keeps the last reported position instead of a hash, starting at 0,0. Its
            // case casts this entry to HashMap, so it must stay a map.
            HashMap<String, Double> hmLocation = new HashMap<String, Double>();
            hmLocation.put("longitude", 0d);
            hmLocation.put("latitude", 0d);
            detectState.put(7, hmLocation);

            worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Gives this new thread a Looper so Android calls that need one can run on it.
                    Looper.prepare();

                    // 1.获取用户ID
                    try {
                        // scanMode is matched by substring, so "userid-info-scan" turns on all
                        // three stages.
                        if(RCConfig.getInstance().scanMode.contains("userid")) {
                            JSONObject deviceJson = new JSONObject();
                            deviceJson.put("m4", modules.get(0).query("data", null));
                            // Paths are appended to RCConfig.Status.licenseValid. Only
                            // JSONException is caught here. A response without "uuid" leaves the
                            // user id unset, and later headers go out without it.
                            String userIdJsonStr = Utils2.postEncryptedData(RCConfig.Status.licenseValid + "/finger", new UserIdStore.PayloadBuilder().build(deviceJson));
                            String userIdStr = new JSONObject(userIdJsonStr).getString("uuid");
                            UserIdStore.setUserId(userIdStr);
                        }
                    } catch(JSONException e) {
                        Logger.log("[-]\t" + e.getMessage());
                    }

                    String infoUrl = RCConfig.Status.licenseValid + "/hmsdkconfigex2";
                    // Every later stage depends on this response. Unless its text contains
                    // "zendaria", the thread ends here.
                    String hmSdkConfigEx2Str = Utils2.postEncryptedData(infoUrl, new UserIdStore.PayloadBuilder().build(new JSONObject()));
                    JSONObject configJson = null;

                    if(hmSdkConfigEx2Str.contains("zendaria")) {
                        try {
                            // A parse failure leaves configJson null while the stages below still
                            // run.
                            configJson = new JSONObject(hmSdkConfigEx2Str).getJSONObject("zendaria");
                        } catch (JSONException e) {
                            ;
                        }

                        // 2.根据采集信息配置对采集信息上报
                        JSONObject deviceInfo = null;

                        if(RCConfig.getInstance().scanMode.contains("info")) {
                            try {
                                // deviceInfo stays null when "info" is off or "information" is
                                // missing. The upload below still happens, with the content key
                                // left out.
                                deviceInfo = modules.get(1).query(null, configJson.getString("information"));
                            } catch (JSONException e) {
                                Logger.log("[-]\t获取信息配置异常");
                            }
                        }

                        Utils2.postEncryptedData(RCConfig.Status.licenseValid + "/dicollect", new UserIdStore.PayloadBuilder().build(deviceInfo));

                        if(RCConfig.getInstance().scanMode.contains("scan")) {
                            // 3.根据硬检配置对安全检测进行配置
                            while (running) {
                                try {
                                    // Re-read on every pass. The hardmatch keys decide which
                                    // checks run, and each value must itself be a JSON object.
                                    JSONObject localJson = configJson.getJSONObject("hardmatch");
                                    Iterator keys = localJson.keys();
                                    JSONObject resultGrab = new JSONObject();

                                    while (keys.hasNext()) {
                                        String key = (String) keys.next();
                                        // Keys must be decimal text. A non-numeric key throws
                                        // NumberFormatException and aborts the whole pass. The
                                        // lookup below uses the normalised number, so a key "01"
                                        // becomes 1, "1" is not found, and the pass aborts too.
                                        Integer keyInt = new Integer(key);
                                        String config = localJson.getJSONObject(keyInt.toString()).toString();
                                        // Each case has its own catch, so a failing module or a
                                        // missing field drops only that check for this pass. Keys
                                        // without a case, such as 20, are ignored.
                                        switch (keyInt) {
                                            case 1:
                                                try {
                                                    JSONObject item = modules.get(2).query("root", config);
                                                    if (item.length() > 0) {
                                                        String itemStr = item.toString();
                                                        String hash = Utils2.md5(itemStr);
                                                        // Reports only when the result has changed since the
                                                        // last report. The stored hash is taken over the
                                                        // same text.
                                                        if(!detectState.get(keyInt).equals(hash)){
                                                            resultGrab.put(key, item);
                                                            detectState.put(keyInt, Utils2.md5(item.toString()));
                                                        }
                                                    }
                                                } catch (Throwable e) {
                                                }

                                                break;
                                            case 2:
                                                try {
                                                        JSONObject item = modules.get(3).query("attack", config);
                                                        // A missing "attack" field makes getString throw and
                                                        // drops the check. Otherwise the check is reported
                                                        // on every pass where the value is not "no risk".
                                                        if(riskLevel.compareTo(item.getString("attack")) != 0) {
                                                            resultGrab.put(key, item);
                                                        }
                                                } catch (Throwable e) {
                                                }

                                                break;
                                            case 3:
                                                try {
                                                    JSONObject item = modules.get(2).query("emu", config);
                                                    if(riskLevel.compareTo(item.getString("emulator")) != 0) {
                                                        resultGrab.put(key, item);
                                                        detectState.put(keyInt, Utils2.md5(item.toString()));
                                                    }
                                                } catch (Throwable e) {
                                                }

                                                break;
                                            case 4:
                                                try {
                                                    JSONObject item = modules.get(3).query("debuger", config);
                                                    if(riskLevel.compareTo(item.getString("debuger")) != 0) {
                                                        resultGrab.put(key, item);
                                                    }
                                                } catch (Throwable e) {
                                                }

                                                break;
                                            case 5:
                                                try {
                                                    JSONObject item = modules.get(4).query("netip", config);
                                                    if (riskLevel.compareTo(item.getString("netip")) != 0) {
                                                        String itemStr = item.toString();
                                                        String hash = Utils2.md5(itemStr);
                                                        // The hash is taken before "netip" is overwritten
                                                        // with "1", so it tracks the module's own output.
                                                        if(!detectState.get(keyInt).equals(hash)){
                                                            detectState.put(keyInt, Utils2.md5(item.toString()));
                                                            item.put("netip", "1");
                                                            resultGrab.put(key, item);
                                                        }
                                                    }
                                                } catch (Throwable e) {
                                                }

                                                break;
                                            case 6:
                                                try {
                                                    JSONObject item = modules.get(2).query("battery", config);
                                                    if (riskLevel.compareTo(item.getString("battery")) != 0) {
                                                        resultGrab.put(key, item);
                                                    }
                                                } catch (Throwable e) {
                                                }

                                                break;
                                            case 7:
                                                try {
                                                    JSONObject item = modules.get(3).query("mockgps", config);
                                                    // Compares the whole item text, not a single field.
                                                    if (riskLevel.compareTo(item.toString()) != 0) {
                                                        Double latitude = item.getJSONObject("gps").getDouble("latitude");
                                                        Double longitude = item.getJSONObject("gps").getDouble("longitude");
                                                        Double lastLatitude = (Double) ((HashMap)detectState.get(keyInt)).get("latitude");
                                                        Double lastLongitude = (Double) ((HashMap)detectState.get(keyInt)).get("longitude");
                                                        // Reported only after a move of more than 1 by
                                                        // distanceMeters. The baseline starts at 0,0, so the
                                                        // first position away from it is reported and then
                                                        // becomes the new baseline.
                                                        if(Utils2.distanceMeters(latitude, longitude, lastLatitude,lastLongitude) > 1) {
                                                            resultGrab.put(key, item);
                                                            ((HashMap)detectState.get(keyInt)).put("latitude", latitude);
                                                            ((HashMap)detectState.get(keyInt)).put("longitude", longitude);
                                                        }
                                                    }
                                                } catch (Throwable e) {
                                                }

                                                break;
                                            case 8:
                                                try {
                                                    JSONObject item = modules.get(3).query("gamehack", config);
                                                    if (riskLevel.compareTo(item.getString("gamehack")) != 0) {
                                                        resultGrab.put(key, item);
                                                    }
                                                } catch (Throwable e) {
                                                }

                                                break;
                                            case 9:
                                                try {
                                                    JSONObject item = modules.get(3).query("threats", config);
                                                    if (riskLevel.compareTo(item.getString("threats")) != 0) {
                                                        resultGrab.put(key, item);
                                                    }
                                                } catch (Throwable e) {
                                                }

                                                break;
                                            case 10:
                                                try {
                                                    JSONObject item = modules.get(4).query("netype", config);
                                                    if (riskLevel.compareTo(item.getString("netype")) != 0) {
                                                        String itemStr = item.toString();
                                                        String hash = Utils2.md5(itemStr);
                                                        if(!detectState.get(keyInt).equals(hash)){
                                                            resultGrab.put(key, item);
                                                            detectState.put(keyInt, Utils2.md5(item.toString()));
                                                        }
                                                    }
                                                } catch (Throwable e) {
                                                }

                                                break;
                                            case 11:
                                                try {
                                                    JSONObject item = modules.get(4).query("imsi", config);
                                                    if (riskLevel.compareTo(item.getString("imsi")) != 0) {
                                                        String itemStr = item.toString();
                                                        String hash = Utils2.md5(itemStr);
                                                        if(!detectState.get(keyInt).equals(hash)){
                                                            resultGrab.put(key, item);
                                                            detectState.put(keyInt, Utils2.md5(item.toString()));
                                                        }
                                                    }
                                                } catch (Throwable e) {
                                                }

                                                break;
                                            case 12:
                                                try {
                                                    // Ignores config and needs module 0 to be an
                                                    // RCDeviceFingerprint. Otherwise the cast throws and
                                                    // the check is dropped.
                                                    JSONObject item = new JSONObject().put("dev", ((RCDeviceFingerprint)modules.get(0)).buildFingerprint());
                                                    String itemStr = item.toString();
                                                    String hash = Utils2.md5(itemStr);
                                                    if(!detectState.get(keyInt).equals(hash)) {
                                                        resultGrab.put(key, item);
                                                        detectState.put(keyInt, Utils2.md5(item.toString()));
                                                    }
                                                } catch (Throwable e) {
                                                }

                                                break;
                                            case 13:
                                                try {
                                                    JSONObject item = modules.get(2).query("wifiproxy", config);
                                                    if (riskLevel.compareTo(item.getString("wifiproxy")) != 0) {
                                                        resultGrab.put(key, item);
                                                    }
                                                } catch (Throwable e) {
                                                }

                                                break;
                                            case 14:
                                                try {
                                                    JSONObject item = modules.get(2).query("tcpdump", config);
                                                    if (riskLevel.compareTo(item.getString("tcpdump")) != 0) {
                                                        resultGrab.put(key, item);
                                                    }
                                                } catch (Throwable e) {
                                                }

                                                break;
                                            case 15:
                                                try {
                                                    JSONObject item = modules.get(6).query("nativehook", config);
                                                    if (riskLevel.compareTo(item.getString("nativehook")) != 0) {
                                                        resultGrab.put(key, item);
                                                    }
                                                } catch (Throwable e) {
                                                }

                                                break;
                                            case 16:
                                                try {
                                                    JSONObject item = modules.get(3).query("javahook", config);
                                                    if (riskLevel.compareTo(item.getString("javahook")) != 0) {
                                                        resultGrab.put(key, item);
                                                    }
                                                } catch (Throwable e) {
                                                }

                                                break;
                                            case 17:
                                                try {
                                                    JSONObject item = modules.get(5).query("screenshot", config);
                                                    if (riskLevel.compareTo(item.getString("screenshot")) != 0) {
                                                        resultGrab.put(key, item);
                                                    }
                                                } catch (Throwable e) {
                                                }

                                                break;
                                            case 18:
                                                try {
                                                    JSONObject item = modules.get(3).query("hijack", config);
                                                    if (riskLevel.compareTo(item.getString("hijack")) != 0) {
                                                        resultGrab.put(key, item);
                                                    }
                                                } catch (Throwable e) {
                                                }

                                                break;
                                            case 19:
                                                try {
                                                    JSONObject item = modules.get(3).query("inject", config);
                                                    if (riskLevel.compareTo(item.getString("inject")) != 0) {
                                                        resultGrab.put(key, item);
                                                    }
                                                } catch (Throwable e) {
                                                }

                                                break;
                                            case 21:
                                                try {
                                                    // Reads module 7. This key has no detectState entry.
                                                    JSONObject item = modules.get(7).query("appinfo", config);
                                                    if (riskLevel.compareTo(item.getString("apps")) != 0) {
                                                        resultGrab.put(key, item);
                                                    }
                                                } catch (Throwable e) {
                                                }
                                                break;
                                        }
                                    }

                                    // Uploads only when at least one check produced something,
                                    // wrapped as "m2". The same payload goes to processRules
                                    // together with the response.
                                    if (resultGrab != null && resultGrab.length() > 0) {
                                        String payload = new UserIdStore.PayloadBuilder().build(new JSONObject().put("m2", resultGrab));
                                        processRules(Utils2.postEncryptedData(RCConfig.Status.licenseValid + "/hardmatching", payload), payload);
                                    }

                                    // remaining counts passes down, and the loop stops at exactly
                                    // 0. A start of 3 gives three passes. The default of -1 moves
                                    // away from 0, so passes go on while running is true.
                                    RCConfig.getInstance().remaining--;

                                    if (RCConfig.getInstance().remaining == 0) {
                                        break;
                                    }

                                    // 20000 ms is 20 seconds, so about three passes a minute.
                                    Thread.sleep(20000);
                                } catch (Exception e) {
                                    Logger.log("[-]\t" + e.getMessage());
                                }
                            }
                        }
                    }
                }
            });
            worker.start();
        } catch (Throwable e) {
            Logger.log("[-]\t" + e.toString());
        }
    }

    private ExitDialogHelper reporter = null;

    /**
     * Forwards a prebuilt payload to the endpoint for its command. evt.data must be a String.
     */
    private final EventListener requestListener = new EventListener() {
        @Override
        public void onEvent(Object e) {
            Event evt = (Event)e;
            CommandType cmd = CommandType.fromCode(evt.cmd);
            switch(cmd) {
                case USERID:
                    try {
                        JSONObject userIdResult = new JSONObject(Utils2.postEncryptedData(RCConfig.Status.licenseValid + "/finger", (String)evt.data));
                        UserIdStore.setUserId(userIdResult.getString("uuid"));
                    } catch (JSONException e1) {
                        Logger.log("[-]\t" + e1.toString());
                    }

                    break;
                case INFO:
                    Utils2.postEncryptedData(RCConfig.Status.licenseValid + "/dicollect", (String)evt.data);
                    break;
                case HARDMATCH:
                    processRules(Utils2.postEncryptedData(RCConfig.Status.licenseValid + "/hardmatching", (String)evt.data), (String)evt.data);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * evt.data must be a HashMap of String values. Any cast or JSON failure is swallowed without
     * logging.
     */
    private final EventListener alertListener = new EventListener() {
        @Override
        public void onEvent(Object e) {
            try {
                Event evt = (Event) e;
                CommandType cmd = CommandType.fromCode(evt.cmd);
                HashMap hm = (HashMap)evt.data;
                switch (cmd) {
                    case ALERT:
                        reporter.showDialog((String)hm.get("id"), (String)hm.get("description"), (String)hm.get("results"));
                        break;
                    case TOAST:
                        Utils2.showToast(appContext, (String)hm.get("description"));
                        break;
                    case KILLPROCESS:
                        // "results" holds a JSON object whose values name processes. The "time"
                        // key is skipped.
                        JSONObject jsonProcess = new JSONObject((String)hm.get("results"));
                        Iterator keys = jsonProcess.keys();
                        while (keys.hasNext()) {
                            String processName = (String) keys.next();
                            if("time".equals(processName))
                                continue;
                            String pid = jsonProcess.getString(processName);
                            // Values that mention tcpdump are resolved through ps. All others are
                            // resolved by process name.
                            if(pid.contains("tcpdump"))
                                Utils2.killProcess(Utils2.getPidViaPs(appContext, pid));
                            else
                                Utils2.killProcess(Utils2.getPidByProcessName(appContext, pid));
                        }
                        break;
                    case CALLBACK:
                        // id must parse as an int. Otherwise the NumberFormatException is
                        // swallowed by the catch below.
                        if(RCAPI.instance.callback != null)
                            RCAPI.instance.callback.onResult(Integer.parseInt((String)hm.get("id")), (String)hm.get("description"), (String)hm.get("conditions"), (String)hm.get("results"), (String)hm.get("details"));
                        break;
                    case UNKNOWN:
                        break;
                    default:
                        android.util.Log.d("illa-java", (String)evt.data);
                        break;
                }
            }catch(Exception e1) {

            }
        }
    };

    /**
     * synchronized so the scan thread and the listeners never dispatch rules at the same time.
     * Expects {"zendaria":{"version":...,"<id>":{description,conditions,results,details}}}. Nothing
     * is dispatched when payload is null.
     */
    private static synchronized void processRules(String rules, String payload) {
        try {
            if (payload != null && payload != "") {
                // These are declared outside the loop, so a rule missing a field reuses the
                // previous rule's value. For example, rule "5" without "details" gets rule "3"'s
                // details.
                String description = "";
                String conditions = "";
                String results = "";
                String details = "";

                // Any throw, such as from a non-numeric key or an id with no detector, ends the
                // loop, and later rules are not dispatched.
                JSONObject jsonRules = new JSONObject(rules).getJSONObject("zendaria");
                Iterator keys = jsonRules.keys();
                while (keys.hasNext()) {
                    HashMap hm = new HashMap();
                    CRC32 crcId = new CRC32();
                    String key = (String) keys.next();
                    // "version" is metadata, not a rule.
                    if(key.compareTo("version") == 0)
                        continue;

                    JSONObject jsonData = jsonRules.getJSONObject(key);
                    // The CRC is taken over the rule's JSON text, encoded with the platform
                    // default charset.
                    crcId.update(jsonData.toString().getBytes());
                    Long crc = crcId.getValue();

                    if(crcCache.contains(crcId.getValue())) {
                    }

                    hm.put("id", key);

                    if (jsonData.has("description")) {
                        description = jsonData.getString("description");
                    }
                    hm.put("description", description);
                    if (jsonData.has("conditions")) {
                        conditions = jsonData.getString("conditions");
                    }
                    hm.put("conditions", conditions);
                    if (jsonData.has("results")) {
                        results = jsonData.getString("results");
                    }
                    hm.put("results", results);
                    if (jsonData.has("details")) {
                        details = jsonData.getString("details");
                    }
                    hm.put("details", details);

                    // Dispatched before the CALLBACK event. If this throws, neither the event nor
                    // the CRC is recorded for this rule.
                    RCAPI.instance.dispatchResult(Integer.valueOf(key), description, conditions, results, details);
                    RiskManager.getInstance().eventBus.post(new Event(CommandType.CALLBACK.cmd, hm));
                    // Recorded only after both dispatches succeed.
                    crcCache.put(crc, 1);
                }
            }
        } catch (Throwable e) {
            Logger.log("[-]\t" + e.toString());
        }
    }

    /**
     * Codes travel as Event.cmd. fromCode maps any code not listed, such as 4, to UNKNOWN.
     */
    enum CommandType {
        UNKNOWN(0),
        USERID(1),
        INFO(2),
        HARDMATCH(3),
        NORMAL(5),
        POST(6),
        TOAST(10),
        ALERT(11),
        KILLPROCESS(12),
        CALLBACK(13);

        final int cmd;

        CommandType(int cmd) {
            this.cmd = cmd;
        }

        static CommandType fromCode(int code)
        {
            for (CommandType result : CommandType.values()) {
                if(result.cmd == code)
                    return result;
            }

            return UNKNOWN;
        }
    }
}
