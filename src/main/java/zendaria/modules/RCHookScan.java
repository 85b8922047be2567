package zendaria.modules;

import android.content.Context;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

import zendaria.ResultProvider;
import zendaria.utils.Logger;
import zendaria.utils.Utils2;

public class RCHookScan implements ResultProvider {

    private Context context;

    public RCHookScan(Context context) {
        this.context = context;
    }

    /**
     * param maps keys to {name, path, functions}. "{}" checks the whole of libc, but only on
     * armeabi ABIs; on other ABIs nothing is checked and the result is "no risk".
     */
    @Override
    public JSONObject query(String id, String param) {
        JSONObject out = new JSONObject();
        JSONObject hooks = new JSONObject();
        String cpuAbi = Utils2.getCpuAbi();
        try {
            JSONObject libs = new JSONObject(param);
            if (libs == null) {
                return null;
            }
            if (libs.length() == 0 ) {
                JSONObject obj = new JSONObject();
                obj.put("name", "libc.so");
                obj.put("functions", new JSONArray());
                if (cpuAbi.contains("armeabi")) {
                    obj.put("path", "/system/lib/libc.so");
                    libs.put("libc.so", obj);
                }
            }
            Iterator<String> keys = libs.keys();
            //遍历每个需要检测的模块
            while (keys.hasNext()) {
                String key = keys.next();
                //获取被hook的目标模块的名称
                String libName = libs.getJSONObject(key).getString("name");
                //获取被hook的目标模块的地址
                String libPath = libs.getJSONObject(key).getString("path");
                //获取被检测的方法列表
                JSONArray funcs = libs.getJSONObject(key).getJSONArray("functions");
                // An empty function list checks the library as a whole by passing "".
                if(funcs.length()>0){
                    for (int i=0;i<funcs.length();i++) {
                        String funcName = funcs.getString(i);
                        int flag = check(libName, libPath, funcName);
                        switch (flag) {
                            // Native check returns 1 for a detected hook. hooks holds one
                            // name/function pair, so a later hit overwrites an earlier one.
                            case 1:
                                hooks.put("name", libName);
                                //获取被检测函数名称
                                hooks.put("function", funcName);
                                break;
                            default:
                                break;
                        }
                    }
                }else {
                    int flag = check(libName, libPath, "");
                    switch (flag) {
                        case 1:
                            hooks.put("name", libName);
                            break;
                        default:
                            break;
                    }
                }
            }
            if (hooks.length()>0) {
                out.put(id, hooks);
            }else {
                out.put(id, "no risk");
            }
        } catch (Throwable e) {
            Logger.log("[-]\t" + e.toString());
        }
        return out;
    }

    // Native hook check
    private native int check(String libName, String libPath, String funcName);
}
