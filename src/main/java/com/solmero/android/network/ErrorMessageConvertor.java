package com.solmero.android.network;

import com.solmero.android.common.utils.Log;
import com.solmero.android.network.api_v2.ErrorMessageI18nRequest;

import org.json.JSONObject;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Localised texts for the server's error codes. The table is fetched in the background the first
 * time a code is asked for ({"code": "message", ...}); until it has arrived there is no text and
 * the caller falls back to the server's own message.
 */
public class ErrorMessageConvertor {
    private static final String TAG = "ErrorMessageConvertor";
    private static final Map<String, String> messages = new ConcurrentHashMap<>();
    private static long modifyDate;
    private static boolean loading;

    public static String getErrorMessage(String code) {
        load();
        return code == null ? null : messages.get(code);
    }

    private static synchronized void load() {
        if (loading || modifyDate != 0) {
            return;
        }
        loading = true;
        NetworkFactory.getRetrofit().create(ErrorMessageI18nRequest.class).getErrorMessageI18n(modifyDate)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        try {
                            if (response.isSuccessful() && response.body() != null) {
                                JSONObject table = new JSONObject(response.body().string());
                                for (Iterator<String> keys = table.keys(); keys.hasNext(); ) {
                                    String key = keys.next();
                                    messages.put(key, table.getString(key));
                                }
                                modifyDate = System.currentTimeMillis();
                            }
                        } catch (IOException | org.json.JSONException e) {
                            Log.logThrowable(TAG, e);
                        }
                        loading = false;
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        Log.logThrowable(TAG, t);
                        loading = false;
                    }
                });
    }
}
