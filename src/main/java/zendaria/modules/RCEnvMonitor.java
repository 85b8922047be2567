package zendaria.modules;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.lang.reflect.Method;
import java.util.zip.CRC32;

import org.json.JSONException;
import org.json.JSONObject;

import zendaria.ResultProvider;
import zendaria.utils.Logger;
import zendaria.utils.Utils2;

/**
 * Collects environment risk checks behind one query id each. Both this class and NetworkInfo2 load
 * the same native library, which backs isRoot.
 */
public class RCEnvMonitor implements ResultProvider {
    BatteryMonitor batteryMonitor = null;
    static {
        // Must run before any native call such as isRoot; a missing library fails class
        // initialization.
        System.loadLibrary("zendaria");
    }

    public class RootCheck {
        JSONObject checkRoot() {
            JSONObject result = new JSONObject();
            try {
                // The native check signals root by returning exactly 1; any other value is
                // reported as "0".
                if (isRoot() == 1) {
                    result.put("root", "1");
                }else {
                    result.put("root", "0");
                }
            } catch (Throwable e) {
                Logger.log("[-]\t" + e.toString());
            }
            return result;
        }
    }

    public class DeviceInfo {
        /**
         * toHexString drops leading zeros, so the result is 1 to 8 lowercase hex digits, e.g.
         * 0x0000ABCD gives "abcd".
         */
        String crc32Hex(String content) {
            CRC32 crc32 = new CRC32();
            crc32.update(content.getBytes());
            String crcHex = Long.toHexString(crc32.getValue());
            return crcHex;
        }

        /**
         * Only a CRC32 of the collected build fields is returned, never the fields themselves.
         * Changing any key name or value changes the hash.
         */
        JSONObject getDeviceInfo() {
            JSONObject jsonObject = new JSONObject();
            JSONObject DEV = new JSONObject();
            try {
                //数据字段说明
                DEV.put("主板", Build.BOARD);
                DEV.put("系统启动程序版本号", Build.BOOTLOADER);
                DEV.put("设备名称", Build.DEVICE);
                DEV.put("标志字符串", Build.DISPLAY);
                DEV.put("设备信息字符串", Build.FINGERPRINT);
                DEV.put("硬件名称", Build.HARDWARE);
                DEV.put("HOST", Build.HOST);
                DEV.put("修订版本列表", Build.ID);
                DEV.put("硬件制造商", Build.MANUFACTURER);
                DEV.put("手机型号", Build.MODEL);
                DEV.put("硬件序列号", Build.SERIAL);
                DEV.put("产品名称", Build.PRODUCT);
                jsonObject.put("deviceInfo", crc32Hex(DEV.toString()));
            } catch (JSONException e) {
                Logger.log("[-]\t" + e.toString());
            }
            return jsonObject;
        }
    }

    /**
     * Any single positive check marks the device as an emulator. The battery result comes from the
     * receiver registered in the constructor.
     */
    public class EmulatorCheck{
        private String[] qemuDevicePaths = {
                "/dev/socket/qemud",
                "/dev/qemu_pipe",
        };

        private String[] qemuLibPaths = {
                "/system/lib/libc_malloc_debug_qemu.so",
                "/sys/qemu_trace",
        };

        private String[] fakePhoneNumbers = {
                "15555215554",
                "15555215556",
                "15555215558",
                "15555215560",
                "15555215562",
                "15555215564",
                "15555215566",
                "15555215568",
                "15555215570",
                "15555215572",
                "15555215574",
                "15555215576",
                "15555215578",
                "15555215580",
                "15555215582",
                "15555215584",
        };

        private String[] fakeImeis = {
                "000000000000000",
        };

        private String[] fakeImsis = {
                "310260000000000",
        };


        public JSONObject detect(){
            JSONObject jsonObject = new JSONObject();
            try {
                // batteryMonitor.emulatorSuspected is only set when a battery broadcast arrives.
                // Once true it stays true for the life of this monitor.
                if (hasQemuDevice() || hasQemuLib() || hasEmulatorBuild(context) || hasEmulatorOperator(context) || batteryMonitor.emulatorSuspected){
                    jsonObject.put("emulator", "1");
                }else {
                    jsonObject.put("emulator", "no risk");
                }
            }catch(JSONException e){
                Logger.log("[-]\t" + e.toString());
            }
            return jsonObject;
        }

