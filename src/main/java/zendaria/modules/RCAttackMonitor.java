package zendaria.modules;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Debug;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;

import com.growingio.android.sdk.agent.VdsAgent;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import zendaria.ResultProvider;
import zendaria.utils.Logger;

/**
 * Answers risk queries by mode. When a known or unknown mode finds nothing, the result is still
 * {mode: "no risk"}.
 */
public class RCAttackMonitor implements ResultProvider {

    private Context context;
    private static LocationFetcher lFetcher;

    static {
        // The native check, isDebuger and DetectInject come from library "zendaria", loaded once when
        // the class initializes.
        System.loadLibrary("zendaria");
    }

    public RCAttackMonitor(Context c){

        this.context = c;
        // lFetcher is static, so each new instance replaces the fetcher that the static
        // getGpsInfo() uses.
        lFetcher = new LocationFetcher(this.context);
        Logger.log("[+]\t开启风险攻击监测");

    }

    @Override
    public JSONObject query(String mode, String flags) {

        JSONObject result = new JSONObject();
        JSONObject detail = new JSONObject();
        JSONObject options;

        try{

            // flags must be a JSON object string or null. Invalid JSON throws, is logged below,
            // and the query ends as "no risk".
            options = (flags!=null?new JSONObject(flags):null);

            switch(mode)
            {
                case "attack":
                {

                    // A return of 0 from check() marks the value as found.
                    if(check(SuspiciousPackages.xposedInstallerPkg)==0){
                        result.put(mode,"1");
                    }

                    break;
                }
                case "threats":
                case "gamehack":
                {

                    if(options!=null){

                        // Each option value goes to check(), and only flagged entries are copied
                        // under their own keys. For example, {"a":"x","b":"y"} with only "y"
                        // flagged gives {"gamehack":{"b":"y"}}.
                        for(Iterator<String> it=options.keys();it.hasNext();){

                            String key=it.next();
                            String val =options.getString(key);

                            if(check(val)==0){
                                detail.put(key, val);
                            }

                        }

                        // An empty detail is not added, so no findings leaves result empty and it
                        // becomes "no risk".
                        if(detail.length()>0){
                            result.put(mode,detail);
                        }

                    }

                    break;
                }

                case "mockgps":{

                    // Reads the mock-location secure setting, treating an absent setting as 0.
                    if(Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, 0)==1){
                        result.put("mock","1");
                    }else{
                        result.put("mock","0");
                    }

                    // getGpsInfo() never returns null, so "gps" is always present here. Its fields
                    // are 0 when no location is available.
                    if( (detail=getGpsInfo())!=null ){
                        result.put("gps",detail);
                    }

                    break;
                }

                case "debuger":{

                    // Flags either a native result of 1 or a debugger attached according to the
                    // platform check.
                    if( isDebuger()==1||Debug.isDebuggerConnected()){
                        result.put("debuger","1");
                    }

                    break;
                }

                case "javahook":{

                    if(RCDeviceFingerprint.DetectXposedHook()){
                        result.put("javahook",String.valueOf(1));
                    }

                    break;
                }

                case "inject":{

                    // As with check(), 0 from DetectInject() means found.
                    if(DetectInject()==0){
                        result.put("inject",String.valueOf(1));
                    }

                    break;
                }

                case "hijack":{

                    if(ForegroundAppCheck.isRiskyEnvironment(context)){
                        result.put("hijack",String.valueOf(1));
                    }

                    break;
                }
            }

        }catch(Throwable t)
        {
            // Any failure, including a native one, is logged, and entries already put into result
            // are kept.
            Logger.log("[-]\t"+t.toString());
        }

        try {

            // Guarantees a non-empty answer keyed by the mode.
            if(result.length()==0){
                result.put(mode,"no risk");
            }

        }catch (JSONException je){

            Logger.log("[-]\t"+je.toString());

        }

        return result;


    }

    private native int check(String v);
    private native int isDebuger();


    /**
     * Returns time and coordinates of the fetched location, or all zeros when there is none,
     * permission is missing or the lookup failed. An RCAttackMonitor must be constructed first,
     * because only the constructor sets lFetcher.
     */
    public static JSONObject getGpsInfo() {

        Location location = lFetcher.getLocation();
        JSONObject result = new JSONObject();

        try {

            if(location!=null){

                result.put("time",location.getTime());
                result.put("longitude",location.getLongitude());
                result.put("latitude",location.getLatitude());
                result.put("altitude",location.getAltitude());

            }else{

                result.put("time",0);
                result.put("longitude",0);
                result.put("latitude",0);
                result.put("altitude",0);
            }

        }catch (JSONException je){

            Logger.log("[-]\t获取 GPS 出错");

        }

        return result;


    }

    /**
     * Used through its constructor as a helper. System services are always obtained from the
     * context passed in.
     */
    public class LocationFetcher extends Service implements LocationListener {
        private final Context context;
        boolean gpsEnabled = false;
        boolean networkEnabled = false;
        boolean providerFound= false;
        Location location;
        double latitude;
        double longitude;
        protected LocationManager locationManager;

        public LocationFetcher(Context context) {
            this.context = context;
        }

        public Location getLocation(){

            try{

                //		 使用 ActivityCompat 代替 ContextCompat
                if (ActivityCompat.checkSelfPermission(this.context, Manifest.permission.ACCESS_FINE_LOCATION) != 0 && ActivityCompat.checkSelfPermission(this.context, Manifest.permission.ACCESS_COARSE_LOCATION) != 0){
                    return null;
                }

                // Get LocationManager
                locationManager = (LocationManager) this.context.getSystemService(LOCATION_SERVICE);

                gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

                if(gpsEnabled || networkEnabled){
                    this.providerFound = true;
                }

                // 如果Network可用再获取地理位置
                if(networkEnabled)
                {
                    // Registers for updates at 60000 ms (1 minute) or 10 m. The value read below
                    // is the cached last-known fix.
                    locationManager.requestLocationUpdates(
                            LocationManager.NETWORK_PROVIDER,
                            60000,
                            10,
                            this
                    );

                    if(locationManager !=null)
                    {
                        location= locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

                        if(location !=null)
                        {
                            latitude=location.getLatitude();
                            longitude=location.getLongitude();
                        }
                    }
                }
                //如果GPS开启并且未通过Network获取到地理位置
                if(gpsEnabled && location ==null)
                {
                    locationManager.requestLocationUpdates(
                            LocationManager.GPS_PROVIDER,
                            60000,
                            10,
                            this
                    );

                    if(locationManager !=null)
                    {
                        location= locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

                        if(location !=null)
                        {
                            latitude=location.getLatitude();
                            longitude=location.getLongitude();
                        }
                    }
                }

            }
            catch(Exception e)
            {
                Logger.log("[-]\t"+e.toString());
            }
            // After an exception this returns whatever location was set before it.
            return  location;
        }

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }

        @Override
        public void onLocationChanged(Location location) {
            VdsAgent.onLocationChanged(this, location);
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }
    }

    static class SuspiciousPackages{

        static String gameHackPkg = "org.sbtools.gamehack";
        static String xposedInstallerPkg = "de.robv.android.xposed.installer";
        static String jokePkg = "com.zhangkongapp.joke.bamenshenqi";
        static String assistantPkg = "com.xxAssistant";
        static String installerPkg = "com.muzhiwan.installer";
        static String gameToolsPkg = "com.huluxia.gametools";
        static String substratePkg = "com.saurik.substrate";
        static String wsmManagerPkg = "pro.burgerz.wsm.manager";
        static String myXposedPkg = "com.example.myxposed";
    }

    // Anti-Inject
    private native int DetectInject();
}
