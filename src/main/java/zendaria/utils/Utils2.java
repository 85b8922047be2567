package zendaria.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.util.Base64;
import android.widget.Toast;

import com.solmero.android.common.UrlBuilder;
import com.solmero.android.network.NetworkFactory;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class Utils2 {

    /**
     * POSTs a payload, Base64-encoded, to an SDK endpoint; a relative path is resolved against the
     * app's API host. The answer's text, or an empty string when the call fails or is refused.
     */
    public static String postEncryptedData(String url, String payload) {
        String body = Base64.encodeToString(payload.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        Request request = new Request.Builder().url(UrlBuilder.buildUrl(url))
                .post(RequestBody.create(MediaType.parse("text/plain; charset=utf-8"), body)).build();
        try (Response response = NetworkFactory.getClient().newCall(request).execute()) {
            if (!response.isSuccessful()) {
                Logger.log("[-]\t" + url + " refused: " + response.code());
                return "";
            }
            return response.body().string();
        } catch (Exception e) {
            Logger.log("[-]\t" + url + ": " + e);
            return "";
        }
    }

    public static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String randomUuid() {
        return UUID.randomUUID().toString();
    }

    /**
     * Great-circle distance in meters between two positions given in degrees.
     */
    public static int distanceMeters(Double latitude1, Double longitude1, Double latitude2, Double longitude2) {
        double lat1 = Math.toRadians(latitude1);
        double lat2 = Math.toRadians(latitude2);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(longitude2 - longitude1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return (int) Math.round(6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
    }

    public static String getCpuAbi() {
        return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
    }

    /**
     * The id of the first process whose `ps` line names the given text, or -1.
     */
    public static int getPidViaPs(Context context, String name) {
        try {
            java.lang.Process ps = Runtime.getRuntime().exec("ps");
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(ps.getInputStream()))) {
                for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                    String[] columns = line.trim().split("\\s+");
                    if (line.contains(name) && columns.length > 1 && columns[1].matches("\\d+")) {
                        return Integer.parseInt(columns[1]);
                    }
                }
            }
        } catch (Exception e) {
            Logger.log("[-]\t" + e);
        }
        return -1;
    }

    /**
     * The id of the app's process with that name, or -1.
     */
    public static int getPidByProcessName(Context context, String name) {
        for (ActivityManager.RunningAppProcessInfo process : runningProcesses(context)) {
            if (process.processName.equals(name)) {
                return process.pid;
            }
        }
        return -1;
    }

    public static void killProcess(int pid) {
        if (pid > 0) {
            Process.killProcess(pid);
        }
    }

    public static boolean isAppInForeground(Context context) {
        for (ActivityManager.RunningAppProcessInfo process : runningProcesses(context)) {
            if (process.processName.equals(context.getPackageName())) {
                return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    static List<ActivityManager.RunningAppProcessInfo> runningProcesses(Context context) {
        List<ActivityManager.RunningAppProcessInfo> processes =
                ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
        return processes == null ? java.util.Collections.<ActivityManager.RunningAppProcessInfo>emptyList() : processes;
    }

    public static void showToast(Context context, String text) {
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, text, Toast.LENGTH_SHORT).show());
    }
}
