/*
 * Keeps OkHttp cookies in a map held in memory, keyed by a URI built from each cookie's domain and
 * path, and copies every received cookie into the Android WebView cookie store. OkCookieStore
 * calls saveFromResponse after a response and loadForRequest before a request, and both lock the
 * shared instance, as clearCookies does. Saving notifies an optional listener, then stores the
 * cookies, then pushes them to WebView and flushes. Loading matches stored cookies by host, path
 * and scheme, drops expired ones and, when a function is present, lets it rewrite the list.
 */
package com.solmero.android.network;

import android.os.Build;
import android.support.annotation.NonNull;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.solmero.android.common.AppContext;
import com.solmero.android.common.utils.Log;

import io.reactivex.functions.BiConsumer;
import io.reactivex.functions.BiFunction;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public class OkCookieStore implements CookieJar {
    private static OkCookieStore instance;
    private static final String TAG = OkCookieStore.class.getSimpleName();

    /**
     * Keys come from toUri; each set holds at most one wrapper per name, domain and path, because
     * CookieWrapper equality ignores value and expiry.
     */
    private Map<URI, Set<CookieWrapper>> cookieMap = new HashMap<>();
    private BiConsumer<HttpUrl, List<Cookie>> cookieListener;
    private BiFunction<HttpUrl, List<Cookie>, List<Cookie>> cookieListenerFunction;

    private CookieManager cookieManager;
    private CookieSyncManager cookieSyncManager;

    private OkCookieStore() {
        cookieManager = CookieManager.getInstance();

        // CookieSyncManager is created only below Lollipop, and the flush code uses the same
        // version test, so it is non-null on every branch that calls it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            cookieSyncManager = CookieSyncManager.createInstance(AppContext.getContext());
        }
    }

    public static OkCookieStore getInstance() {
        if (instance == null) {
            instance = new OkCookieStore();
        }

        return instance;
    }

    /**
     * Builds the map key as scheme http, the cookie domain without one leading dot, and the cookie
     * path or "/" if it is null; domain ".d" with path "/p" gives host d and path /p. If the URI
     * cannot be built, the error is logged and the request URL's URI is used instead.
     */
    private static URI toUri(HttpUrl httpUrl, Cookie cookie) {
        URI uri = httpUrl.uri();

        // ignore leading '.' in domain (if any)
        if (cookie.domain() != null) {
            String domain = cookie.domain();
            String host;
            if (domain.charAt(0) == '.') {
                host = domain.substring(1);
            } else {
                host = domain;
            }

            try {
                uri = new URI("http", host,
                        cookie.path() != null ?
                                cookie.path() : "/", null);
            } catch (URISyntaxException e) {
                Log.logThrowable(TAG, e);
            }
        }

        return uri;
    }

    @Override
    public synchronized void saveFromResponse(@NonNull HttpUrl url, @NonNull List<Cookie> cookies) {
        // Listener exceptions are logged and swallowed, so storing and WebView syncing still run.
        if (cookieListener != null) {
            try {
                cookieListener.accept(url, cookies);
            } catch (Exception e) {
                Log.errorWithThrowable(TAG, "catch throwable from CookieListener.", e);
            }
        }

        for (Cookie cookie : cookies) {
            URI uri = toUri(url, cookie);

            // Save cookie into local store
            CookieWrapper cookieWrapper = new CookieWrapper(cookie);
            Set<CookieWrapper> cookieSet = cookieMap.get(uri);
            if (cookieSet == null) {
                cookieSet = new HashSet<>();
                cookieMap.put(uri, cookieSet);
            }

            // Remove the old cookie. Replacing it directly didn't do anything.
            cookieSet.remove(cookieWrapper);

            cookieSet.add(cookieWrapper);
        }

        // sync with WebView
        syncCookies(url, cookies);
    }

    @Override
    public synchronized List<Cookie> loadForRequest(@NonNull HttpUrl url) {
        List<Cookie> cookies = getCookies(url.uri());
        // If the rewriting function throws, the list matched by getCookies is returned unchanged.
        if (cookieListenerFunction != null) {
            try {
                cookies = cookieListenerFunction.apply(url, cookies);
            }catch (Exception e){
                Log.errorWithThrowable(TAG, "catch throwable from CookieListener.", e);
            }
        }
        return cookies;
    }

    /**
     * Writes every cookie into WebView, then flushes once, with CookieManager.flush on Lollipop
     * and later and CookieSyncManager.sync before that.
     */
    private void syncCookies(HttpUrl url, List<Cookie> cookies) {
        for (Cookie cookie : cookies) {
            Log.info("cookie", url.toString() + ": " + cookie.domain() + ": " + cookie.name());
            setWebViewCookie(cookie);
        }

        // sync
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.flush();
        } else {
            cookieSyncManager.sync();
        }
    }

    private void setWebViewCookie(Cookie cookie) {
        cookieManager.setCookie(cookie.domain(), cookie.toString());

        // add session id
        if (cookie.name().equals("JSESSIONID")) {
            cookieManager.setCookie("forum.p2p.example", "slSessionId=" + cookie.value());
            cookieManager.setCookie("store.p2p.example", "slSessionId=" + cookie.value());
            cookieManager.setCookie("read.p2p.example", "slSessionId=" + cookie.value());
        }
    }

    /**
     * Checks every key: its host must domain-match and its path must path-match the request URI,
     * and a secure cookie is kept only when the request scheme is https, compared without case.
     */
    private List<Cookie> getCookies(URI uri) {
        List<CookieWrapper> result = new ArrayList<>();

        // Retrieve matching cookies
        Set<URI> cookieUriSet = cookieMap.keySet();
        for (URI cookieUri : cookieUriSet) {
            if (domainMatches(cookieUri.getHost(), uri.getHost()) && pathMatches(cookieUri.getPath(), uri.getPath())) {
                for (CookieWrapper wrapper : cookieMap.get(cookieUri)) {
                    if (!wrapper.cookie.secure() || "https".equalsIgnoreCase(uri.getScheme())) {
                        result.add(wrapper);
                    }
                }
            }
        }

        // Remove expired cookies
        if (!result.isEmpty()) {
            List<CookieWrapper> expired = new ArrayList<>();
            for (Iterator<CookieWrapper> it = result.iterator(); it.hasNext(); ) {
                CookieWrapper wrapper = it.next();
                Cookie cookie = wrapper.cookie;
                // An expiresAt of zero or less counts as no expiry. Cookies past the current time
                // in milliseconds leave the returned list and are passed on to
                // handleExpiredCookies.
                if ((cookie.expiresAt() > 0) && (cookie.expiresAt() < System.currentTimeMillis())) {
                    expired.add(wrapper);
                    it.remove();
                }
            }

            if (!expired.isEmpty()) {
                handleExpiredCookies(uri, expired);
            }
        }

        List<Cookie> cookies = new ArrayList<>(result.size());
        for (CookieWrapper c : result) {
            cookies.add(c.cookie);
        }

        return cookies;
    }

    /**
     * Cookie host d matches request host d, or x.d through the dot suffix, but not xd.
     */
    private boolean domainMatches(String cookieDomain, String uriDomain) {
        return uriDomain.equals(cookieDomain) || (uriDomain.endsWith("." + cookieDomain));
    }

    /**
     * Cookie path /a matches /a, /a/ and /a/b but not /ab, and /a/ matches /a/b. Equality is
     * tested first, so the substring after a longer prefix is never empty when charAt(0) reads it.
     */
    private boolean pathMatches(String cookiePath, String uriPath) {
        return (uriPath.equals(cookiePath)) || (uriPath.startsWith(cookiePath) && cookiePath.charAt(cookiePath.length() - 1) == '/') || (uriPath.startsWith(cookiePath) && uriPath.substring(cookiePath.length()).charAt(0) == '/');
    }

    private void handleExpiredCookies(URI uri, List<CookieWrapper> expired) {
        // nothing to do
    }

    /**
     * Clear all cookies
     */
    public synchronized boolean clearCookies() {
        cookieMap.clear();

        // also clear in web view
        clearWebViewCookies();

        return true;
    }

    private void clearWebViewCookies() {
        // clear all web cookies
        cookieManager.removeAllCookie();

        // sync
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.flush();
        } else {
            cookieSyncManager.sync();
        }
    }

    /**
     * Cookies get set identity from their name and domain, both compared without case, and their
     * path, compared exactly, so a newer cookie with the same identity counts as equal to the
     * stored one.
     */
    class CookieWrapper {
        Cookie cookie;

        CookieWrapper(Cookie cookie) {
            this.cookie = cookie;
        }

        @Override
        public boolean equals(Object obj) {
            boolean isEqual = false;
            if (this == obj) {
                isEqual = true;
            } else if ((obj == null) || (!(obj instanceof CookieWrapper))) {
                isEqual = false;
            } else {
                Cookie pivot = ((CookieWrapper) obj).cookie;
                isEqual = this.cookie.name().equalsIgnoreCase(pivot.name()) &&
                        (this.cookie.domain() != null ? this.cookie.domain().equalsIgnoreCase(pivot.domain()) : pivot.domain() == null) &&
                        (this.cookie.path() != null ? this.cookie.path().equals(pivot.path()) : pivot.path() == null);
            }
            return isEqual;
        }

        @Override
        public int hashCode() {
            // Lowercasing with Locale.US keeps the hash in line with the case-insensitive equals
            // on any device locale.
            int hashCode = this.cookie.name().toLowerCase(Locale.US).hashCode();
            hashCode += this.cookie.domain() == null ? 0 : this.cookie.domain().toLowerCase(Locale.US).hashCode();
            hashCode += this.cookie.path() != null ? this.cookie.path().hashCode() : 0;

            return hashCode;
        }
    }
}
