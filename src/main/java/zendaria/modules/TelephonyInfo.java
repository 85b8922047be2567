package zendaria.modules;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * The SIM's operator and the mobile network type.
 */
public class TelephonyInfo {
    private final TelephonyManager manager;

    public TelephonyInfo(Context context) {
        manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /** MCC and MNC of the SIM's operator, e.g. "46000"; empty without a SIM. */
    public String getIspCode() {
        String operator = manager == null ? null : manager.getSimOperator();
        return operator == null ? "" : operator;
    }

    /** The mobile network type code (TelephonyManager.NETWORK_TYPE_*). */
    public String getNetworkCode() {
        try {
            return String.valueOf(manager == null ? TelephonyManager.NETWORK_TYPE_UNKNOWN : manager.getNetworkType());
        } catch (SecurityException e) {
            return String.valueOf(TelephonyManager.NETWORK_TYPE_UNKNOWN);
        }
    }
}