        public boolean hasQemuDevice(){
            boolean hasDevice = false;
            for (int i = 0; i < qemuDevicePaths.length; i++) {
                String s = qemuDevicePaths[i];
                File file = new File(s);
                if (file.exists()){
                    hasDevice = true;
                    break;
                }
            }
            return hasDevice;
        }


        public Boolean hasQemuLib(){
            Boolean hasLib = false;
            for (int i = 0; i < qemuLibPaths.length; i++) {
                String s = qemuLibPaths[i];
                File file = new File(s);
                if (file.exists()){
                    hasLib = true;
                    Log.d("illa-log", s);
                    break;
                }
            }
            return hasLib;
        }


        public Boolean hasEmulatorBuild(Context context) {
            String BOARD = android.os.Build.BOARD;
            String BOOTLOADER = android.os.Build.BOOTLOADER;
            String BRAND = android.os.Build.BRAND;
            String DEVICE = android.os.Build.DEVICE;
            String HARDWARE = android.os.Build.HARDWARE;
            String MODEL = android.os.Build.MODEL;
            String PRODUCT = android.os.Build.PRODUCT;
            // One matching field is enough; the checks are exact, case-sensitive matches.
            if ("unknown".equals(BOARD) || "unknown".equals(BOOTLOADER) || "generic".equals(BRAND) || "generic".equals(DEVICE) || "sdk".equals(MODEL) || "sdk".equals(PRODUCT) || "goldfish".equals(HARDWARE)) {
                return true;
            }
            return false;
        }


