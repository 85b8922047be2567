package zendaria.modules;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zendaria.RCFlags;
import zendaria.ResultProvider;
import zendaria.utils.Logger;

public class InstalledApps implements ResultProvider {
    private Context context = null;

    private InstalledApps(){}

    public InstalledApps(Context context) {
        this.context = context;
    }

    /**
     * Returns null only without a context. A param that is not an integer gives an empty object
     * instead.
     */
    @Override
    public JSONObject query(String id, String param) {
        JSONObject out = new JSONObject();
        if (context == null) {
            return null;
        }
        try {
            // Only "1" includes system packages; any other integer omits them.
            out.put("apps", getInstalledApps(Integer.parseInt(param)==1));
        } catch (Throwable e) {
            Logger.log("[-]\t" + e.toString());
            if (RCFlags.verbose) {
                e.printStackTrace();
            }
        }
        return out;
    }

    public JSONArray getInstalledApps(boolean getSysPackages) throws JSONException {
        JSONArray apps = new JSONArray();
        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> packs = packageManager.getInstalledPackages(0);
        for (PackageInfo p : packs) {
            JSONObject app = new JSONObject();
            String is_sys = "0";
            // System apps are either skipped or marked sys "1"; all others get "0".
            if ((p.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                if(getSysPackages){
                    is_sys = "1";
                }else {
                    continue;
                }
            }
            app.put("name", p.applicationInfo.loadLabel(packageManager).toString());
            app.put("package", p.packageName);
            app.put("sys", is_sys);
            apps.put(app);
        }
        return apps;
    }
}
