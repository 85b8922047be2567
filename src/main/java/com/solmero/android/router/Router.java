/*
 * Routes calls to other modules through implicit intents. init builds one dynamic proxy over the
 * route interface. Each proxied call composes a URI and intent from the method's annotations,
 * resolves a target through PackageManager, and then either starts that activity or reflectively
 * calls a @RouterCall method on its class. openUri(Context, String) does the same for a raw URL
 * string, copying its query into extras via decode. init must run before routerUri(), and
 * getObserverObject reads a JSON extra back into an object.
 */
package com.solmero.android.router;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.solmero.android.router.annotation.RouterCall;
import com.solmero.android.router.annotation.RouterParam;
import com.solmero.android.router.annotation.RouterUri;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Router {
  /**
   * Intents are resolved by this action together with their URI data, so a target activity must
   * declare a matching intent filter.
   */
  public final static String ROUTER_ACTION = "android.intent.action.drrouter";

  /**
   * Set only by init; the proxy is cast to IRouterUri, so a class passed to init that does not
   * extend it fails with ClassCastException.
   */
  private static IRouterUri routerUri;

  /**
   * 初始化路由协议，只有第一次调用生效
   * Router.init(context,IRouterUri.class);
   */
  public static void init(final Context context, Class<?> clazz) {
    // Only the first call takes effect; a later call with another context or class is ignored, and
    // the proxy keeps the first context.
    if (routerUri == null) {
      synchronized (Router.class) {
        if (routerUri == null) {
          routerUri = (IRouterUri) Proxy.newProxyInstance(clazz.getClassLoader(),
              new Class<?>[] { clazz }, new InvocationHandler() {

                @Override
                public Object invoke(Object proxy, Method method, Object... args) throws Throwable {
                  StringBuilder url = new StringBuilder();
                  // Every proxied method needs @RouterUri; otherwise getAnnotation returns null
                  // and this throws NullPointerException.
                  url.append(method.getAnnotation(RouterUri.class).routerUri());
                  Annotation[][] annotations = method.getParameterAnnotations();
                  Intent intent = new Intent(ROUTER_ACTION);

                  // Starting an activity from a non-Activity context requires
                  // FLAG_ACTIVITY_NEW_TASK.
                  if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                  }

                  int parCount = 0;
                  // For a method with no parameters, args is null, but annotations is empty, so
                  // args is never indexed.
                  for (int i = 0; i < annotations.length; i++) {
                    Annotation[] parameterAnnotations = annotations[i];
                    // Unannotated parameters are skipped but still advance i, so args[i] stays
                    // aligned with its annotations.
                    if (parameterAnnotations == null || parameterAnnotations.length == 0) {
                      // 当前参数没有注解
                      continue;
                    }
                    if (parCount == 0) {
                      url.append("?");
                    } else {
                      url.append("&");
                    }

                    parCount++;

                    // Only the first annotation of each parameter is read; if another annotation
                    // comes first, the cast throws ClassCastException.
                    RouterParam param = (RouterParam) parameterAnnotations[0];

                    // Extras are always strings, and the URL gets the raw value without URL
                    // encoding.
                    intent.putExtra(param.value(), args[i].toString());
                    url.append(param.value());
                    url.append("=");
                    url.append(args[i]);
                  }

                  // openUri receives true when @RouterCall is absent, which starts the activity;
                  // otherwise it makes the reflective call.
                  intent.setData(Uri.parse(url.toString()));

                  // 有无注解@RouterCall
                  // 有，直接invoke过去
                  // 无，通过启动activity
                  return openUri(context, intent,
                      method.getAnnotation(RouterCall.class) == null ? true : false);
                }
              });
        }
      }
    }
  }

  /**
   * 获取初始化协议的对象，可以直接使用
   * Router.routerUri().feedbackRequest();
   */
  public static IRouterUri routerUri() {
    if (routerUri == null) throw new RuntimeException("drrouter not init !");
    return routerUri;
  }

  /**
   * 跳转打开uri路由
   */
  public static void openUri(Context context, String url) throws Exception {
    Intent intent = new Intent(ROUTER_ACTION);
    if (!(context instanceof Activity)) {
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
    StringBuilder stringBuilder = new StringBuilder();
    // The URL is set as data unchanged, while its query pairs are also copied into extras below.
    stringBuilder.append(url);

    Map<String, String> params = decode(url);
    if (!params.isEmpty()) {
      Iterator iterator = params.entrySet().iterator();
      while (iterator.hasNext()) {
        Map.Entry<String, String> entry = (Map.Entry<String, String>) iterator.next();
        intent.putExtra(entry.getKey().toString(), entry.getValue().toString());
      }
    }

    intent.setData(Uri.parse(stringBuilder.toString()));

    // 直接启动对应的activity
    openUri(context, intent, true);
  }

  private static Object openUri(Context context, Intent intent, boolean isStartActivity)
      throws Exception {
    Object result = null;
    ResolveInfo resolveInfo = queryActivity(context, intent);
    // An unresolved intent, or a null context or intent, ends here as a generic Exception.
    if (resolveInfo == null) {
      throw new Exception("Router could not find drsubmodule");
    }
    if (isStartActivity) {
      // Setting an explicit component sends the intent to the single chosen activity even when
      // several would match.
      intent.setComponent(new ComponentName(resolveInfo.activityInfo.packageName,
          resolveInfo.activityInfo.name));
      context.startActivity(intent);
    } else {
      String activityName = resolveInfo.activityInfo.name;
      try {
        Class<?> clazz = Class.forName(activityName);
        Method[] declaredMethods = clazz.getDeclaredMethods();
        for (Method method : declaredMethods) {
          RouterCall routerCall = method.getAnnotation(RouterCall.class);
          if (routerCall != null) {
            method.setAccessible(true);
            // The Class object is passed as the receiver, so only a static method taking (Context,
            // Intent) works. The first annotated method in getDeclaredMethods order is used.
            result = method.invoke(clazz, context, intent);
            break;
          }
        }
      } catch (ClassNotFoundException e) {
        e.printStackTrace();
      } catch (Exception e) {
        // Any lookup or invocation failure is only logged, and the caller gets null.
        e.printStackTrace();
      }
    }
    return result;
  }

  private static ResolveInfo queryActivity(Context context, Intent intent) {
    ResolveInfo resolveInfo = null;
    if (context == null || intent == null)
      return resolveInfo;
    PackageManager packageManager = context.getApplicationContext().getPackageManager();
    List<ResolveInfo> resolveInfos =
        packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
    if (resolveInfos == null || resolveInfos.size() == 0) {
      return resolveInfo;
    }
    int size = resolveInfos.size();
    // A single match is used even if it comes from another package; with several matches, only one
    // from this app's package is chosen, or null.
    if (size == 1) {
      resolveInfo = resolveInfos.get(0);
    } else {
      // 多个匹配时只取本应用内的
      String packageName = context.getApplicationContext().getPackageName();
      for (int i = 0; i < size; i++) {
        ResolveInfo candidate = resolveInfos.get(i);
        String candidatePackage = candidate.activityInfo.packageName;
        if (TextUtils.isEmpty(candidatePackage))
          continue;
        if (candidatePackage.equals(packageName)) {
          resolveInfo = candidate;
          break;
        }
      }
    }
    return resolveInfo;
  }

  private static String getParamsString(String url) {
    String str = null;
    try {
      // The URL splits at the first '?' only, so "x?b=1?c" yields "b=1?c"; a null url throws
      // inside the try and gives null.
      String[] arrURL = url.split("[?]", 2);
      if (url.length() > 1 && arrURL.length > 1 && arrURL[1] != null) {
        str = arrURL[1];
      }
    } catch (Exception localException) {
    }
    return str;
  }

  public static Map<String, String> decode(String url) {
    Map<String, String> params = new HashMap<String, String>();
    try {
      String str = getParamsString(url);
      if (str != null) {
        String[] arr = str.split("[&]");
        if (arr != null) {
          for (String strItem : arr) {
            // Splitting on every '=' keeps only the text before a second '=', so "k=a=b" stores
            // "a". An item without '=' maps to "", and empty items are skipped.
            String[] arrItem = strItem.split("[=]");
            if (arrItem != null) {
              if (arrItem.length > 1) {
                String temp;
                try {
                  // A malformed escape such as "%zz" throws IllegalArgumentException, and the raw
                  // text is kept instead.
                  temp = URLDecoder.decode(arrItem[1], "utf-8");
                } catch (IllegalArgumentException e) {
                  e.printStackTrace();
                  temp = arrItem[1];
                }
                // A repeated key overwrites the earlier value, so the last occurrence wins.
                params.put(arrItem[0], temp);
              } else {
                if (!"".equals(arrItem[0])) {
                  params.put(arrItem[0], "");
                }
              }
            }
          }
        }
      }
    } catch (Exception localException) {
    }
    return params;
  }

  public static <T> T getObserverObject(Intent intent, Class<T> type, String key) {
    T serverResult = null;
    // This reads a string extra by key and parses it as JSON into type; malformed JSON is logged
    // and null is returned.
    String value = intent.getStringExtra(key);
    ObjectMapper objMapper = new ObjectMapper();
    try {
      serverResult = objMapper.readValue(value, type);
    } catch (IOException e) {
      e.printStackTrace();
    }
    return serverResult;
  }
}
