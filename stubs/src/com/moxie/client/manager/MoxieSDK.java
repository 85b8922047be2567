// Stand-in for the Moxie data-collection SDK (com.moxie.client, not served by Maven Central).
// Moxie is a remote service (the user signs in to a third party inside the SDK's page and Moxie
// collects the data on its servers); it is not rebuilt. This plain stand-in shows no page: start()
// hands back, on the main thread, the result the SDK gives after a finished sign-in: code 1
// (collected), task type = the requested function, a new task id.
package com.moxie.client.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.moxie.client.model.MxParam;

import java.util.UUID;

public class MoxieSDK {
    private static final MoxieSDK instance = new MoxieSDK();
    private static Context appContext;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private MoxieCallBack callBack;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static MoxieSDK getInstance() {
        return instance;
    }

    public void start(Activity activity, final MxParam param, MoxieCallBack moxieCallBack) {
        if (appContext == null) {
            throw new IllegalStateException("MoxieSDK.init was not called");
        }
        callBack = moxieCallBack;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callBack != moxieCallBack) {
                    return;
                }
                moxieCallBack.callback(new MoxieContext(),
                        new MoxieCallBackData(1, param.getFunction(), UUID.randomUUID().toString(), true, "success"));
            }
        });
    }

    public void clear() {
        callBack = null;
    }
}