        public boolean hasEmulatorOperator(Context context) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(context.TELEPHONY_SERVICE);
            // With no network this name is usually empty, which does not match.
            String operator = telephonyManager.getNetworkOperatorName().toLowerCase();
            boolean isEmulator = operator.equals("android");
            return isEmulator;
        }
    }

    /**
     * Flags an emulator when at least two of the three battery and baseband signals match.
     */
    public class BatteryMonitor{
        int voltage = 0;
        double temperature = 0.0;
        public boolean emulatorSuspected = false;
        public BatteryMonitor(Context context){
            context.registerReceiver(receiver, new IntentFilter (Intent.ACTION_BATTERY_CHANGED));
        }

        private BroadcastReceiver receiver = new BroadcastReceiver(){
            @Override
            public void onReceive(Context context, Intent intent){
                voltage =  intent. getIntExtra("voltage", 0);
                // The extra is in tenths of a degree, e.g. 250 becomes 25.0. A missing extra gives
                // 0.0, which counts as a signal.
                temperature = (double)intent. getIntExtra("temperature", 0) * 0.1;
                String ss = getBaseband();
                boolean isVoltageEmulator = false;
                boolean isTemperatureEmulator = false;
                boolean isBasebandEmulator = false;
                if (voltage == 10000) {
                    isVoltageEmulator = true;
                }
                if (temperature == 0.0) {
                    isTemperatureEmulator = true;
                }
                if (ss == "no message") {
                    isBasebandEmulator = true;
                }
                // Two of three signals are required, so one odd reading alone never sets the flag.
                if ((isVoltageEmulator && isTemperatureEmulator) || (isVoltageEmulator && isBasebandEmulator) || (isTemperatureEmulator && isBasebandEmulator )){
                    emulatorSuspected = true;
                }
            }
        };

        /**
         * SystemProperties is not public API, so it is reached by reflection. Returns "" if
         * reflection fails and "no message" if the property is unset.
         */
        public String getBaseband() {
            String ss = "";
            try {
                // 通过反射获取未公开的API
                Class cls = Class.forName("android.os.SystemProperties");
                //通过无参构造函数创建实例。
                Object ins = cls.newInstance();
                Method get = cls.getMethod("get", new Class[] { String.class, String.class });
                ss = (String) get.invoke(ins, new Object[] { "gsm.version.baseband",
                        "no message" });
            } catch (Exception e) {
                Logger.log("[-]\t" + e.toString());
            }
            return ss;
        }
    }

    public class BatteryLevel {
        public JSONObject checkBattery(int threshold) {
            JSONObject jsonObject = new JSONObject();
            try {
                int batteryLevel = getBatteryLevel(context);
                // Reports only at or below the threshold; above it the object is empty. Example:
                // level 45, scale 100, threshold 50 gives "45%".
                if (batteryLevel <= threshold){
                    jsonObject.put("battery",String.valueOf(batteryLevel) + "%");
                }
            }catch(JSONException e){
                Logger.log("[-]\t" + e.toString());
            }
            return jsonObject;
        }

        private int getBatteryLevel(Context context) {
            Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            // Integer percentage, e.g. 3 of scale 4 gives 75. A null intent or zero scale throws
            // and ends up as an empty query result.
            return level * 100 / scale;
        }
    }

    Context context;
    /**
     * The battery receiver is registered here, so emulator detection needs a live context from
     * construction onward.
     */
    public RCEnvMonitor(Context context) {
        this.context = context;
        this.batteryMonitor = new BatteryMonitor(this.context);
        Logger.log("[+]\t开启运行环境监测");
    }

    @Override
    public JSONObject query(String id, String param) {
        JSONObject results = null;
        try {
            // param is parsed before the switch, so every id needs valid JSON even if it ignores
            // it. Bad JSON yields an empty object.
            JSONObject params = new JSONObject(param);
            switch (id) {
                case "root":
                    RootCheck rootCheck = new RootCheck();
                    results = rootCheck.checkRoot();
                    break;
                case "battery":
                    BatteryLevel batteryLevel=new BatteryLevel();
                    int batteryThreshold=params.getInt("battery");
                    results = batteryLevel.checkBattery(batteryThreshold);
                    break;
                case "emu":
                    EmulatorCheck emulatorCheck = new EmulatorCheck();
                    results = emulatorCheck.detect();
                    break;
                case "dev":
                    DeviceInfo deviceInfo = new DeviceInfo();
                    results = deviceInfo.getDeviceInfo();
                    break;
                //无线代理
                case "wifiproxy":
                    results = checkWifiProxy(this.context);
                    break;
                case "tcpdump":
                    results = checkTcpdump(this.context);
                    break;
                default:
                    break;
            }
        }catch(Throwable e){
            Logger.log("[-]\t" + e.toString());
        }
        // Unknown ids and any thrown error both return an empty object, never null.
        if (results==null) {
            results = new JSONObject();
        }
        return results;
    }

    private JSONObject checkWifiProxy(Context context) {
        JSONObject jsonObject = new JSONObject();
        final boolean IS_ICS_OR_LATER = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;

        String proxyAddress;
        int proxyPort;

        if (IS_ICS_OR_LATER) {
            proxyAddress = System.getProperty("http.proxyHost");
            String portStr = System.getProperty("http.proxyPort");
            proxyPort = Integer.parseInt((portStr != null ? portStr : "-1"));
        } else {
            proxyAddress = android.net.Proxy.getHost(context);
            proxyPort = android.net.Proxy.getPort(context);
        }
        // A missing host or port means no proxy and gives "no risk".
        if (TextUtils.isEmpty(proxyAddress) || proxyPort == -1) {
            // 无代理

        } else {
            //获取代理IP地址
            long a = ipToLong("10.255.255.255") >> 24;
            long b = ipToLong("172.31.255.255") >> 20;
            long c = ipToLong("192.168.255.255") >> 16;
            long ipl = ipToLong(proxyAddress);
            // Only proxies on private addresses are reported. A public proxy falls through to "no
            // risk".
            if (ipl >> 24 == a || ipl >> 20 == b ||  ipl >> 16 == c) {
                try {
                    jsonObject.put("wifiproxy" , "1");
                } catch (JSONException e) {
                    Logger.log("[-]\t" + e.toString());
                }
            }
        }
        if (jsonObject.length() == 0) {
            try {
                jsonObject.put("wifiproxy" , "no risk");
            } catch (JSONException e) {
                Logger.log("[-]\t" + e.toString());
            }
        }
        return jsonObject;
    }

    private long ipToLong(String strIp) {
        String[] ip = strIp.split("\\.");
        long ipinfo = Integer.parseInt(ip[0]) * 256L * 256L * 256L + Integer.parseInt(ip[1]) * 256L * 256L
                + Integer.parseInt(ip[2]) * 256L + Integer.parseInt(ip[3]);
        return ipinfo;
    }

    private JSONObject checkTcpdump(Context context) {
        JSONObject jsonObject = new JSONObject();
        // -1 means no tcpdump process was found by ps.
        int processId = Utils2.getPidViaPs(context, "tcpdump");
        if (processId != -1) {
            try {
                jsonObject.put("tcpdump" , "1");
            } catch (JSONException e) {
                Logger.log("[-]\t" + e.toString());
            }
        }else {
            try {
                jsonObject.put("tcpdump" , "no risk");
            } catch (JSONException e) {
                Logger.log("[-]\t" + e.toString());
            }
        }
        return jsonObject;
    }
    public native int isRoot();
}
