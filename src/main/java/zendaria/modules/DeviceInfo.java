package zendaria.modules;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import org.json.JSONException;
import org.json.JSONObject;

import zendaria.ResultProvider;
import zendaria.utils.Logger;

/**
 * Collects the device information the server's configuration asks for: a comma-separated list of
 * model, os, network, operator and screen.
 */
public class DeviceInfo implements ResultProvider {
    private final Context context;

    public DeviceInfo(Context context) {
        this.context = context;
    }

    @Override
    public JSONObject query(String key, String items) {
        JSONObject info = new JSONObject();
        if (items == null) {
            return info;
        }
        for (String item : items.split(",")) {
            try {
                switch (item.trim()) {
                    case "model":
                        info.put("model", Build.MANUFACTURER + " " + Build.MODEL);
                        break;
                    case "os":
                        info.put("os", "Android " + Build.VERSION.RELEASE);
                        break;
                    case "network":
                        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                        android.net.NetworkInfo network = connectivity == null ? null : connectivity.getActiveNetworkInfo();
                        String type = network == null ? null : network.getTypeName();
                        info.put("network", type == null ? "none" : type);
                        break;
                    case "operator":
                        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                        String operator = telephony == null ? null : telephony.getNetworkOperatorName();
                        info.put("operator", operator == null ? "" : operator);
                        break;
                    case "screen":
                        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                        info.put("screen", metrics.widthPixels + "x" + metrics.heightPixels);
                        break;
                    default:
                        break;
                }
            } catch (JSONException e) {
                Logger.log("[-]\t" + e);
            }
        }
        return info;
    }
}
