/*
 * Routes deep links to annotated methods by reflection and launches in-app deep links.
 * openDeepLink tags a URI with from=app and a per-process random token, then starts it inside this
 * package. BaseDeepLinkActivity later checks both and calls dispatchDeepLink, which picks the
 * DeepLinkMapping method whose action equals the map's action value. dispatchActivityResult does
 * the same for DeepLinkResult methods, keyed by request and result code. Both dispatchers collect
 * candidates with findDeepLinkMethods, which accepts only BaseDeepLinkActivity instances.
 */
package com.solmero.android.web.deeplink;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class DeepLink {

    /** Put on the intents openDeepLink starts; unlike from=app, no other app can know it. */
    static final String EXTRA_APP_TOKEN = "com.solmero.android.web.deeplink.APP_TOKEN";
    /**
     * Generated once when the class loads, so it only matches intents built by openDeepLink in the
     * same process; intents carrying a value from an earlier process fail the equality check in
     * BaseDeepLinkActivity.
     */
    static final String APP_TOKEN = UUID.randomUUID().toString();

    /**
     * Dispatch deep link into activity.
     *
     * @param target An activity that is inherit from BaseDeepLinkActivity.
     * @param paramsMap Uri parameters by parsing from uri string.
     * @return true if any {@link DeepLinkMapping} called.
     */
    public static boolean dispatchDeepLink(Activity target, Map paramsMap) {
        // A null list means the target is null or not a BaseDeepLinkActivity, and false is
        // returned.
        ArrayList<Method> methods = findDeepLinkMethods(target);
        if (methods != null) {
            // Methods arrive in getDeclaredMethods order, which the JVM does not specify, so when
            // two methods share an action either may run. If an invoked method throws, the
            // exception is printed and the search continues with later methods.
            for (Method method : methods) {
                DeepLinkMapping deepLinkMapping = method.getAnnotation(DeepLinkMapping.class);

                if (deepLinkMapping != null) {
                    String action = deepLinkMapping.action();
                    // A map without an action key yields null, which never equals the annotation
                    // string, so nothing matches.
                    if (action.equals(paramsMap.get("action"))) {
                        // invoke.
                        try {
                            // setAccessible lets private handlers be called; each handler receives
                            // the map as its only argument.
                            method.setAccessible(true);
                            method.invoke(target, paramsMap);
                            return true;
                        } catch (InvocationTargetException e) {
                            e.getTargetException().printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return false;
    }

    public static boolean dispatchActivityResult(Activity target, int requestCode, int resultCode) {
        ArrayList<Method> methods = findDeepLinkMethods(target);
        if (methods != null) {
            for (Method method : methods) {
                DeepLinkResult deepLinkResult = method.getAnnotation(DeepLinkResult.class);

                if (deepLinkResult != null) {
                    int requestCodeAnnotation = deepLinkResult.requestCode();
                    int resultCodeAnnotation = deepLinkResult.resultCode();

                    // DeepLinkResult defaults both codes to 0, and result code 0 is
                    // Activity.RESULT_CANCELED, so a method using the defaults runs for request
                    // code 0 with a cancelled result.
                    if (requestCodeAnnotation == requestCode && resultCodeAnnotation == resultCode) {
                        // invoke.
                        method.setAccessible(true);
                        try {
                            // Result handlers are invoked with no arguments.
                            method.invoke(target);

                            // only invoke once because onActivityResult calls once.
                            return true;
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (InvocationTargetException e) {
                            e.getTargetException().printStackTrace();
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Collects methods declared on the runtime class and on each superclass up to, but not
     * including, BaseDeepLinkActivity, so handlers declared on the base class or above are never
     * found. Subclass methods come before superclass ones. Returns null for a null target or any
     * other activity type.
     */
    private static ArrayList<Method> findDeepLinkMethods(Activity target) {
        ArrayList<Method> methods = null;
        if (target != null) {
            if (target instanceof BaseDeepLinkActivity) {
                Class<?> clazz = target.getClass();
                methods = new ArrayList<>();
                while (clazz != BaseDeepLinkActivity.class) {
                    List<Method> methodList = Arrays.asList(clazz.getDeclaredMethods());
                    methods.addAll(methodList);
                    clazz = clazz.getSuperclass();
                }
            }
        }
        return methods;
    }

    /**
     * scheme 匹配时，在 URI 上增加数据 from=app 进行标记，代表是应用内发起的跳转，
     * 最后使用增加数据 from=app 后的 URI 进行 Intent 跳转。The intent stays in this app and carries
     * APP_TOKEN, which BaseDeepLinkActivity checks along with from=app.
     *
     * @param uriString the uri to open
     * @param scheme  判断是否是自己应用，及scheme的合法性
     * @return true if the intent was started
     */
    public static boolean openDeepLink(Context context, String uriString, String scheme) {

        if (isSchemeMatch(uriString, scheme)) {

            // not from webview.(from app)
            uriString += "&from=app";

            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriString));
                // setPackage keeps the intent inside this app. The token extra lets
                // BaseDeepLinkActivity tell it apart from outside intents that also say from=app.
                intent.setPackage(context.getPackageName());
                intent.putExtra(EXTRA_APP_TOKEN, APP_TOKEN);
                // An Activity starts it for a result with request code 1000, so results return to
                // that activity. Application and Service contexts have no task of their own and so
                // need FLAG_ACTIVITY_NEW_TASK.
                if (context instanceof Activity) {
                    ((Activity) context).startActivityForResult(intent, 1000);
                } else if ((context instanceof Application) || (context instanceof Service)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } else {
                    context.startActivity(intent);
                }
                return true;
            } catch (Exception e) {
                // Any failure to start, such as no activity matching the intent, is printed and
                // logged, and the method returns false.
                e.printStackTrace();
                Log.e("DeepLink", e.toString());
            }
        }
        return false;
    }

    private static boolean isSchemeMatch(String uri, String scheme) {
        return scheme.equalsIgnoreCase(Uri.parse(uri).getScheme());
    }
}
