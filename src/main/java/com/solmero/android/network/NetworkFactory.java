package com.solmero.android.network;

import com.solmero.android.common.UrlBuilder;
import com.solmero.android.network.internal.ExtendInterceptor;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.jackson.JacksonConverterFactory;

/**
 * Builds the one HTTP client every API call goes through: timeouts, the cookie store, the headers
 * added by addHeader and the user agent.
 * <p>
 * Setting: when the system property {@code bpo.server} names a server (for example
 * {@code http://127.0.0.1:8080}), every request is sent to that server instead, with the same
 * path and query and the original host in the header {@code X-Original-Host}.
 */
public class NetworkFactory {
    public static final String SERVER_PROPERTY = "bpo.server";
    public static final String ORIGINAL_HOST_HEADER = "X-Original-Host";

    private static final Map<String, String> headers = new ConcurrentHashMap<>();
    private static final Map<String, String[]> keptHeaders = new ConcurrentHashMap<>();
    private static int connectTimeout = 30000;
    private static int readTimeout = 30000;
    private static int writeTimeout = 30000;
    private static String userAgent;
    private static OkHttpClient client;
    private static Retrofit retrofit;

    /**
     * Timeouts in milliseconds, for clients built after this call.
     */
    public static synchronized void initTimeout(int connect, int read, int write) {
        connectTimeout = connect;
        readTimeout = read;
        writeTimeout = write;
        client = null;
    }

    public static void setUserAgent(String agent) {
        userAgent = agent;
    }

    /**
     * Sent with every later request; a null value removes the header.
     */
    public static void addHeader(String name, String value) {
        if (value == null) {
            headers.remove(name);
        } else {
            headers.put(name, value);
        }
    }

    /**
     * The next request to this URL carries the header's present value, whatever addHeader does
     * meanwhile: a logout sent in the background still carries the session it ends.
     */
    public static void keepHeaderFor(String url, String name) {
        String value = headers.get(name);
        if (value != null) {
            keptHeaders.put(HttpUrl.parse(url).toString(), new String[] {name, value});
        }
    }

    public static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                    .readTimeout(readTimeout, TimeUnit.MILLISECONDS)
                    .writeTimeout(writeTimeout, TimeUnit.MILLISECONDS)
                    .cookieJar(OkCookieStore.getInstance())
                    .addInterceptor(new ExtendInterceptor())
                    .addInterceptor(chain -> {
                        Request request = chain.request();
                        Request.Builder builder = request.newBuilder();
                        for (Map.Entry<String, String> header : headers.entrySet()) {
                            builder.header(header.getKey(), header.getValue());
                        }
                        String[] kept = keptHeaders.remove(request.url().toString());
                        if (kept != null) {
                            builder.header(kept[0], kept[1]);
                        }
                        if (userAgent != null) {
                            builder.header("User-Agent", userAgent);
                        }
                        HttpUrl target = HttpUrl.parse(redirect(request.url().toString()));
                        if (!target.equals(request.url())) {
                            builder.url(target).header(ORIGINAL_HOST_HEADER, request.url().host());
                        }
                        return chain.proceed(builder.build());
                    })
                    .build();
        }
        return client;
    }

    /**
     * The Retrofit of the libraries, on the base URL that UrlBuilder holds.
     */
    public static synchronized Retrofit getRetrofit() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(UrlBuilder.getBaseUrl())
                    .addConverterFactory(JacksonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .client(getClient())
                    .build();
        }
        return retrofit;
    }

    public static synchronized void resetRetrofit() {
        retrofit = null;
    }

    /**
     * The URL re-targeted to the server that the {@code bpo.server} setting names, or the URL
     * unchanged when the setting is off.
     */
    public static String redirect(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        HttpUrl source = url == null ? null : HttpUrl.parse(url);
        if (server == null || server.isEmpty() || source == null) {
            return url;
        }
        HttpUrl target = HttpUrl.parse(server);
        return source.newBuilder().scheme(target.scheme()).host(target.host()).port(target.port()).build().toString();
    }
}
