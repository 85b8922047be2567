/*
 * Application subclass that starts the app's libraries in a fixed order when the process starts
 * and owns a shared Retrofit instance. getRetrofit builds that instance lazily from URLChooser's
 * current base URL and resetRetrofit rebuilds it. Both go through createRetrofit, which also
 * resets the user agent and UrlBuilder's base URL. onCreate sets the static instance early, before
 * the rest of the setup runs.
 */
package com.welronix.bpo;

import android.content.Context;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.solmero.android.analytics.DRAnalytics;
import com.solmero.android.analytics.DRAnalyticsConfig;
import com.solmero.android.common.AppContext;
import com.solmero.android.common.CrashHandler;
import com.solmero.android.common.UrlBuilder;
import com.solmero.android.common.utils.ContextUtils;
import com.solmero.android.network.NetworkFactory;
import com.solmero.android.push.DRPush;
import com.solmero.android.push.DRPushConfig;
import com.solmero.android.push.IPushMessageHandler;
import com.solmero.android.router.IRouterUri;
import com.solmero.android.router.Router;
import com.solmero.android.payments.PayService;
import com.welronix.bpo.service.AppPayService;
import com.instabug.library.Instabug;
import com.instabug.library.invocation.InstabugInvocationEvent;
import com.welronix.bpo.common.URLChooser;
import com.welronix.bpo.service.draccount.DRAccountUtils;
import com.moxie.client.manager.MoxieSDK;
import com.umeng.analytics.MobclickAgent;
import zendaria.RCConfig;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.jackson.JacksonConverterFactory;

public class DRApplication extends MultiDexApplication {

    private static Retrofit retrofit;
    private static DRApplication instance;

    public static DRApplication getInstance() {
        return instance;
    }

    /**
     * UrlBuilder gets the current base URL on every call, but the Retrofit instance is built only
     * once, so after the base URL changes only resetRetrofit makes requests use it.
     */
    public static Retrofit getRetrofit() {
        String baseUrl = URLChooser.getBaseUrl();
        UrlBuilder.setBaseUrl(baseUrl);
        if (retrofit == null) {
            retrofit = createRetrofit(baseUrl);
        }
        return retrofit;
    }

    /**
     * Rebuilds unconditionally, replacing any existing instance with one for the URL URLChooser
     * returns now.
     */
    public static void resetRetrofit() {
        retrofit = createRetrofit(URLChooser.getBaseUrl());
    }

    public static Retrofit createRetrofit(String url) {
        // The user agent joins the system http.agent property with the OS version, app version,
        // client type, channel id, IMEI and Android id, and it is set again on every build.
        NetworkFactory.setUserAgent(System.getProperty("http.agent") + " Android/" + ContextUtils.getOsVersion() + " LoanRiver/" + ContextUtils.getVersionName(AppContext.getContext()) + " ClientType/" + ContextUtils.getClientType() + "  ChannelId/" + ContextUtils.getChannelId() + "  imei/" + ContextUtils.getImei() + "  androidId/" + ContextUtils.getAndroidId() + " AppType/SLLoanRiver");
        UrlBuilder.setBaseUrl(url);
        Retrofit.Builder builder = new Retrofit.Builder();
        builder.baseUrl(url);
        //转换成json方式返回
        builder.addConverterFactory(JacksonConverterFactory.create());
        builder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
        //create my client
        builder.client(NetworkFactory.getClient());
        //创建Retrofit
        return builder.build();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // AppContext must be set up before getRetrofit below, since createRetrofit reads the app
        // version through AppContext.getContext().
        AppContext.init(this);
        instance = this;
        // All three timeouts are 120000 ms, that is two minutes each.
        NetworkFactory.initTimeout(120000, 120000, 120000);
        //初始化路由
        Router.init(this, IRouterUri.class);
        // The payments library sends prepay and confirm through the app's own server
        PayService.setPayService(new AppPayService());

        //初始化统计服务
        DRAnalyticsConfig config = new DRAnalyticsConfig(this, ContextUtils.getChannelId()).setProjectAndScheme("YOUR_GROWINGIO_PROJECT_ID", "YOUR_GROWINGIO_URL_SCHEME").setUmengAppKey("YOUR_UMENG_APP_KEY");
        DRAnalytics.getInstance().setup(config);
        // Sets Umeng's session continuation to 3000 ms, three seconds.
        MobclickAgent.setSessionContinueMillis(3000L);
        this.initInstabug();
        //初始化一个加载url接口
        getRetrofit();
        // account libraries: auth base URL and the form encryption key
        DRAccountUtils.initAuthEnvironment(this);
        //初始化推送
        initPush();

        MoxieSDK.init(this);

        // The risk SDK checks its licence; it runs only once the licence holds.
        RCConfig.start(this);

        //设置捕获Crash信息
        try {
            // A failing CrashHandler setup is only logged, so startup still finishes.
            CrashHandler.init(getApplicationContext());
        } catch (Exception ex) {
            Log.e(DRApplication.class.getName(), "Cannot initialize the CrashHandler.", ex);
        }
    }

    /**
     * 初始化推送
     */
    private void initPush() {
        DRPushConfig config = (new DRPushConfig(this, ContextUtils.getChannelId()))
                .setMessageHandler(new IPushMessageHandler() {
                    @Override
                    public boolean handlePushMessage(Context context, String message) {
                        // Messages are only logged, and the handler returns false for every
                        // message.
                        Log.i("drpush", "message =" + message);
                        return false;
                    }
                });
        config.setPushApp("ShuoJie");
        config.setUmengAppKeys("YOUR_UMENG_APP_KEY", "YOUR_UMENG_MESSAGE_SECRET");
        config.setPushCategory("com.welronix.bpo");
        config.setXiaomiAppKeys("YOUR_XIAOMI_APP_ID", "YOUR_XIAOMI_APP_KEY");
        DRPush.getInstance().init(config);
    }

    /**
     * 初始化bug
     */
    private void initInstabug() {
        // Instabug is built to open when the device is shaken.
        new Instabug.Builder(this, "YOUR_INSTABUG_TOKEN")
                .setInvocationEvent(InstabugInvocationEvent.SHAKE)
                .build();
    }
}
