package zendaria.modules;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import org.json.JSONException;
import org.json.JSONObject;

import zendaria.ResultProvider;
import zendaria.utils.Logger;

/**
 * Watches the media store for new screenshots while the SDK runs; the check answers the last
 * screenshot taken, or "no risk" when there has been none.
 */
public class ScreenshotMonitor implements ResultProvider {
    private volatile String lastScreenshot;

    public ScreenshotMonitor(final Context context) {
        context.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true,
                new ContentObserver(new Handler(Looper.getMainLooper())) {
                    @Override
                    public void onChange(boolean selfChange, Uri uri) {
                        String name = nameOf(context, uri);
                        if (name != null && name.toLowerCase().contains("screenshot")) {
                            lastScreenshot = name;
                        }
                    }
                });
    }

    private static String nameOf(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        try (Cursor cursor = context.getContentResolver().query(uri, new String[] {MediaStore.Images.Media.DISPLAY_NAME}, null, null, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : uri.getLastPathSegment();
        } catch (RuntimeException e) {
            return uri.getLastPathSegment();
        }
    }

    @Override
    public JSONObject query(String key, String items) {
        JSONObject result = new JSONObject();
        try {
            result.put(key, lastScreenshot == null ? "no risk" : lastScreenshot);
        } catch (JSONException e) {
            Logger.log("[-]\t" + e);
        }
        return result;
    }
}
