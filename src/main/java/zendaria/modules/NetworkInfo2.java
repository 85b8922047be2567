package zendaria.modules;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import org.json.JSONObject;

import zendaria.ResultProvider;
import zendaria.utils.Logger;

public class NetworkInfo2 implements ResultProvider {

    private Context context;
    private TelephonyInfo telephonyInfo;

    static {
        System.loadLibrary("zendaria");
    }

    public NetworkInfo2(Context context) {
        this.context = context;
        Logger.log("[+]\t开启习惯变更监测");
        try {
            // On failure telephonyInfo stays null; "imsi" and "netype" queries then throw and
            // return an empty object.
            telephonyInfo = new TelephonyInfo(this.context);
        } catch (Throwable e) {
            Logger.log("[-]\t" + e.toString());
        }
    }

    @Override
    public JSONObject query(String id, String param) {
        JSONObject result = new JSONObject();
        try {
            switch (id) {
                case "netip":
                    result.put(id, getIpAddress());
                    break;
                case "imsi":
                    result.put(id, telephonyInfo.getIspCode());
                    break;
                case "netype":
                    result.put(id, telephonyInfo.getNetworkCode());
                    break;
            }
        }catch (Throwable e) {
            Logger.log("[-]\t" + e.toString());
        }
        return result;
    }

    private String getIpAddress() {
        String ip = "";
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // With Wi-Fi off, this returns the first non-loopback address from any interface, which
        // may be IPv6. If there is none, the value is "no risk".
        if (!wifiManager.isWifiEnabled()) {
            try {
                for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                    NetworkInterface networkInterface = en.nextElement();
                    for (Enumeration<InetAddress> enumIpAddr = networkInterface.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                        InetAddress inetAddress = enumIpAddr.nextElement();
                        // if not loopback address
                        if (!inetAddress.isLoopbackAddress()) {
                            ip = inetAddress.getHostAddress().toString();
                            return ip;
                        }
                    }
                }
            }catch (SocketException e) {
                Logger.log("[-]\t" + e.toString());
            }
            ip = "no risk";
        }else {
            ip = intToIp(wifiManager.getConnectionInfo().getIpAddress());
        }

        return ip;
    }

    private String intToIp(int i) {
        return (i & 0xFF) + "." +
                ((i >> 8) & 0xFF) + "." +
                ((i >> 16) & 0xFF) + "." +
                ((i >> 24) & 0xFF);
    }
}
