package zendaria.modules;

import android.Manifest;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;

import org.json.JSONException;
import org.json.JSONObject;

import zendaria.RCFlags;
import zendaria.ResultProvider;
import zendaria.utils.Logger;
import zendaria.utils.PermUtil;

/**
 * Builds one fingerprint string from device fields and returns it under the query tag.
 */
public class RCDeviceFingerprint implements ResultProvider {

    Context context;

    static {
        System.loadLibrary("zendaria");
    }

    public RCDeviceFingerprint(Context c){

        this.context = c;

    }

    @Override
    public JSONObject query(String tag, String flags) {

        JSONObject result = new JSONObject();

        try {

            // buildFingerprint() catches its own per-field failures, so only put() can throw here.
            result.put(tag,this.buildFingerprint());

        }catch (JSONException e){

            Logger.log("[-]\t"+e.toString());
            if(RCFlags.verbose)
                e.printStackTrace();

        }

        return result;

    }

    /**
     * Concatenates up to 18 fields in order 1..18. Each present field is written as a two-digit
     * index, a two-digit length, then the value; an empty or failing field is left out. For
     * example, index 9 with brand "abc" adds "0903abc".
     */
    public String buildFingerprint(){

        String fp = "";

        // The loop index is both the case selector and the tag written into the field, so
        // renumbering cases changes the output.
        for(int i=1;i<19;i++){

            switch (i)
            {
                case 1:

                    try { fp=fp+this.readWifiMac(i); }

                    catch(Throwable t){ Logger.log("[-]\t"+t.toString()); }

                    break;
                case 2:

                    try{ fp=fp+this.buildLengths(i); }

                    catch(Throwable t){ Logger.log("[-]\t"+t.toString()); }

                    break;
                case 3:

                    try{ fp=fp+this.phoneIdentifiers(i); }

                    catch(Throwable t){ Logger.log("[-]\t"+t.toString()); }

                    break;
                case 4:

                    try{ fp=fp+this.usbSerial(i); }

                    catch(Throwable t){ Logger.log("[-]\t"+t.toString()); }

                    break;
                case 5:

                    try{ fp=fp+this.cpuInfo(i); }

                    catch(Throwable t){ Logger.log("[-]\t"+t.toString()); }

                    break;
                case 6:

                    try{ fp=fp+this.storageSize(i); }

                    catch(Throwable t){ Logger.log("[-]\t"+t.toString()); }

                    break;
                case 7:

                    try{ fp=fp+this.screenSize(i); }

                    catch(Throwable t){ Logger.log("[-]\t"+t.toString()); }

                    break;
                case 8:

                    try{ fp=fp+this.phoneNumber(i); }

                    catch(Throwable t){ Logger.log("[-]\t"+t.toString()); }

                    break;
                case 9:

                    try{ fp=fp+this.readBrand(i); }

                    catch(Throwable t){ Logger.log("[-]\t"+t.toString()); }

                    break;
                case 10:

                    try{ fp=fp+this.readModel(i); }

                    catch(Throwable t){ Logger.log("[-]\t"+t.toString()); }

                    break;
                case 11:

                    try{ fp=fp+this.encodeField(i,Build.VERSION.RELEASE); }

                    catch(Throwable t){ Logger.log("[-]\t"+t.toString()); }

                    break;
                case 12:

                    try{ fp=fp+this.encodeField(i,Build.HOST); }

                    catch(Throwable t){ Logger.log("[-]\t"+t.toString()); }

                    break;
                case 13:

                    try{ fp=fp+this.encodeField(i,Build.MANUFACTURER); }

                    catch(Throwable t){ Logger.log("[-]\t"+t.toString()); }

                    break;
                case 14:

                    try{ fp=fp+this.encodeField(i,Build.MODEL); }

                    catch(Throwable t){ Logger.log("[-]\t"+t.toString()); }

                    break;
                case 15:

                    try{ fp=fp+this.encodeField(i,Build.PRODUCT); }

                    catch(Throwable t){ Logger.log("[-]\t"+t.toString()); }

                    break;
                case 16:

                    try{ fp=fp+this.encodeField(i,Build.TAGS); }

                    catch(Throwable t){ Logger.log("[-]\t"+t.toString()); }

                    break;
                case 17:

                    try{ fp=fp+this.encodeField(i,Build.TYPE); }

                    catch(Throwable t){ Logger.log("[-]\t"+t.toString()); }

                    break;
                case 18:

                    try{ fp=fp+this.encodeField(i,Build.USER); }

                    catch(Throwable t){ Logger.log("[-]\t"+t.toString()); }

                    break;
            }

        }

        return fp;

    }

    String readWifiMac(int T){

        WifiManager wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wi = wifiManager.getConnectionInfo();

        // Appending through StringBuilder turns a null MAC into the text "null".
        String result = new StringBuilder().append(wi.getMacAddress()).toString();
        if(result.contains("null")){
            result.replace("null","");
        }

        return ( result==null||"".equals(result)) ? "" :
                new StringBuilder().append(String.format("%02d",(T))).append(String.format("%02d",result.length())).append(result).toString();

    }

    String buildLengths(int T){

        // Each digit is one field length modulo 10, giving 11 digits. For example, a BOARD of
        // length 12 contributes "2".
        String result =
                new StringBuilder()
                        .append(Build.BOARD.length() % 10)
                        .append(GetBrand().length() % 10)
                        .append(Build.DISPLAY.length() % 10)
                        .append(Build.HOST.length() % 10)
                        .append(Build.ID.length() % 10)
                        .append(GetManufacturer().length() % 10)
                        .append(GetModel().length() % 10)
                        .append(Build.PRODUCT.length() % 10)
                        .append(Build.TAGS.length() % 10)
                        .append(Build.TYPE.length() % 10)
                        .append(Build.USER.length() % 10)
                        .toString();

        if(result.contains("null")){
            result.replace("null","");
        }

        return ( result==null||"".equals(result)) ? "" :
                new StringBuilder().append(String.format("%02d",(T))).append(String.format("%02d",result.length())).append(result).toString();

    }

    String phoneIdentifiers(int T){

        PermUtil.requestPermissionAndToast(this.context,Manifest.permission.READ_PHONE_STATE);

        TelephonyManager tm = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);

        String result = "";

        if(tm!=null){

            // StringBuilder turns a null ID into "null", which the checks below treat as absent.
            String DeviceId = new StringBuilder().append(tm.getDeviceId()).toString();
            String SerialNumber = new StringBuilder().append(tm.getSimSerialNumber()).toString();

            // The device ID comes first and the SIM serial is appended. If the ID is absent, the
            // serial is used alone.
            result = (DeviceId!=null&&!"".equals(DeviceId)) ?
                    ( (DeviceId.contains("null")) ? "" : (new StringBuilder().append(result).append(DeviceId).toString()) )
                    : "";

            result =
                    (SerialNumber!=null&&!"".equals(SerialNumber)) ?
                            (SerialNumber.contains("null") ? result : new StringBuilder().append(result).append(SerialNumber).toString()) : result;

            if(result.contains("null")){
                result.replace("null","");
            }

        }

        return ( result==null||"".equals(result)) ? "" :
                new StringBuilder().append(String.format("%02d",T)).append(String.format("%02d",(result.length()))).append(result).toString();

    }

    String usbSerial(int T) throws IOException {

        String result=null;

        // Returns "" when the sysfs node does not exist, without starting a process.
        if( !( new File("/sys/class/android_usb/android0/iSerial").exists())){
            return "";
        }

        String command = "cat /sys/class/android_usb/android0/iSerial";
        Process process = Runtime.getRuntime().exec(command);
        InputStreamReader ir = new InputStreamReader(process.getInputStream());
        LineNumberReader input = new LineNumberReader(ir);

        // Only the first line of output is used.
        result = input.readLine();

        result  = ( (result!=null) ? result.trim() : "");// 对得到的序列号去除空格

        if(result.contains("null")){
            result.replace("null","");
        }

        return ( result==null||"".equals(result)) ? "" :
                new StringBuilder().append(String.format("%02d",T)).append(String.format("%02d",result.length())).append(result).toString();


    }

    String cpuInfo(int T) throws IOException {

        FileReader fr = new FileReader("/proc/cpuinfo");
        BufferedReader br = new BufferedReader(fr);

        // Takes the text after the first colon and whitespace on the first line. A line without
        // that separator throws, and buildFingerprint() drops the field.
        String[] line = br.readLine().split(":\\s+",2);
        String result = line[1];

        if(result.contains("null")){
            result.replace("null","");
        }

        return ( result==null||"".equals(result)) ? "" :
                new StringBuilder().append(String.format("%02d",(T))).append(String.format("%02d",result.length())).append(result).toString();



    }

    String storageSize(int T){

        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        // availableBytes holds the block size as a long, so the product is computed in long. For
        // example, 4096-byte blocks × 2621440 blocks / 1024 / 1024 = 10240 MiB.
        long availableBytes = stat.getBlockSize();
        String result = new StringBuilder().append((stat.getBlockCount() * availableBytes / 1024 / 1024)).toString();

        if(result.contains("null")){
            result.replace("null","");
        }

        return ( result==null||"".equals(result)) ? "" :
                new StringBuilder().append(String.format("%02d",(T))).append(String.format("%02d",result.length())).append(result).toString();

    }

    String screenSize(int T){

        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager)this.context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getMetrics(dm);

        float x = dm.widthPixels*dm.density;
        float y = dm.heightPixels*dm.density;

        // Width*height*dpi in pixels, for example "1080*1920*480".
        String result =String.format("%1$d*%2$d*%3$d",dm.widthPixels,dm.heightPixels,dm.densityDpi);

        if(result.contains("null")){
            result.replace("null","");
        }

        return ( result==null||"".equals(result)) ? "" :
                new StringBuilder().append(String.format("%02d",(T))).append(String.format("%02d",result.length())).append(result).toString();
    }

    String readModel(int T){

        String result = GetModel();
        if(result.contains("null")){
            result.replace("null","");
        }

        return ( result==null||"".equals(result)) ? "" :
                new StringBuilder().append(String.format("%02d",(T))).append(String.format("%02d",result.length())).append(result).toString();


    }

    String readBrand(int T){

        String result= GetBrand();
        if(result.contains("null")){
            result.replace("null","");
        }

        return ( result==null||"".equals(result)) ? "" :
                new StringBuilder().append(String.format("%02d",(T))).append(String.format("%02d",result.length())).append(result).toString();

    }

    String phoneNumber(int T){

        PermUtil.requestPermissionAndToast(this.context,Manifest.permission.READ_PHONE_STATE);
        TelephonyManager tm = (TelephonyManager)this.context.getSystemService(Context.TELEPHONY_SERVICE);

        String PhoneNumber = "";

        if(tm!=null){

            PhoneNumber = tm.getLine1Number();

        }

        // A null or empty line number leaves this field out.
        if(PhoneNumber!=null&&!"".equals(PhoneNumber) ){

            if(PhoneNumber.contains("null")){
                PhoneNumber.replace("null","");
            }

            return new StringBuilder().append(String.format("%02d",T)).append(String.format("%02d",(PhoneNumber==null?0:PhoneNumber.length()))).append(PhoneNumber).toString();

        }else{

            return "";

        }

    }

    /**
     * A null or empty field gives "". For example, (16, "release-keys") gives "1612release-keys".
     */
    String encodeField(int T,String field){

        return ( field==null||"".equals(field)) ? "" :
                new StringBuilder().append(String.format("%02d",(T))).append(String.format("%02d",field.length())).append(field).toString();


    }

    /**
     * Native methods from library "zendaria", loaded in the static block.
     */
    public static native boolean DetectXposedHook();

    public native String GetBrand();

    public native String GetManufacturer();

    public native String GetModel();

}
